/*
 * Forwards the type and text entries of each push's data payload, together with MainActivity's
 * class, to Notifier.receiveMessageNew. On a token change it registers the token with the stored
 * favourite-teams value. Errors in either path are only logged.
 */
package com.renretia.apps.footballgeneral;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.englandone.free.MainActivity;

import java.util.Map;

/**
 * Hands every push message to Notifier and registers a new token with the push server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            if (data != null)
                Notifier.receiveMessageNew(this, MainActivity.class, data.get("type"), data.get("text"));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            // Favourites are read when the token arrives, so the registration carries the current
            // choice.
            Notifier.registerPush(this, FavoriteTeamsActivity.getStoredValue(this), token);
        } catch (Exception e) {
            Globals.log(e);
        }
    }
}
