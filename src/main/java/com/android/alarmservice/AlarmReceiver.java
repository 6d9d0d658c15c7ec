package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.SplashActivity;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * Receives the app's reminder alarms: a one-time alarm (request code 0) and a repeating one
 * (request code 1), both broadcast to this receiver with an immutable PendingIntent. On an alarm
 * it posts a notification that opens the splash screen with the "notify_open" extra.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final int ALARM_REQUEST = 0;
    private static final int REPEATING_ALARM_REQUEST = 1;
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("notify_open", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
        AppUtils.incrementNotificationCount(context);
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
