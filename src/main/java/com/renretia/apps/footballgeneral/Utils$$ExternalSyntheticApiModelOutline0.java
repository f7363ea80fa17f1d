package com.renretia.apps.footballgeneral;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

/**
 * Static helpers that create notification channels and channel groups; callers must be on Android
 * O or later.
 */
public final /* synthetic */ class Utils$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    /**
     * These two methods have empty bodies.
     */
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m$1() {
    }
}
