package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Rong IM SDK's kit (its servers and 2.x API can't be had here). It keeps what
 * the app registers (providers, listeners, message types and templates) and the messages sent and
 * received in this process, in memory; the conversation fragments show them. Sending needs a
 * connection (RongIMClient.connect) and reports SENT at once. A message arrives only when the
 * host, as the chat servers, delivers one (receiveMessage); the conversation screens on screen
 * then show it. Each conversation keeps an unread count: a received message adds one unless its
 * chat is on screen; opening the chat or clearMessagesUnreadStatus sets it to 0; each unread-count
 * listener is told the new total of its types, on the main thread. User names come from the
 * app's user-info provider, asked off the main thread, or from refreshUserInfoCache.
 * Conversations open by the intent ACTION_VIEW rong://<package>/conversation/<type>?targetId=&title=
 * (the app's manifest routes it to its chat screen).
 */
public class RongIM {
    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static LocationProvider locationProvider;
    private static InputProvider.MainInputProvider primaryInputProvider;
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extensions = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final List<Discussion> discussions = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private OnSendMessageListener sendMessageListener;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private RongIMClient.ConnectionStatusListener connectionStatusListener;
    private final Map<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> unreadCountListeners = new LinkedHashMap<>();
    private final Map<Conversation.ConversationType, Map<String, Integer>> unreadCounts = new HashMap<>();
    private final Map<Runnable, String> screens = new LinkedHashMap<>();

    public static void init(Context context) {
        RongContext.init(context);
        userInfoProvider = null;
        conversationBehaviorListener = null;
        conversationListBehaviorListener = null;
        locationProvider = null;
        messageTypes.clear();
        templates.clear();
        instance = new RongIM();
    }

    /** Null until init. */
    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** Null while not connected. */
    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void disconnect() {
        if (RongIMClient.getInstance() != null) RongIMClient.getInstance().disconnect();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) throw new IllegalArgumentException(type + " has no @MessageTag");
        messageTypes.add(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass() + " has no @ProviderTag");
        templates.put(tag.messageContent(), provider);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        primaryInputProvider = provider;
    }

    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extensions.put(type, providers);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadCountListeners.put(listener, types);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        setUnreadCount(type, targetId, 0);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(true));
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) users.put(userInfo.getUserId(), userInfo);
    }

    public void refreshDiscussionCache(Discussion discussion) {
        if (discussion != null) discussions.add(discussion);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- used by the stand-in's own conversation screens ----

    /** Sends a content into a conversation: the send listener may change or drop it; kept, then reported. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        RongIMClient client = RongIMClient.getInstance();
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(client == null ? null : client.getCurrentUserId());
        if (sendMessageListener != null) message = sendMessageListener.onSend(message);
        if (message == null) return null;
        message.setMessageId(messages.size() + 1);
        message.setSentStatus(client == null ? Message.SentStatus.FAILED : Message.SentStatus.SENT);
        if (client != null) messages.add(message);
        if (sendMessageListener != null) sendMessageListener.onSent(message, null);
        return message;
    }

    /**
     * The chat servers deliver a content from a sender to the connected user (null while not
     * connected): kept in the sender's conversation of that type, then the app's receive listener
     * runs, with nothing left to receive.
     */
    public Message receiveMessage(Conversation.ConversationType type, String senderId, MessageContent content) {
        if (RongIMClient.getInstance() == null) return null;
        Message message = Message.obtain(senderId, type, content);
        message.setSenderUserId(senderId);
        message.setMessageId(messages.size() + 1);
        messages.add(message);
        if (!screens.containsValue(type + "/" + senderId)) setUnreadCount(type, senderId, getUnreadCount(type, senderId) + 1);
        if (receiveMessageListener != null) receiveMessageListener.onReceived(message, 0);
        for (Runnable screen : screens.keySet()) new Handler(Looper.getMainLooper()).post(screen);
        return message;
    }

    /** A conversation screen comes on screen (with its chat, or a null type for a list): refreshed as messages arrive; its chat is read. */
    public void showScreen(Runnable refresh, Conversation.ConversationType type, String targetId) {
        screens.put(refresh, type == null ? null : type + "/" + targetId);
        if (type != null) setUnreadCount(type, targetId, 0);
    }

    public void hideScreen(Runnable refresh) {
        screens.remove(refresh);
    }

    private int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Integer n = unreadCounts.containsKey(type) ? unreadCounts.get(type).get(targetId) : null;
        return n == null ? 0 : n;
    }

    /** The sum of the unread counts of the conversations of these types. */
    public int getTotalUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        for (Conversation.ConversationType type : types) {
            if (unreadCounts.containsKey(type)) for (int n : unreadCounts.get(type).values()) total += n;
        }
        return total;
    }

    private void setUnreadCount(Conversation.ConversationType type, String targetId, int count) {
        if (getUnreadCount(type, targetId) == count) return;
        if (!unreadCounts.containsKey(type)) unreadCounts.put(type, new HashMap<>());
        unreadCounts.get(type).put(targetId, count);
        for (Map.Entry<OnReceiveUnreadCountChangedListener, Conversation.ConversationType[]> e : unreadCountListeners.entrySet()) {
            if (!Arrays.asList(e.getValue()).contains(type)) continue;
            final OnReceiveUnreadCountChangedListener listener = e.getKey();
            final int total = getTotalUnreadCount(e.getValue());
            new Handler(Looper.getMainLooper()).post(() -> listener.onMessageIncreased(total));
        }
    }

    /** The kept messages of a conversation (all, if type is null), oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (type == null || (type == m.getConversationType() && String.valueOf(targetId).equals(m.getTargetId()))) list.add(m);
        }
        return list;
    }

    /** A user's name from the cache; else null, and the app's provider is asked off the main thread, then onLoaded runs. */
    public String getUserName(final String userId, final Runnable onLoaded) {
        if (userId == null) return null;
        if (users.containsKey(userId)) return users.get(userId) == null ? null : users.get(userId).getName();
        users.put(userId, null);
        final UserInfoProvider provider = userInfoProvider;
        if (provider != null) {
            new Thread(() -> {
                Looper.prepare(); // a worker thread with a looper, as the provider may make handlers
                UserInfo found = null;
                try {
                    found = provider.getUserInfo(userId);
                } catch (RuntimeException e) {
                    android.util.Log.w("RongIM", "user info for " + userId, e);
                }
                final UserInfo info = found;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (info != null && users.get(userId) == null) users.put(userId, info);
                    if (info != null) onLoaded.run();
                });
            }).start();
        }
        return null;
    }

    public static IContainerItemProvider.MessageProvider getTemplate(MessageContent content) {
        return content == null ? null : templates.get(content.getClass());
    }

    /** A line of text for a content: its text, place, the template's summary, or its type. */
    public static CharSequence summary(MessageContent content) {
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof LocationMessage) return "[位置] " + ((LocationMessage) content).getPoi();
        IContainerItemProvider.MessageProvider template = getTemplate(content);
        CharSequence s = template == null ? null : template.getContentSummary(content);
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return s != null ? s : "[" + (tag == null ? "" : tag.value()) + "]";
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /** Whether the conversation type offers the location extension. */
    public boolean hasLocationInput(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = extensions.get(type);
        if (providers != null) {
            for (InputProvider.ExtendProvider p : providers) {
                if (p instanceof LocationInputProvider) return true;
            }
        }
        return false;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public enum SentMessageErrorCode {
        NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
    }
}
