package com.norvitix.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Going back ends an activity through its own finish(), as Android's Activity.onBackPressed does
 * (Robolectric's only marks it finished, so a screen's finish() override would not run).
 */
@Implements(Activity.class)
public class BackKey extends ShadowActivity {
    @Implementation
    protected void onBackPressed() {
        realActivity.finish();
    }
}
