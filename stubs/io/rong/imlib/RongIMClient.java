package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;

/**
 * Stand-in for the Rong IM SDK's client (its servers and 2.x API can't be had here). connect
 * answers on the main thread: an empty token is incorrect, any other token connects as the user
 * it names (the token itself is the user id; there is no server to look it up). Messages arrive
 * through RongIM.receiveMessage, which keeps their unread counts; no discussion is known.
 */
public class RongIMClient {
    private static RongIMClient instance;
    private final String userId;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        post(() -> {
            if (TextUtils.isEmpty(token)) {
                callback.onTokenIncorrect();
            } else {
                instance = new RongIMClient(token);
                callback.onSuccess(token);
            }
        });
    }

    /** The connected client, or null while not connected. */
    public static RongIMClient getInstance() {
        return instance;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void disconnect() {
        if (instance == this) instance = null;
    }

    public int getTotalUnreadCount() {
        return RongIM.getInstance().getTotalUnreadCount(Conversation.ConversationType.values());
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public void getDiscussion(String discussionId, final ResultCallback<Discussion> callback) {
        post(() -> callback.onError(ErrorCode.NOT_IN_DISCUSSION));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Callers override either onSuccess form; the String one hands on to the Object one. */
    public abstract static class ConnectCallback {
        public void onSuccess(String userId) {
            onSuccess((Object) userId);
        }

        public void onSuccess(Object userId) {
        }

        public abstract void onTokenIncorrect();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        NOT_IN_DISCUSSION("not in discussion");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
