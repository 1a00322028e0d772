package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's per-platform account store (not served): the signed-in account's
 * values. Nothing signs in here, so it stays empty.
 */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getToken() {
        return get("token");
    }

    void clear() {
        values.clear();
    }
}
