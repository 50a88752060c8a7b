/*
 * Defines the order status strings and maps each one to its localized display text through the
 * app's resources.
 */
package com.qualeren.zebrataxi.constsets;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.general.App;

public class OrderStatus {
    /**
     * getLocaleName recognises only these eight values.
     */
    public static final String NEW = "new";
    public static final String ASSIGNED = "assigned";
    public static final String WAITING = "waiting";
    public static final String EXECUTION = "execution";
    public static final String RESERVATION = "reservation";
    public static final String COMPLETED = "completed";
    public static final String CANCELED = "canceled";
    public static final String RATED = "rated";

    /**
     * Compares the status against each constant in turn, case-sensitively, and returns the
     * matching localized string; for example, "waiting" gives the status_waiting text. An unknown
     * value such as "Waiting" returns null, and a null status throws NullPointerException because
     * equals is called on it.
     */
    public static String getLocaleName(String status) {
        if(status.equals(NEW)) {
            return App.requestResources().getString(R.string.status_new);
        } else if(status.equals(ASSIGNED)) {
            return App.requestResources().getString(R.string.status_assigned);
        } else if(status.equals(WAITING)) {
            return App.requestResources().getString(R.string.status_waiting);
        } else if(status.equals(EXECUTION)) {
            return App.requestResources().getString(R.string.status_execution);
        } else if(status.equals(RESERVATION)) {
            return App.requestResources().getString(R.string.status_reservation);
        } else if(status.equals(COMPLETED)) {
            return App.requestResources().getString(R.string.status_completed);
        } else if(status.equals(CANCELED)) {
            return App.requestResources().getString(R.string.status_canceled);
        } else if(status.equals(RATED)) {
            return App.requestResources().getString(R.string.status_rated);
        }
        return null;
    }
}
