/*
 * Runs the login flows and writes the logged-in user into LocalApplication's shared preferences.
 * login and bindWechat both go through parseLoginResult. It first stores HttpHelper.cookie, then
 * reads the nested "data" block. On result 1 it writes the user fields and server-time offset and
 * commits them. loginWithRequest parses the same "data" shape itself, taking the user from
 * "data.userInfo", and stores fewer fields. updateServiceNum sends a request and ignores the
 * reply.
 */
package com.norvitix.api;

import android.provider.Settings;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.LoginInfo;
import com.norvitix.entity.LoginUserInfo;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.http.HttpHelper;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginRequest extends NetworkRequest {

    private LoginRequest() {

    }

    public static LoginRequest newInstance() {
        return new LoginRequest();
    }

    /**
     * Delivers a LoginInfo, or a failure message that parseLoginResult took from "data.info".
     */
    public void login(String msg, final ResponseCallback callback) { // 普通登录
        String url = ApiEndpoints.loginUrl;
        HashMap args = new HashMap();
        args.put("msg", msg);
        requestWithAuthCallback(url, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String info = data.toString();
                Object parsed = null;

                try {
                    parsed = parseLoginResult(info);
                    // The cast doubles as the failure test. A String result (result not 1) throws
                    // ClassCastException, caught below. A null result (unparsable reply) throws
                    // NullPointerException on the next line. Example:
                    // {"data":{"result":0,"info":"x"}} gives "x", the cast fails, and
                    // onFailure("x") runs.
                    LoginInfo logInfo = (LoginInfo) parsed;
                    // A deleted or disabled account is reported with a fixed message even though
                    // the server returned result 1, and even though its fields were already saved.
                    if (logInfo.is_delete == 1 || logInfo.is_disable == 1){ // 该账号不存在
                        callback.onFailure("该账号不存在");
                    } else{
                        callback.onSuccess(logInfo);
                    }
                } catch(Exception e){
                    // The result parsed above is reused; only the info text is reported, and
                    // anything else yields null.
                    String infoS = parsed instanceof String ? (String) parsed : null;
                    callback.onFailure(infoS);
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Returns a LoginInfo for result 1, the "data.info" text for any other result, and null if
     * readTree throws. The result is read from inside "data", not from the top level.
     */
    private Object parseLoginResult(String result){
        Object userInfo = null;

        // Runs before parsing, so the cookie is stored even when the login fails.
        saveCookie(); // 保存cookie

        try {
            JsonNode resultJson = mapper.readTree(result);
            JsonNode data = resultJson.path("data");

            int resultCode = data.path("result").intValue();
            if (resultCode == 1) {
                // parseValue binds the "data" member of the full reply text to LoginInfo.
                LoginInfo loginInfo = parseValue(result, "data", LoginInfo.class);
                userInfo = loginInfo;

                // Only sex 1 stores the first label; every other value, 0 included, stores the
                // second.
                if (loginInfo.info.sex == 1){
                    LocalApplication.getInstance().editor.putString("sex","男");
                } else {
                    LocalApplication.getInstance().editor.putString("sex","女");
                }

                // asLong gives 0 when "serverTime" is missing, which makes the offset below equal
                // to the current local time.
                long timeStamp = data.path("serverTime").asLong();
                String nick = loginInfo.info.nick;
                String headUrl = loginInfo.info.head;

                LocalApplication.getInstance().editor.putString("session",
                        loginInfo.session);

                // An existing token is written back unchanged; only when none is stored is a fixed
                // value written.
                if (TextUtils.isEmpty(LocalApplication.getInstance().prefs.getString("token", ""))){
                    LocalApplication.getInstance().editor.putString("token","222");
                } else{
                    LocalApplication.getInstance().editor.putString("token", LocalApplication.getInstance().prefs.getString("token", ""));
                }
                LocalApplication.getInstance().editor.putString("uid", loginInfo.info.id);
                LocalApplication.getInstance().editor.putString("nick",nick);
                LocalApplication.getInstance().editor.putInt("cityId",loginInfo.info.cityId);
                LocalApplication.getInstance().editor.putString("cityName",loginInfo.info.cityName);
                LocalApplication.getInstance().editor.putString("headUrl",headUrl);
                LocalApplication.getInstance().editor.putString("loginType",
                        String.valueOf(loginInfo.loginType));
                // 服务器时间戳（用来测定本地时间和服务器时间的时间差）
                LocalApplication.getInstance().editor.putLong("serverTime",timeStamp);
                // Local time minus server time: local 1500 and serverTime 1000 store offset 500.
                // Adding the offset to a server time gives local time.
                LocalApplication.getInstance().editor.putLong("offset", System.currentTimeMillis() - timeStamp);
                // The puts above stay pending in the shared editor until this commit writes them
                // together.
                LocalApplication.getInstance().editor.commit();
            } else {
                userInfo = data.path("info").asText();
            }
        } catch (IOException e) {
        }
        // userInfo is still null here when the reply could not be read as JSON.
        return userInfo;
    }

    /**
     * Copies the cookie held in HttpHelper's static field into preferences and commits at once,
     * separate from the commit in parseLoginResult.
     */
    private void saveCookie(){
        String cStr = HttpHelper.cookie;
        LocalApplication.getInstance().editor.putString("cookie",cStr).commit();
    }


    /**
     * Posts to requestmsg.x. On result 1 the user comes from "data.userInfo" and not from the
     * "info" bound by parseValue.
     */
    public void loginWithRequest(String msg, final ResponseCallback callback) {
        String url = ApiEndpoints.apiBaseUrl + "requestmsg.x";
        HashMap args = new HashMap();
        args.put("msg", msg);
        requestWithAuthCallback(url, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                String info = data.toString();
                try {
                    JsonNode dataNode = mapper.readTree(info).path("data");
                    int resultCode = dataNode.path("result").intValue();
                    if (resultCode == 1) {
                        LoginInfo loginInfo = parseValue(info, "data", LoginInfo.class);
                        // The data node is turned back into text so parseValue can bind its
                        // "userInfo" member.
                        loginInfo.info = parseValue(dataNode.toString(),
                                "userInfo", LoginUserInfo.class);
                        if (loginInfo.info.sex == 1){
                            LocalApplication.getInstance().editor.putString("sex","男");
                        } else {
                            LocalApplication.getInstance().editor.putString("sex","女");
                        }
                        String nick = loginInfo.info.nick;
                        String headUrl = loginInfo.info.head;

                        LocalApplication.getInstance().editor.putString("session",
                                loginInfo.session);
                        LocalApplication.getInstance().editor.putString("uid", loginInfo.info.id);
                        LocalApplication.getInstance().editor.putString("nick",nick);
                        LocalApplication.getInstance().editor.putString("headUrl",headUrl);
                        LocalApplication.getInstance().editor.putString("loginType",
                                String.valueOf(loginInfo.loginType));
                        // Committed before onSuccess, so code run from the callback reads the new
                        // session and uid. cityId, token and serverTime are not written here.
                        LocalApplication.getInstance().editor.commit();
                        callback.onSuccess(loginInfo);
                    } else {
                        // asText gives plain text here, unlike the JSON form used by the fetch
                        // calls.
                        String statusMsg = dataNode.path("info").asText();
                        callback.onFailure(statusMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }

            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Builds the bind request from the platform's stored profile, the device ANDROID_ID and any
     * saved push token. Errors raised while building it are only printed.
     */
    public void bindWechat(final ResponseCallback callback, Platform pf, int source) { // 绑定微信
        try {
            String uuid = Settings.Secure.getString(LocalApplication.getInstance().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String push_token = LocalApplication.getInstance().prefs.getString("push_token", "");

            String url = ApiEndpoints.apiBaseUrl + "qctm/transfer/bindWechat.x";
            String nickName = pf.getDb().getUserName();
            HashMap args = new HashMap();
            args.put("head", pf.getDb().getUserIcon());
            args.put("nick", nickName);
            args.put("open_id", pf.getDb().getUserId());
            args.put("source", source);
            args.put("plat", 1);
            args.put("unionid", pf.getDb().get("unionid"));
            // Only the gender "m" sends 1; any other value, null included, sends 0.
            args.put("sex", "m".equals(pf.getDb().getUserGender())?1:0);
            args.put("access_token", pf.getDb().getToken());
            args.put("area_id", 0);
            args.put("device", uuid);
            args.put("push_token", push_token);
            requestWithAuthCallback(url, args, new ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    String info = data.toString();

                    // Called for its side effects: saving the cookie and, on result 1, the user
                    // fields. Its return value is used only as the failure text below.
                    Object userInfo = parseLoginResult(info);

                    try {
                        JSONObject object = new JSONObject(data.toString()); // 获取json中的info字段
                        // Reads the top-level "info", not the one inside "data". getString throws
                        // when it is absent, which routes to onFailure.
                        String infoText = object.getString("info");

                        callback.onSuccess(infoText);
                    } catch(Exception e){
                        // The message from parseLoginResult is passed on only if it was text,
                        // otherwise null.
                        callback.onFailure(userInfo instanceof String ? (String) userInfo : null);
                    }
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads the stored uid and sends it with the consultant id. Neither callback does anything, so
     * the caller gets no result.
     */
    public void updateServiceNum(String conId) { // 更新当前顾问服务数量
        final String uid = LocalApplication.getInstance().prefs.getString("uid", "");
        HashMap args = new HashMap();
        args.put("uid",uid);
        args.put("dcId",conId);
        String url = ApiEndpoints.apiBaseUrl + "zsmc3_updateConsultantServiceNum.x?";
        requestWithAuthCallback(url, args, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

}
