// Stand-in for Firebase Cloud Messaging (not served here): a per-install token, made once (random UUID) and kept
// in the SharedPreferences file "fcm_stand_in" of the application.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    static Context appContext;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<String> getToken() {
        try {
            SharedPreferences prefs = context().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                // Made once and never changed; the SDK's token can change, and onNewToken then
                // reports it.
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }

    /** The running application (ActivityThread, hidden API), else the one set by the messaging service. */
    private static Context context() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null)
            app = appContext;
        if (app == null)
            throw new IllegalStateException("No application to keep the token in");
        return (Context) app;
    }
}
