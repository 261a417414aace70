/*
 * Stand-in for Android-PickerView 3.x's TimePickerView (com.bigkoo.pickerview), which has no served
 * artifact: year, month and day wheels kept within the range date (months and days follow the chosen
 * year and month). Confirm reports the chosen date to the OnTimeSelectListener.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Year, month and day wheels cover the range dates, which default to 1900-01-01 through 2100-12-31
 * and are swapped when given in reverse order. A new year rebuilds the months and days, and a new
 * month rebuilds the days. Each wheel's index is an offset from startYear, firstMonth or firstDay,
 * so those offsets must change together with the wheel's values. Unlike the library, whose picker
 * can also offer hour, minute and second wheels, this stub has only date wheels, so confirm always
 * reports midnight of the chosen day.
 */
public class TimePickerView extends BasePickerView {

    /** Which wheels show: year, month, day. */
    public enum Type {
        /**
         * YEAR_MONTH_DAY is the only value in this stub, while the library's Type also names
         * layouts that include time wheels.
         */
        YEAR_MONTH_DAY(true, true, true);

        final boolean year, month, day;

        Type(boolean year, boolean month, boolean day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

    /** Told the chosen date (time of day 00:00). */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private Integer dividerColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private float lineSpacingMultiplier;
        private String labelYear = "年";
        private String labelMonth = "月";
        private String labelDay = "日";

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /** Wheel text size in sp. */
        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /** The date selected when the picker opens. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The earliest and latest selectable days. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /** Labels shown after the year, month, day, hour, minute and second wheels. */
        public Builder setLabel(String label_year, String label_month, String label_day,
                                String label_hours, String label_mins, String label_seconds) {
            // The hour, minute and second labels are dropped here because this stub has no wheels
            // for them, while the library shows them after its time wheels.
            labelYear = label_year;
            labelMonth = label_month;
            labelDay = label_day;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final OnTimeSelectListener listener;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final int startYear, startMonth, startDay;
    private final int endYear, endMonth, endDay;
    // The first value each wheel shows; a wheel's index plus this is the year, month or day.
    private int firstMonth, firstDay;

    private TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        if (builder.dividerColor != null) {
            setDividerColor(builder.dividerColor);
        }
        if (builder.contentSize > 0) {
            setContentTextSize(builder.contentSize);
        }
        if (builder.lineSpacingMultiplier > 0) {
            setLineSpacingMultiplier(builder.lineSpacingMultiplier);
        }
        Calendar start = builder.startDate != null ? builder.startDate : new GregorianCalendar(1900, Calendar.JANUARY, 1);
        Calendar end = builder.endDate != null ? builder.endDate : new GregorianCalendar(2100, Calendar.DECEMBER, 31);
        if (start.after(end)) {
            Calendar swap = start;
            start = end;
            end = swap;
        }
        startYear = start.get(Calendar.YEAR);
        startMonth = start.get(Calendar.MONTH) + 1;
        startDay = start.get(Calendar.DAY_OF_MONTH);
        endYear = end.get(Calendar.YEAR);
        endMonth = end.get(Calendar.MONTH) + 1;
        endDay = end.get(Calendar.DAY_OF_MONTH);

        yearWheel = addWheel(builder.labelYear);
        monthWheel = addWheel(builder.labelMonth);
        dayWheel = addWheel(builder.labelDay);
        Type type = builder.type != null ? builder.type : Type.YEAR_MONTH_DAY;
        yearWheel.setVisibility(type.year ? View.VISIBLE : View.GONE);
        monthWheel.setVisibility(type.month ? View.VISIBLE : View.GONE);
        dayWheel.setVisibility(type.day ? View.VISIBLE : View.GONE);

        Calendar date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        if (date.before(start)) {
            date = (Calendar) start.clone();
        } else if (date.after(end)) {
            date = (Calendar) end.clone();
        }
        List<String> years = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearWheel.setValues(years, date.get(Calendar.YEAR) - startYear);
        updateMonths(date.get(Calendar.MONTH) + 1);
        updateDays(date.get(Calendar.DAY_OF_MONTH));

        yearWheel.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(WheelView picker, int oldVal, int newVal) {
                updateMonths(selectedMonth());
                updateDays(selectedDay());
            }
        });
        monthWheel.setOnValueChangedListener(new WheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(WheelView picker, int oldVal, int newVal) {
                updateDays(selectedDay());
            }
        });
    }

    private int selectedYear() {
        return startYear + yearWheel.getValue();
    }

    private int selectedMonth() {
        return firstMonth + monthWheel.getValue();
    }

    private int selectedDay() {
        return firstDay + dayWheel.getValue();
    }

    /** Months of the selected year inside the range; keeps the given month when it is allowed. */
    private void updateMonths(int month) {
        int year = selectedYear();
        int first = year == startYear ? startMonth : 1;
        int last = year == endYear ? endMonth : 12;
        monthWheel.setValues(numbers(first, last), clamp(month, first, last) - first);
        firstMonth = first;
    }

    /** Days of the selected month inside the range; keeps the given day when it is allowed. */
    private void updateDays(int day) {
        int year = selectedYear();
        int month = selectedMonth();
        int first = year == startYear && month == startMonth ? startDay : 1;
        int last = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) {
            last = Math.min(last, endDay);
        }
        dayWheel.setValues(numbers(first, last), clamp(day, first, last) - first);
        firstDay = first;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    private static List<String> numbers(int first, int last) {
        List<String> numbers = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            numbers.add(String.valueOf(i));
        }
        return numbers;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            Date date = new GregorianCalendar(selectedYear(), selectedMonth() - 1, selectedDay()).getTime();
            listener.onTimeSelect(date, v);
        }
    }
}
