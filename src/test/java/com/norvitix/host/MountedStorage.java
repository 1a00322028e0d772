package com.norvitix.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone the app runs on has its storage mounted (Robolectric's default says removed, and the
 * app reads its storage root while its application class loads).
 */
@Implements(Environment.class)
public class MountedStorage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
