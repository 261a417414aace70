/*
 * Stand-in for Android-PickerView 3.x's OptionsPickerView (com.bigkoo.pickerview), which has no
 * served artifact: one or two linked wheels of options (the second wheel shows the list that belongs
 * to the first wheel's choice). Confirm reports the chosen indexes to the OnOptionsSelectListener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a first wheel of options and, when setPicker gets a second list, a second wheel filled
 * from options2Items at the first wheel's index; option1 keeps that index within the current list.
 * The library offers a third linked wheel, but this stub builds only two and always reports 0 as
 * the third index.
 */
public class OptionsPickerView<T> extends BasePickerView {

    /** Told the chosen index of each wheel (0 for a wheel not in use). */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText;
        private Integer submitColor;
        private Integer cancelColor;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        @SuppressWarnings("rawtypes")
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final OnOptionsSelectListener listener;
    private final WheelView wheel1;
    private final WheelView wheel2;
    private List<T> options1Items = new ArrayList<>();
    private List<List<T>> options2Items;
    private int option1;

    private OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        if (builder.titleText != null) {
            setTitleText(builder.titleText);
        }
        if (builder.submitColor != null) {
            setSubmitColor(builder.submitColor);
        }
        if (builder.cancelColor != null) {
            setCancelColor(builder.cancelColor);
        }
        wheel1 = addWheel(null);
        wheel2 = addWheel(null);
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(WheelView picker, int oldVal, int newVal) {
                option1 = newVal;
                showSecondWheel(wheel2.getValue());
            }
        });
    }

    /** One wheel of options. */
    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    /** Two linked wheels: options2Items.get(i) is the second wheel's list when the first shows i. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items == null ? new ArrayList<T>() : options1Items;
        this.options2Items = options2Items;
        option1 = Math.max(0, Math.min(option1, this.options1Items.size() - 1));
        wheel1.setValues(texts(this.options1Items), option1);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        showSecondWheel(0);
    }

    /** Selects an option of the first wheel (kept for the next setPicker too). */
    public void setSelectOptions(int option1) {
        this.option1 = Math.max(0, option1);
        if (!options1Items.isEmpty()) {
            this.option1 = Math.min(this.option1, options1Items.size() - 1);
            wheel1.setValue(this.option1);
            showSecondWheel(0);
        }
    }

    private void showSecondWheel(int selected) {
        if (options2Items == null) {
            return;
        }
        List<T> items = option1 < options2Items.size() ? options2Items.get(option1) : null;
        wheel2.setValues(texts(items), selected);
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener == null || options1Items.isEmpty()) {
            return;
        }
        int options2 = options2Items == null ? 0 : wheel2.getValue();
        listener.onOptionsSelect(wheel1.getValue(), options2, 0, v);
    }
}
