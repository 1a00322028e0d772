/*
 * A singleton that connects the RongCloud IM kit to the app. When it is built it registers itself
 * with the kit as user-info provider, location provider, send listener and conversation listener.
 * initRongIm is a separate call that adds the receive and connection listeners and the input
 * extensions. User info is resolved in this order: the signed-in user's own prefs, then a per-id
 * Java-serialized Base64 cache in SharedPreferences, then a network fetch whose result is cached
 * and pushed into the kit. init must run before getInstance, which returns null until then.
 */
package com.norvitix.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norvitix.activity.chat.ChatSearchAddrAction;
import com.norvitix.activity.msg.MsgAmiShiActivity;
import com.norvitix.activity.msg.MsgAskPriceActivity;
import com.norvitix.activity.msg.MsgDiscussionActivity;
import com.norvitix.activity.msg.MsgNewsActivity;
import com.norvitix.entity.GwUserInfo;
import com.norvitix.mypage.Login2Activity;
import com.norvitix.util.ApiEndpoints;
import android.util.Base64;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.view.MapDetailActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements every kit callback itself, so a single object decides clicks, sends, receives, user
 * lookup, location picking and the reaction to being kicked offline.
 */
public final class RongChatManager implements RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener,
        RongIM.LocationProvider,
        RongIM.OnSendMessageListener,
        RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {
    /**
     * Assigned once inside init and read through getInstance.
     */
    private static RongChatManager instance;
    /**
     * The context passed to init. onChanged uses it to broadcast and to start the login screen.
     */
    private Context context;
    /**
     * Holds the signed-in user's uid, nick and headUrl, plus one rm_user_info<chat_id> entry per
     * cached contact.
     */
    public SharedPreferences sharedPrefs;
    /**
     * Reused by every cacheUserInfo call. commit writes synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    /**
     * Double-checked creation. Only the first call's context is kept, and later calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RongChatManager.class) {
                if (instance == null) {
                    instance = new RongChatManager(context);
                }
            }
        }
    }

    private RongChatManager(Context context) {
        this.context = context;
        // Listeners are registered before sharedPrefs is opened, in this order.
        registerListeners();
        sharedPrefs = this.context.getSharedPreferences(BaseApplication.prefsName, Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
    }

    public static RongChatManager getInstance() {
        return instance;
    }

    private void registerListeners() {
        // The true flag asks the kit to cache each returned UserInfo. This is why a failed lookup
        // must return null rather than a placeholder.
        RongIM.setUserInfoProvider(this, true);// 设置用户信息提供者
        RongIM.setConversationListBehaviorListener(this);// 设置会话列表行为监听
        RongIM.getInstance().setSendMessageListener(this);// 设置消息发送监听
        RongIM.setConversationBehaviorListener(this);
        RongIM.setLocationProvider(this);// 设置地址信息提供者
    }


    /**
     * 设置消息接收、连接状态监听及各会话类型的输入扩展
     */
    public void initRongIm() {
        // Needed for onReceived and onChanged to fire. The constructor does not register these
        // two.
        RongIM.getInstance().setOnReceiveMessageListener(this);
        RongIM.getInstance().setConnectionStatusListener(this);
        RongIM.setPrimaryInputProvider(new TextInputProvider(RongContext.getInstance()));
        // Input extensions for PRIVATE conversations only: image picker, camera and location.
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new LocationInputProvider(RongContext.getInstance()),//位置信息输入
        };

        // Private chats get their own array. Discussion, group, customer-service and chatroom
        // share the same provider instances in sharedProviders.
        InputProvider.ExtendProvider[] sharedProviders = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new LocationInputProvider(RongContext.getInstance()),//LocationInput位置信息输入
        };
        // Replaces the kit's default extensions for the conversation type. Each type listed here
        // ends up with exactly the three extensions above.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        // The same array and provider objects are passed to all four remaining types.
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, sharedProviders);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.GROUP, sharedProviders);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, sharedProviders);
        RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.CHATROOM, sharedProviders);
    }

    /**
     * Only logs the content by type. A discussion notification also re-fetches that discussion so
     * the kit's cached name and members stay current. Returns false for every message.
     */
    @Override
    public boolean onReceived(Message message, int i) {
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;

            textMessage.getExtra();

            Log.d("TAG", "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;

            Log.d("TAG", "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;

            Log.d("TAG", "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;

            Log.d("TAG", "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else if (messageContent instanceof DiscussionNotificationMessage) {
            DiscussionNotificationMessage discussionNotificationMessage = (DiscussionNotificationMessage) messageContent;
            Log.d("TAG", "onReceived-discussionNotificationMessage:" + "getExtra;" + discussionNotificationMessage.getOperator());
            // For discussion messages the target id is the discussion id, which refreshDiscussion
            // looks up.
            refreshDiscussion(message.getTargetId());

        } else {
            Log.d("TAG", "onReceived-other");

        }
        return false;
    }

    /**
     * Skips the lookup when the kit or its client is not available. The fetch is asynchronous, so
     * the cache refresh happens later on the callback.
     */
    private void refreshDiscussion(String targetId) {
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The result is cast to Discussion, since the callback is the raw generic
                    // type.
                    cacheDiscussion((Discussion) o);
                }

                public void cacheDiscussion(Discussion discussion) {
                    // Pushing the fresh Discussion into the kit makes open conversation views show
                    // the new name.
                    RongIM.getInstance().refreshDiscussionCache(discussion);
                    Log.i("TAG", "------discussion.getName---" + discussion.getName());
                }

                // On error nothing is refreshed, and the kit keeps whatever it cached before.
                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });

        }
    }

    /**
     * 消息发送前的处理
     *
     * @param message 发送的消息实例。
     * @return 处理后的消息实例。
     */
    @Override
    public Message onSend(Message message) {

        // Only text messages are inspected, and only for logging.
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            Log.e("devuser", "--onSend:" + textMessage.getContent() + ", extra=" + message.getExtra());
        }
        // The same instance goes back unchanged, so what the user typed is sent as is.
        return message;
    }

    /**
     * 自己的消息发出后执行,无论成功或失败
     *
     * @param message       发出的消息实例。
     * @param sentErrorCode 发送失败时的错误码，如 NOT_IN_DISCUSSION、NOT_IN_GROUP、NOT_IN_CHATROOM、REJECTED_BY_BLACKLIST
     * @return 始终返回 false。
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentErrorCode) {
        // Called after every send, whether it succeeded or failed. Beyond the per-type logging
        // below it changes nothing.
        Log.e("devuser", "onSent:" + message.getObjectName() + ", extra=" + message.getExtra());
        //sentStatus 发送状态.
        Message.SentStatus sentStatus = message.getSentStatus();
        if (sentStatus == Message.SentStatus.FAILED) {
            if (sentErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室

            } else if (sentErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组

            } else if (sentErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组

            } else if (sentErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //你在他的黑名单中
            }
        }
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Log.e("TAG", "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d("TAG", "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d("TAG", "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d("TAG", "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Log.d("TAG", "onSent-other");
        }

        // The return value does not depend on the outcome or the error code.
        return false;
    }

    //用于根据userId来获取用户信息。
    @Override
    public UserInfo getUserInfo(String userId) {
        // The kit calls this for ids it has not cached. Everything is delegated to
        // resolveUserInfo, which may block on the network.
        return resolveUserInfo(userId);
    }

    /**
     * Lookup order is null id, then the signed-in user, then the local cache, then a blocking
     * network fetch on the calling thread. A null id gives null, and so does a fetch that throws.
     * Any other id gets a non-null UserInfo, even if it is only a placeholder.
     */
    private UserInfo resolveUserInfo(String userId) {
        UserInfo userInfo = null;
        if (userId == null) {
            return userInfo;
        }
        // Both the stored uid and its "0" default are compared with the requested id. For example,
        // a stored uid "57" and a request for "57" take the own-profile branch.
        final String myUid = sharedPrefs.getString("uid", "0");

        if (userId.equals(myUid)) {
            // The signed-in user comes straight from prefs. With no nick saved the name is "姓名",
            // and with no headUrl the Uri is parsed from an empty string.
            userInfo = new UserInfo(sharedPrefs.getString("uid", "0"), sharedPrefs.getString("nick", "姓名"),
                    Uri.parse(sharedPrefs.getString("headUrl", "")));
        } else {
			// Null here covers both a missing entry and one that failed to deserialize.
			GwUserInfo mUserInfo = getCachedUserInfo(userId);
			// This placeholder of id, empty name and empty Uri is what is returned when there is
			// no cache entry and the fetch answers a "result" other than "1".
			userInfo = new UserInfo(userId, "", Uri.parse(""));
            // A cached entry supplies chat_id as the id, not the requested userId. An image that
            // is null becomes an empty Uri.
            if (mUserInfo != null) {
                userInfo = new UserInfo(mUserInfo.chat_id, mUserInfo.name, Uri.parse(mUserInfo.image != null ?
                        mUserInfo.image : ""));
            }else {
				// The requested id is sent to the server as the dcId parameter.
				HashMap<String, String> params = new HashMap<String, String>();
                params.put("dcId", userId);
				String url = ApiEndpoints.apiBaseUrl + "zsmc3_getDealerConsultantByDcId.x?";
				// A blocking call on whatever thread the kit used to ask for the user info.
				String response = new NetworkRequest().fetchString(url, params);
                LogUtils.debug("TAG", "网络访问成功:" + response);
                try {
                    // A null response or malformed JSON throws inside this try. The catch below
                    // returns null so the SDK does not cache the placeholder.
                    if ("1".equals(new JSONObject(response.toString()).optString(
                            "result"))) {
                        // The response is parsed a second time to pull out the "info" object,
                        // which is then mapped onto GwUserInfo.
                        String json = (new JSONObject(response.toString()))
                                .getJSONObject("info").toString();
                        mUserInfo = NetworkRequest.parseJson(json,
										GwUserInfo.class);
						if (mUserInfo != null) {
                            // The entry is stored under its chat_id and the kit's cache is
                            // refreshed. A later getCachedUserInfo hits only when that chat_id
                            // equals the id being asked for.
                            cacheUserInfo(mUserInfo);
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                                    mUserInfo.chat_id, mUserInfo.name, Uri
                                    .parse(mUserInfo.image != null ?
                                            mUserInfo.image : "")));
                            // Example: for a response with result "1" and info holding chat_id
                            // "9", name "A" and no image, the result is UserInfo("9", "A", empty
                            // Uri).
                            userInfo = new UserInfo(mUserInfo.chat_id, mUserInfo.name, Uri
                                    .parse(mUserInfo.image != null ?
                                            mUserInfo.image : ""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Overrides any placeholder, so a caller sees null for every failure inside
                    // the try.
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    /**
     * Reads the entry stored under "rm_user_info" plus the id, Base64-decodes it and deserializes
     * it with Java serialization. This reverses cacheUserInfo.
     */
    public GwUserInfo getCachedUserInfo(String uid) {
        GwUserInfo userInfo = null;
        byte[] userInfoBytes = Base64.decode(sharedPrefs.getString("rm_user_info" + uid, ""), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(
                userInfoBytes);
        // Exceptions while reading the object stream are caught and turn into a null result, which
        // resolveUserInfo treats as a cache miss.
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            userInfo = (GwUserInfo) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }


    /**
     * Java-serializes the object, Base64-encodes it with DEFAULT flags and stores it under
     * "rm_user_info" plus its chat_id. A class that cannot be serialized throws an IOException
     * here, which is caught, and nothing is stored.
     */
    public void cacheUserInfo(GwUserInfo userInfo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(baos);
            oos.writeObject(userInfo);
            String userInfoStr = new String(
                    Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            // The key comes from the object's own chat_id, so writing the same chat_id twice keeps
            // only the last value.
            editor.putString("rm_user_info" + userInfo.chat_id,
                    userInfoStr);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接状态监听：账号在其他设备登录时清除登录信息并跳转登录页
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Log.d("TAG", "onChanged:" + connectionStatus);

        // Only KICKED_OFFLINE_BY_OTHER_CLIENT triggers any action. Every other status is just
        // logged.
        switch (connectionStatus) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                Intent it = new Intent();
                // Sent first, so receivers hear this action before the local data is cleared.
                it.setAction("auth_login_status_success");
                context.sendBroadcast(it);

                // The counter "times" is read before the editor clears everything and is then
                // written back, so it survives a forced logout. For example, 4 stays 4, and an
                // absent value becomes 1.
                LocalApplication.getInstance().clearPreferences();
                int times = LocalApplication.getInstance().prefs
                        .getInt("times", 1);
                LocalApplication.getInstance().editor.clear();
                LocalApplication.getInstance().editor.putInt("times", times);
                LocalApplication.getInstance().editor.commit();
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                // Activity. The extras tell the login screen to return to the main screen and that
                // the session was cut off.
                context.startActivity(new Intent(context,
                        Login2Activity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tomain",
                        true).putExtra("disconnnect", true));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        // Returning true tells the kit the click is handled, so its default portrait action does
        // not run.
        return true;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        if (uiConversation.getConversationSenderId().equals("sys_my_order")
                || uiConversation.getConversationSenderId().equals("sys_my_jinpai")
                || uiConversation.getConversationSenderId().equals("sys_my_temaihui")
                || uiConversation.getConversationSenderId().equals("sys_my_tuangou")) {

            if (RongIM.getInstance() != null) {
                // Checked only inside this branch. An empty sender id or a null context is
                // rejected with an exception before any URI is built.
                if (context == null || TextUtils.isEmpty(uiConversation.getConversationSenderId())) {
                    throw new IllegalArgumentException();
                }

                if (RongContext.getInstance() == null) {
                    throw new ExceptionInInitializerError("RongCloud SDK not init");
                }

                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                        .buildUpon()
                        .appendPath("messagefragment")
                        .appendPath(uiConversation.getConversationType().getName().toLowerCase())
                        .appendQueryParameter("targetId", uiConversation.getConversationSenderId())
                        .appendQueryParameter("title", uiConversation.getUIConversationTitle()).build();
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).putExtra("type", "2"));
            }
            // True is returned even when RongIM is unavailable and nothing was started, so the kit
            // still skips its default handling.
            return true;
        } else if (uiConversation.getConversationSenderId().equals("sys_my_xunjia")) {
            // Each of these ids maps to its own activity. NEW_TASK lets the start work from a
            // non-Activity context.
            context.startActivity(new Intent(context, MsgAskPriceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } else if (uiConversation.getConversationSenderId().equals("sys_amishi")) {
            context.startActivity(new Intent(context, MsgAmiShiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } else if (uiConversation.getConversationSenderId().equals("sys_my_luntan")) {
            context.startActivity(new Intent(context, MsgDiscussionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } else if (uiConversation.getConversationSenderId().equals("sys_my_taoche")) {
            context.startActivity(new Intent(context, MsgNewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }
        // Any other conversation falls back to the kit's default click handling.
        return false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // A location message opens MapDetailActivity and carries the message content as the
        // "location" extra. No task flag is set here.
        if (message.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, MapDetailActivity.class);
            intent.putExtra("location", message.getContent());
            context.startActivity(intent);
        }
        // This type chain only logs. It runs after the location check, so a location message is
        // handled above and then skips every branch.
        if (message.getContent() instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) message.getContent();
            Log.d("Begavior", "extra:" + richContentMessage.getExtra());
            Log.e("TAG", "----RichContentMessage-------");
        } else if (message.getContent() instanceof ImageMessage) {
            // 图片消息不做处理
        } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
            Log.e("TAG", "----PublicServiceMultiRichContentMessage-------");
        } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
            Log.e("TAG", "----PublicServiceRichContentMessage-------");
        }
        Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
        // Returning false lets the kit also apply its default handling to every message, including
        // the ones handled above.
        return false;
    }


    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // The kit's callback is stored before the picker starts, so ChatSearchAddrAction can
        // report the chosen location through LocalApplication.
        LocalApplication.getInstance().setLocationCallback(locationCallback);
        Intent locationIntent = new Intent(context, ChatSearchAddrAction.class);
        // Needed because the supplied context may not be an Activity.
        locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(locationIntent);
    }
}
