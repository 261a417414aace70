/*
 * A confirm dialog built entirely in code. It is a rounded white box holding an optional title,
 * the content text, and a row of two equal-width buttons, cancel on the left and confirm on the
 * right. Texts can be set through chained with* calls before show(). withTitle also updates a
 * dialog that already exists, while the button texts are read only when onCreate builds the views.
 * Both buttons route to onClick, which tells the listener which one was pressed.
 */
package com.app.yuewangame.chatMessage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认框：标题（可以没有）、内容、取消和确定两个按钮；点了按钮交给 DialogClickListener（确定为 true），
 * 点取消时自己关掉，点确定时由回调决定是否关掉
 */
public class CommomDialog extends Dialog implements View.OnClickListener {

    /**
     * The dialog is passed in so the confirm handler can dismiss it or leave it open.
     */
    public interface DialogClickListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String content;
    private final DialogClickListener listener;
    /**
     * A null or empty title hides the title view.
     */
    private String title;
    private String positiveText = "确定";
    private String negativeText = "取消";
    /**
     * These stay null until onCreate runs, which is why withTitle checks titleView before using
     * it.
     */
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    public CommomDialog(Context context, int themeResId, String content, DialogClickListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /** 标题，返回自己以便接着 show() */
    public CommomDialog withTitle(String title) {
        this.title = title;
        // Before the dialog is created, the title is only stored; onCreate applies it later.
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Read only in onCreate, so calling this after the dialog has been created does not change the
     * button on screen.
     */
    public CommomDialog withPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public CommomDialog withNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp, used on the sides of the title and content; the buttons use three quarters of it,
        // 12dp, above and below.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackgroundDrawable(background);
        // A minimum of 280dp keeps the dialog usably wide even when the content is short.
        root.setMinimumWidth((int) (280 * density));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#FF333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#FF666666"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setText(content);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = button(context, negativeText, Color.parseColor("#FF969696"), padding);
        confirmView = button(context, positiveText, Color.parseColor("#FFF45189"), padding);
        // Width 0 with weight 1 on each button splits the row evenly between them.
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private TextView button(Context context, String text, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding * 3 / 4, 0, padding * 3 / 4);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses even when no listener is set. Confirm only calls the listener, so with
        // a null listener pressing confirm does nothing.
        if (v == cancelView) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        } else if (v == confirmView && listener != null) {
            listener.onClick(this, true);
        }
    }
}
