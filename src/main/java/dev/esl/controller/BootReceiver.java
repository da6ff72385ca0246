/*
 * Starts EslService in the foreground with the START action after the device boots, but only once
 * the "esl" preferences hold both a device token and a store id.
 */
package dev.esl.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns early, so only the boot broadcast can launch
        // the service.
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "esl",
                Context.MODE_PRIVATE);
        String deviceToken = prefs.getString("deviceToken", "");
        String storeId = prefs.getString("storeId", "");
        // Missing keys read as empty strings, so an unconfigured install never starts the service.
        if (deviceToken.isEmpty() || storeId.isEmpty()) {
            return;
        }
        Intent service = new Intent(context, EslService.class)
                .setAction("dev.esl.controller.START");
        try {
            context.startForegroundService(service);
        } catch (RuntimeException ignored) {
            // 시작이 거부되면 다음 실행 때까지 서비스를 띄우지 않습니다.
        }
    }
}
