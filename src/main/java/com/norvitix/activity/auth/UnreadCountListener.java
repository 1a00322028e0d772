/*
 * A RongIM unread-count listener that RegisterAction installs and that ignores every change.
 */
package com.norvitix.activity.auth;

import io.rong.imkit.RongIM;

public class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {

    @Override
    public void onMessageIncreased(int i) {
    }

}
