/*
 * Checks that a boot broadcast, with a device token and a non-empty store id saved in the "esl"
 * preferences, makes BootReceiver start a service with the START action, and that EslService then
 * runs in the foreground. It also checks that an empty store id or another action starts nothing.
 */
package dev.esl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit() writes synchronously, so the values are stored before the broadcast that reads them
     * is sent.
     */
    private void configure(String storeId) {
        app.getSharedPreferences("esl", Context.MODE_PRIVATE).edit()
                .putString("deviceToken", "token-1")
                .putString("storeId", storeId)
                .commit();
    }

    @Test
    public void bootBroadcastStartsServiceInForeground() {
        configure("store-1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before asking which
        // service was started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("dev.esl.controller.START", started.getAction());
        // create() runs onCreate and startCommand runs onStartCommand, in the same order Android
        // uses.
        EslService service = Robolectric.buildService(EslService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // Looking up the notification's channel proves onCreate created the channel that
        // onStartCommand posts to.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void emptyStoreIdOrOtherActionStartsNothing() {
        configure("");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        configure("store-1");
        // Calling onReceive directly skips any manifest filter, so the receiver's own action check
        // is what rejects this intent.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
