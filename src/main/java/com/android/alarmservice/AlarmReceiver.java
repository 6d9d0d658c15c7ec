package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's reminder alarms: a one-time alarm (request code 0) and a repeating one (request
 * code 1), both broadcast to this receiver with an immutable PendingIntent.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final int ALARM_REQUEST = 0;
    private static final int REPEATING_ALARM_REQUEST = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app only cancels these alarms (at every start); it never schedules them.
    }

    public void cancelAlarm(Context context) {
        cancel(context, ALARM_REQUEST);
    }

    public void cancelRepeatingAlarm(Context context) {
        cancel(context, REPEATING_ALARM_REQUEST);
    }

    private void cancel(Context context, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }
}
