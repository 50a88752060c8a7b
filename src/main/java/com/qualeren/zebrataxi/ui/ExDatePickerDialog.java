/*
 * Date picker dialog that waits until the user has stopped changing the date for half a second,
 * then moves any day before today back to today and records whether the chosen day is today. Each
 * change cancels the pending check and reschedules the single shared CheckDate runnable, so only
 * the last change within 500 ms is examined. Today comes from the Calendar taken when the dialog
 * was built.
 */
package com.qualeren.zebrataxi.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.DatePicker;

import java.util.Calendar;

public class ExDatePickerDialog extends DatePickerDialog{
    /**
     * Taken once at construction and never refreshed, so a dialog left open past midnight still
     * treats the earlier day as today.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Starts true and only CheckDate changes it, so it can lag the picker by up to 500 ms.
     */
    private boolean isDayCurrent = true;
    private Handler handler = new Handler();
    private CheckDate checkDate = new CheckDate();

    public ExDatePickerDialog(Context context, int theme,
                              OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callback, year, monthOfYear, dayOfMonth);
    }

    public ExDatePickerDialog(Context context, OnDateSetListener callBack,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public boolean isChosenDateCurrent(){
        return isDayCurrent;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);

        // Cancelling first keeps at most one check queued, and the runnable's fields are
        // overwritten with the newest date.
        handler.removeCallbacks(checkDate);
        checkDate.setDates(year, month, day);
        handler.postDelayed(checkDate, 500);
    }

    private void setDateToCurrent() {
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    // Resets dates in the past back to today
    private class CheckDate implements Runnable{
        private int year;
        private int month;
        private int day;

        public void setDates(int year, int month, int day){
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void run(){
            // Months are zero-based in both Calendar and DatePicker, so the fields compare
            // directly. Picking yesterday resets the picker to today. Picking any day in a later
            // month keeps that day and sets isDayCurrent false. The first two reset branches leave
            // isDayCurrent untouched.
            if (year < calendar.get(Calendar.YEAR)){
                setDateToCurrent();
            } else if (month < calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR)){
                setDateToCurrent();
            } else {
                if (day < calendar.get(Calendar.DAY_OF_MONTH) && month == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR)){
                    setDateToCurrent();
                }

                checkIsDayCurrent();
            }
        }

        private void checkIsDayCurrent(){
            if(day == calendar.get(Calendar.DAY_OF_MONTH) && month == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR)){
                isDayCurrent = true;
            } else {
                isDayCurrent = false;
            }
        }
    }
}
