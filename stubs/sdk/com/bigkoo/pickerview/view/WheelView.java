/*
 * Part of the Android-PickerView stand-in (com.bigkoo.pickerview), which has no served artifact: one
 * wheel of the pickers, three rows high. The middle row is the selected option, named as it is; the
 * rows above and below show its neighbours, and a tap on one of them turns the wheel to it.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

    /** Told when a tap turns the wheel. */
    public interface OnValueChangeListener {
        void onValueChange(WheelView wheel, int oldVal, int newVal);
    }

    private final TextView[] rows = new TextView[3];
    private final List<String> values = new ArrayList<>();
    private OnValueChangeListener listener;
    private int value;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < rows.length; i++) {
            final int step = i - 1;
            rows[i] = new TextView(context);
            rows[i].setGravity(Gravity.CENTER);
            rows[i].setSingleLine(true);
            rows[i].setTextColor(step == 0 ? 0xFF2A2A2A : 0xFFA8A8A8);
            if (step != 0) {
                rows[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnTo(value + step);
                    }
                });
            }
            addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Text size of the rows, in pixels; a row is twice as high as its text. */
    public void setTextSize(float px) {
        for (TextView row : rows) {
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            row.setMinHeight((int) (2 * px));
        }
    }

    /** Shows the options, keeping the selected index within them. */
    public void setValues(List<String> options, int selected) {
        values.clear();
        values.addAll(options);
        setValue(selected);
    }

    public void setValue(int selected) {
        value = Math.max(0, Math.min(selected, values.size() - 1));
        for (int i = 0; i < rows.length; i++) {
            int index = value + i - 1;
            rows[i].setText(index >= 0 && index < values.size() ? values.get(index) : "");
        }
    }

    public int getValue() {
        return value;
    }

    private void turnTo(int selected) {
        int old = value;
        setValue(selected);
        if (value != old && listener != null) {
            listener.onValueChange(this, old, value);
        }
    }
}
