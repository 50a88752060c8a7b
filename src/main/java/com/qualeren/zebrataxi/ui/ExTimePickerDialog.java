package com.qualeren.zebrataxi.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker twin of ExDatePickerDialog: when the chosen day is today, a time in the past is
 * moved back to the current time once the user leaves it unchanged for 500 ms.
 */
public class ExTimePickerDialog extends TimePickerDialog {
    /**
     * Captured once when the dialog is created. While the dialog stays open, "now" is never
     * refreshed.
     */
    private Calendar calendar = Calendar.getInstance();
    private boolean isDayCurrent = true;
    private Handler handler = new Handler();
    private CheckTime checkTime = new CheckTime();

    public ExTimePickerDialog(Context context, OnTimeSetListener callBack,
                              int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    /**
     * Only a dialog for today checks the time; for a later day every time is allowed.
     */
    public void setIsDayCurrent(boolean isDayCurrent) {
        this.isDayCurrent = isDayCurrent;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);

        // As in ExDatePickerDialog, only the last change in a burst is checked.
        handler.removeCallbacks(checkTime);
        checkTime.setTime(hourOfDay, minute);
        handler.postDelayed(checkTime, 500);
    }

    private void setTimeToCurrent() {
        updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    // Resets times in the past back to now
    private class CheckTime implements Runnable {
        private int hour;
        private int minute;

        public void setTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public void run() {
            if (!isDayCurrent) {
                return;
            }
            if (hour < calendar.get(Calendar.HOUR_OF_DAY)) {
                setTimeToCurrent();
            } else if (hour == calendar.get(Calendar.HOUR_OF_DAY) && minute < calendar.get(Calendar.MINUTE)) {
                setTimeToCurrent();
            }
        }
    }
}
