/*
 * The service that BootReceiver starts after boot. Each start puts it in the foreground with an
 * ongoing notification on its own channel, and it keeps running; nothing binds to it.
 */
package dev.esl.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class EslService extends Service {
    private static final String CHANNEL = "esl";

    @Override
    public void onCreate() {
        // The channel must exist before the notification is posted.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL,
                "\uac00\uaca9\ud45c \uc11c\ube44\uc2a4",
                NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android stops an app whose service, started with startForegroundService, never calls
        // startForeground.
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("\uc804\uc790 \uac00\uaca9\ud45c")
                .setContentText("\uac00\uaca9\ud45c \uc11c\ube44\uc2a4\uac00 \uc2e4\ud589 \uc911\uc785\ub2c8\ub2e4.")
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
