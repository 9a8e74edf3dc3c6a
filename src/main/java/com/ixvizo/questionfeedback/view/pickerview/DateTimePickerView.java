/*
 * A vertical layout holding a DatePicker and a 24-hour TimePicker, both created in code. The start
 * and end bounds limit which days the calendar lets the user pick. getSelectedDate rebuilds a
 * Calendar from both pickers and clamps it to the bounds, because the date picker alone cannot
 * keep the time of day within range.
 */
package com.ixvizo.questionfeedback.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 *Describe:日期和时间(24小时，到分钟)选择器，选择限制在开始和结束时间之间
 */
public class DateTimePickerView extends LinearLayout {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private Calendar startDate;
    private Calendar endDate;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
    }

    public void setStartDate(Calendar date) {
        startDate = date;
        // setMinDate limits whole days only; the time part is enforced in getSelectedDate.
        datePicker.setMinDate(date.getTimeInMillis());
    }

    public void setEndDate(Calendar date) {
        endDate = date;
        // As with the start bound, only whole days are limited here; later times on the last day
        // are clamped when read.
        datePicker.setMaxDate(date.getTimeInMillis());
    }

    public void setSelectedDate(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY gives 0..23, which matches the 24-hour view.
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
    }

    /** The chosen minute; a time of day outside the range on its first or last day is moved to the bound. */
    public Calendar getSelectedDate() {
        // Months are 0-based in both DatePicker and Calendar, so no conversion is needed; seconds
        // are zero.
        Calendar date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        if (startDate != null && date.before(startDate)) {
            // Example: with a start of the 5th at 10:30, picking the 5th at 08:00 returns a copy
            // of the start, 10:30; the clone keeps callers from changing the stored bound.
            date = (Calendar) startDate.clone();
        }
        if (endDate != null && date.after(endDate)) {
            date = (Calendar) endDate.clone();
        }
        return date;
    }
}
