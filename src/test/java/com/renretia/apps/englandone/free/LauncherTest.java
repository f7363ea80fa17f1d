/*
 * Checks that the package's launch intent, as the manifest declares it, names MainActivity.
 */
package com.renretia.apps.englandone.free;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's launcher is the main screen whose five tabs MainScreenTest checks. */
    @Test
    public void launcherFromTheManifestIsTheMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A missing launcher entry would make launch null and fail here with an exception rather
        // than an assertion.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }
}
