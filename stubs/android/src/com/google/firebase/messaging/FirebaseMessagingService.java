// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a started service that turns
// an intent into onMessageReceived (its extras are the data) or, for ACTION_NEW_TOKEN, onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    /**
     * Abstract here; the SDK gives both an empty default.
     */
    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    public abstract void onNewToken(String token);

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction()))
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            else
                onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
