/*
 * Displays an icon above a text label as one selectable item and toggles a highlight behind the
 * icon. The constructor sets the size to wrap content, inflates the layout into this view, finds
 * the two children and shows the label. Setters then fill in the icon and text, and showHighlight
 * and clearHighlight switch the icon background between a selected drawable and full transparency.
 */
package com.app.yuewangame.chatMessage.videoChat.test;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yy.message.R;

public class EffectAndFilterItemView extends LinearLayout {
    private ImageView itemIcon;
    private TextView itemText;
    private int itemType = 0;

    public EffectAndFilterItemView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned root is this view and the lookups below search the
        // inflated children.
        View rootView = inflater.inflate(R.layout.effect_and_filter_item_view, this, true);

        itemIcon = rootView.findViewById(R.id.item_icon);
        itemText = rootView.findViewById(R.id.item_text);

        updateTextVisibility();
    }

    private void updateTextVisibility() {
        itemText.setVisibility(VISIBLE);
    }

    public void clearHighlight() {
        // A fully transparent color, which removes the selected drawable set by showHighlight.
        itemIcon.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void showHighlight() {
        itemIcon.setBackground(getResources().getDrawable(R.drawable.effect_item_square_selected));
    }

    public void setItemIcon(int resId) {
        itemIcon.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setItemText(String text) {
        itemText.setText(text);
    }

    public void setItemText(int resId) {
        itemText.setText(resId);
    }

    public void setItemType(int type) {
        itemType = type;
        // Re-applies label visibility, which always ends as VISIBLE.
        updateTextVisibility();
    }

}
