package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a ShareSDK platform (not served; the social platforms can't be had here). No
 * platform app or account is reachable, so no account is ever authorised (isValid is false, the
 * db is empty) and every share or user-info request reports back to the listener as cancelled, on
 * the main thread.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
        db.clear();
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        cancelled(listener, ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        cancelled(listener, ACTION_SHARE);
    }

    private void cancelled(final PlatformActionListener l, final int action) {
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onCancel(this, action));
    }

    /** What to share. */
    public static class ShareParams {
        private int shareType;
        private String title, text, url, imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
