/*
 * Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview.view), which has no served
 * artifact: the panel both pickers share. show() lays a dimmed layer over the activity's content
 * with a panel at the bottom: a title bar (cancel, title, confirm) above a row of wheels
 * (WheelViews, each with its label) between two divider lines. Cancel or a tap outside the panel
 * closes it; confirm hands the wheels' values to the picker's listener and closes it.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the dimmed layer and its bottom panel once per instance, so every show reuses the same
 * views and wheels. Subclasses add their wheels through addWheel. show attaches the layer to the
 * content view of the Activity found along the ContextWrapper chain, or puts it in a new Dialog
 * when there is none. isShowing is true exactly while the layer has a parent, and dismiss closes
 * any dialog and detaches the layer. Unlike the library, which slides the panel in and out, this
 * stub shows and hides it at once.
 */
public abstract class BasePickerView {

    private static final int BUTTON_COLOR = 0xFF057DFF;

    protected final Context context;
    private final FrameLayout rootView;
    private final TextView cancelButton;
    private final TextView submitButton;
    private final TextView titleView;
    private final LinearLayout wheelsRow;
    private final View dividerTop;
    private final View dividerBottom;
    private final List<WheelView> wheels = new ArrayList<>();
    private float contentTextSizePx;
    private float lineSpacingMultiplier;
    private Dialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                    dismiss();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Taps on the panel stay on the panel.
        panel.setClickable(true);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFFF5F5F5);
        cancelButton = button("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        submitButton = button("确定");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dismiss();
            }
        });
        titleBar.addView(cancelButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        panel.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout wheelsFrame = new FrameLayout(context);
        wheelsRow = new LinearLayout(context);
        wheelsRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelsRow.setGravity(Gravity.CENTER_VERTICAL);
        wheelsRow.setPadding(dp(8), dp(8), dp(8), dp(8));
        wheelsFrame.addView(wheelsRow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dividerTop = new View(context);
        dividerBottom = new View(context);
        for (View divider : new View[]{dividerTop, dividerBottom}) {
            divider.setBackgroundColor(0xFFD5D5D5);
            wheelsFrame.addView(divider, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.TOP));
        }
        // The dividers frame the middle (selected) third of the wheels.
        wheelsRow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int inner = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
                dividerTop.setTranslationY(v.getPaddingTop() + inner / 3f);
                dividerBottom.setTranslationY(v.getPaddingTop() + inner * 2 / 3f);
            }
        });
        panel.addView(wheelsFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(BUTTON_COLOR);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    protected int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Called when confirm is tapped, before the panel closes; v is the confirm button. */
    protected abstract void onSubmit(View v);

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    protected void setSubmitColor(int color) {
        submitButton.setTextColor(color);
    }

    protected void setCancelColor(int color) {
        cancelButton.setTextColor(color);
    }

    protected void setDividerColor(int color) {
        dividerTop.setBackgroundColor(color);
        dividerBottom.setBackgroundColor(color);
    }

    /** Size of the wheels' text, in sp. */
    protected void setContentTextSize(int sizeSp) {
        contentTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics());
        for (WheelView wheel : wheels) {
            styleWheel(wheel);
        }
    }

    /** Height of a wheel row as a multiple of the text height; the wheels show three rows. */
    protected void setLineSpacingMultiplier(float multiplier) {
        // In this stub the multiplier sets each wheel's height to three rows of text (16 sp when
        // no content size is set), so the dividers frame the middle row, while the library's
        // wheels show more rows than three.
        lineSpacingMultiplier = multiplier;
        for (WheelView wheel : wheels) {
            styleWheel(wheel);
        }
    }

    /** Adds a wheel to the row, followed by its label when the label is not empty. */
    protected WheelView addWheel(String label) {
        WheelView wheel = new WheelView(context);
        wheels.add(wheel);
        wheelsRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        styleWheel(wheel);
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(0xFF2A2A2A);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            wheelsRow.addView(labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return wheel;
    }

    private void styleWheel(WheelView wheel) {
        if (contentTextSizePx > 0) {
            wheel.setTextSize(contentTextSizePx);
        }
        if (lineSpacingMultiplier > 0) {
            float textPx = contentTextSizePx > 0 ? contentTextSizePx
                    : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = wheel.getLayoutParams();
            if (lp != null) {
                lp.height = (int) (3 * textPx * lineSpacingMultiplier);
                wheel.setLayoutParams(lp);
            }
        }
    }

    /** Lays the picker over the activity's content (or shows it in a dialog without an activity). */
    public void show() {
        if (isShowing()) {
            return;
        }
        Activity activity = findActivity(context);
        if (activity != null) {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.requestFocus();
        } else {
            dialog = new Dialog(context);
            dialog.setContentView(rootView);
            dialog.show();
        }
    }

    protected boolean isShowing() {
        return rootView.getParent() != null;
    }

    protected void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
