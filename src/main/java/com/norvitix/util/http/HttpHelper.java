/*
 * Wraps HttpURLConnection for GET, form-encoded POST and multipart upload requests, each in a
 * blocking form that returns a string and an asynchronous form that runs on TaskRunner and reports
 * through a ResponseCallback. The async forms send every outcome through sendResult, which packs
 * the text into a Message for the handler field; that handler runs on the Looper of the thread
 * that built the instance and calls onSuccess or onFailure. On status 200 the result is the first
 * line of the response body; any other status gives the status code as text, and an exception
 * gives an empty string or the exception text. POST and upload requests send the "cookie"
 * preference as a Cookie header, and a POST that gets 200 stores the reply's Set-Cookie header in
 * the static cookie field. Static helpers parse JSON replies with one shared ObjectMapper and
 * build a Base64-encoded "msg" parameter from a message type, session, uid and a parameter map.
 */
package com.norvitix.util.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvitix.application.LocalApplication;
import com.norvitix.util.Base64Util;
import com.norvitix.util.LogUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class HttpHelper {

    /**
     * One ObjectMapper shared by all the static parse methods; it is set up once in the static
     * block below.
     */
    public static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        // JSON fields that have no matching property in the target class are ignored instead of
        // making readValue throw.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** The name some callers use for mapper. */
    public static final ObjectMapper objectMapper = mapper;

    /***获取cookie**/
    public static String cookie = "";
    /**
     * Log tag under which each request URL and form body is written.
     */
    private String tag = "TAG";
    /**
     * Message codes that sendResult puts in Message.what; the handler compares what only against
     * successWhat, so any other value counts as failure.
     */
    private int failWhat = 0;
    private int successWhat = 1;
    /**
     * A random boundary is made once per instance and reused by every upload from that instance,
     * both in the Content-type header and between the body parts.
     */
    private String boundary = UUID.randomUUID().toString();

    /**
     * ui线程Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must hold the ResponseCallback that sendResult stored, and the Bundle key
            // "result" holds the text; a null callback would throw here on the handler's thread.
            ResponseCallback callback = (ResponseCallback) msg.obj;
            if (msg.what == successWhat) {
                callback.onSuccess(msg.getData()
                        .getString("result"));
            } else {
                callback.onFailure(msg.getData()
                        .getString("result"));
            }
            super.handleMessage(msg);
        }
    };

    /******************************************************************** get请求 **********************************************************************/

    /**
     * get异步请求 (回调)
     *
     * @param url
     * @param params
     */
    protected void getAsync(final String url, final Map params, final ResponseCallback callback) {
        // The whole request runs on TaskRunner, so this method returns at once and the callback
        // fires later through sendResult and the handler.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection uc = null;
                StringBuffer sb = new StringBuffer();
                String firstUrl = url;
                if (!url.contains("?")) {
                    firstUrl += "?";
                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                    firstUrl += "&";
                }
                sb.append(firstUrl);
                try {
                    if (params != null && params.size() > 0) {
                        for (Object o : params.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            Object key = entry.getKey();
                            Object val = entry.getValue();

                            // Entries whose value is null or prints as an empty string are left
                            // out of the query entirely.
                            if (val == null || TextUtils.isEmpty(val.toString()))
                                continue;
                            sb.append(key + "=" + URLEncoder.encode(val.toString(), "UTF-8") + "&");
                        }

                        if (params.size() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                    }

                    LogUtils.debug(tag, sb + "");

                    URL localURL = new URL(sb.toString());
                    uc = (HttpURLConnection) localURL.openConnection();
                    // Only a 10 second connect timeout is set; no read timeout is set in this
                    // code.
                    uc.setConnectTimeout(10000);
                    uc.setRequestMethod("GET");
                    uc.connect();
                    DataInputStream in2 = new DataInputStream(uc.getInputStream());
                    int rc = uc.getResponseCode();

                    if (rc != 200) {
                        String jsMsg = rc + "";
                        // 发消息到UI线程处理
                        sendResult(jsMsg, callback, failWhat);
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in2, "UTF-8"));
                        String line = "";
                        // Only the first line of the body is used; readLine returns null for an
                        // empty body, and that null is passed on as the success text.
                        line = reader.readLine();

                        // 发消息到UI线程处理
                        sendResult(line, callback, successWhat);
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL or a failed connection, is reported
                    // as a failure with an empty string.
                    e.printStackTrace();
                    // 发消息到UI线程处理
                    sendResult("", callback, failWhat);
                } finally {
                    // Runs on success, failure and exception alike, so the connection is released
                    // in every case.
                    if (uc != null)
                        uc.disconnect();
                }
            }
        });
    }

    /**
     * get 请求 (同步请求)
     *
     * @param Url
     * @param params
     * @return
     */
    protected String get2(String Url, Map params) {
        // Blocking version of getAsync with the same URL building; it must not be called on the UI
        // thread, since it waits for the network.
        String result = "";

        HttpURLConnection uc = null;
        StringBuffer sb = new StringBuffer();
        String firstUrl = Url;
        if (!Url.contains("?")) {
            firstUrl += "?";
        } else if (!Url.endsWith("?") && !Url.endsWith("&")) {
            firstUrl += "&";
        }
        sb.append(firstUrl);
        try {
            if (params != null && params.size() > 0) {
                for (Object o : params.entrySet()) {

                    Map.Entry entry = (Map.Entry) o;
                    Object key = entry.getKey();
                    Object val = entry.getValue();

                    if (val == null || TextUtils.isEmpty(val.toString()))
                        continue;
                    sb.append(key + "=" + URLEncoder.encode(val.toString(), "UTF-8") + "&");
                }

                if (params.size() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            LogUtils.debug(tag, sb + "");

            URL url = new URL(sb.toString());
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(10000);
            uc.setRequestMethod("GET");
            uc.connect();
            DataInputStream in2 = new DataInputStream(uc.getInputStream());
            int rc = uc.getResponseCode();

            if (rc != 200) {
                result = rc + "";
            } else {
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2, "UTF-8"));
                String line = "";
                line = reader2.readLine();
                result = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";

        } finally {
            if (uc != null)
                uc.disconnect();
            // Returning inside finally makes the method return result whatever happened above, so
            // it never throws to the caller.
            return result;
        }

    }
	
	/*************************************************************** post请求********************************************************/

    /**
     * post异步请求(回调)
     *
     * @param url
     * @param params
     * @param callback
     */
    protected void postAsync(final String url, final Map params, final ResponseCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                StringBuffer sb = new StringBuffer();
                try {

                    // The Cookie header comes from the "cookie" preference, not from the static
                    // cookie field; when the preference is absent the header value is an empty
                    // string.
                    String cookie = LocalApplication.getInstance().prefs.getString("cookie", "");
                    URL localURL = new URL(url);
                    connection = (HttpURLConnection) localURL.openConnection();
                    //添加头部cookie
                    connection.addRequestProperty("Cookie", cookie);
                    LogUtils.info("TAG", "cookie post");
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    // setDoOutput must be true before getOutputStream is called, or writing the
                    // form body fails.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);

                    // The body is written only when params has entries; with a null or empty map
                    // the POST is sent with no body.
                    if (params != null && params.size() > 0) {
                        for (Object o : params.entrySet()) {
                            Map.Entry entry = (Map.Entry) o;
                            Object key = entry.getKey();
                            Object val = entry.getValue();

                            if (val == null || TextUtils.isEmpty(val.toString()))
                                continue;
                            sb.append(key + "=" + URLEncoder.encode(val.toString(), "UTF-8") + "&");
                        }

                        // Unlike the GET query, the body starts empty, so the length check stops
                        // deleteCharAt from failing when every value was skipped; e.g. {a:"1",
                        // b:null} gives "a=1".
                        if (params.size() > 0 && sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }


                        // This writer uses the platform default charset; the values are already
                        // URL-encoded as UTF-8, so only the raw keys depend on it.
                        PrintWriter writer = new PrintWriter(connection.getOutputStream());
                        writer.write(sb.toString());
                        writer.flush();
                    }

                    LogUtils.debug(tag, url + "" + sb);

                    // getOutputStream above has already opened the connection when a body was
                    // written, in which case this call has no further effect.
                    connection.connect();
                    int rc = connection.getResponseCode();

                    // A 200 reply replaces the static cookie field with its Set-Cookie header,
                    // which is null when the reply has none; any other status leaves it untouched
                    // and reports the digits, e.g. "500".
                    if (rc != 200) {
                        String jsMsg = rc + "";
                        // 发消息到UI线程处理
                        sendResult(jsMsg, callback, failWhat);
                    } else {
                        //获取cookie
                        HttpHelper.cookie = connection.getHeaderField("Set-Cookie");
                        LogUtils.info("TAG", "cookie get");
                        DataInputStream in = new DataInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        String line = "";
                        line = reader.readLine();

                        // 发消息到UI线程处理
                        sendResult(line, callback, successWhat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 发消息到UI线程处理
                    sendResult("", callback, failWhat);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        });
    }


    /**
     * post 请求(同步请求)
     *
     * @param url
     * @param params
     * @return
     */
    protected String post(String url, Map params) {
        // Blocking version of postAsync; it differs in writing the body through a UTF-8 writer and
        // in not logging the cookie steps.
        HttpURLConnection connection = null;
        StringBuffer sb = new StringBuffer();
        String result = "";
        try {

            String cookie = LocalApplication.getInstance().prefs.getString("cookie", "");
            URL localURL = new URL(url);
            connection = (HttpURLConnection) localURL.openConnection();
            //添加头部cookie
            connection.addRequestProperty("Cookie", cookie);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            if (params != null && params.size() > 0) {
                for (Object o : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    Object key = entry.getKey();
                    Object val = entry.getValue();

                    if (val == null || TextUtils.isEmpty(val.toString()))
                        continue;
                    sb.append(key + "=" + URLEncoder.encode(val.toString(), "UTF-8") + "&");
                }

                if (params.size() > 0 && sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // Wrapping the stream in an OutputStreamWriter with "UTF-8" fixes the body charset
                // instead of using the platform default.
                PrintWriter writer = new PrintWriter(
                        new OutputStreamWriter(
                                connection.getOutputStream(),
                                "UTF-8"));
                writer.write(sb.toString());
                writer.flush();
            }

            LogUtils.debug(tag, url + "" + sb);

            connection.connect();
            int rc = connection.getResponseCode();

            if (rc != 200) {
                result = rc + "";
            } else {
                //获取cookie
                HttpHelper.cookie = connection.getHeaderField("Set-Cookie");

                DataInputStream in2 = new DataInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in2, "UTF-8"));
                String line = "";
                line = reader.readLine();

                result = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /*************************************************************** 上传文件请求********************************************************/

    /**
     * 文件上传异步请求(回调)
     *
     * @param url
     * @param formFileds 表单域（键值对（String，String））
     * @param fileParts　file(key, file)
     * @param callback
     */
    protected void uploadAsync(final String url,
                               final Map formFileds,
                               final Map fileParts,
                               final ResponseCallback callback) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                StringBuffer sb = new StringBuffer();
                // The buffer stays empty, so the debug log below prints only the URL.
                sb = new StringBuffer();
                try {
                    LogUtils.debug(tag, url + "" + sb);

                    URL localURL = new URL(url);
                    connection = (HttpURLConnection) localURL.openConnection();
                    connection.addRequestProperty("Cookie", LocalApplication.getInstance().prefs.getString("cookie", ""));
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Caching is turned off so the multipart body is always sent to the server.
                    connection.setUseCaches(false);

                    //设置内容类型
                    connection.setRequestProperty("Content-type", "multipart/form-data;boundary=" + boundary);

                    // The multipart Content-type header is set before connect, because request
                    // properties can no longer be changed once the connection is open.
                    connection.connect();
                    // The body is written in a fixed order: all file parts, then all form fields,
                    // then the closing "--boundary--" line and an extra CRLF.
                    OutputStream output = new DataOutputStream(connection.getOutputStream());
                    //写入文件实体
                    writeFileParts(output, fileParts);

                    //写入表单键值对
                    writeFormFields(output, formFileds);

                    //写入文件结尾
                    output.write(("--" + boundary + "--\r\n").getBytes());
                    //额外输出回车换行
                    output.write("\r\n".getBytes());


                    // Reading the status code sends the written body and waits for the server's
                    // reply.
                    int rc = connection.getResponseCode();

                    if (rc != 200) {
                        String jsMsg = rc + "";
                        // 发消息到UI线程处理
                        sendResult(jsMsg, callback, failWhat);
                    } else {
                        DataInputStream in = new DataInputStream(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        String line = reader.readLine();
                        // 发消息到UI线程处理
                        sendResult(line, callback, successWhat);
                    }
                } catch (Exception e) {
                    // Upload failures report e.toString() rather than an empty string, so
                    // onFailure receives the exception's class and message.
                    e.printStackTrace();
                    // 发消息到UI线程处理
                    sendResult(e.toString(), callback, failWhat);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        });
    }

    /**
     * 文件上传(同步请求)
     *
     * @param url
     * @param formFields
     * @param fileParts
     * @return
     */
    protected String upload(String url, Map formFields, Map fileParts) {
        // Blocking version of uploadAsync; its result is the first line of the body on 200, the
        // status digits otherwise, or the exception text.
        HttpURLConnection connection = null;
        StringBuffer sb = new StringBuffer();
        sb = new StringBuffer();

        String result = "";
        try {
            LogUtils.debug(tag, url + "" + sb);

            URL localURL = new URL(url);
            connection = (HttpURLConnection) localURL.openConnection();
            connection.addRequestProperty("Cookie", LocalApplication.getInstance().prefs.getString("cookie", ""));
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            //设置内容类型
            connection.setRequestProperty("Content-type", "multipart/form-data;boundary=" + boundary);

            connection.connect();
            OutputStream output = new DataOutputStream(connection.getOutputStream());
            //写入文件实体
            writeFileParts(output, fileParts);

            //写入表单键值对
            writeFormFields(output, formFields);

            //写入文件结尾
            output.write(("--" + boundary + "--\r\n").getBytes());
            //额外输出回车换行
            output.write("\r\n".getBytes());


            int rc = connection.getResponseCode();

            if (rc != 200) {
                result = rc + "";
            } else {
                DataInputStream in2 = new DataInputStream(connection.getInputStream());
                BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2, "UTF-8"));
                String line = reader2.readLine();

                result = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = e.toString();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * 输出form表单区域的内容
     *
     * @param output
     * @param formFileds
     * @throws Exception
     */
    private void writeFormFields(OutputStream output, Map formFileds) throws Exception {
        // A null or empty map writes nothing, so an upload with only files still ends with the
        // closing boundary.
        if (formFileds == null || formFileds.size() <= 0) {
            //当没有表单内容时跳过下面代码
            return;
        }

        // The set holds the map's keys; each key and value is cast to String, so another type
        // throws ClassCastException and the request fails, while a null value is written as
        // "null".
        Set entrySet = formFileds.keySet();
        for (Object o : entrySet) {
            String k = (String) o;
            // Each field becomes one part, e.g. key "id" and value "7" write "--B", then
            // "Content-Disposition: form-data; name="id"", a blank line and "7", each ending in
            // CRLF.
            String v = (String) formFileds.get(k);

            //输出边界
            output.write(("--" + boundary + "\r\n").getBytes());
            //输出content-disposition
            output.write(("Content-Disposition: form-data; name=\"" + k + "\"\r\n").getBytes());
            //换行
            output.write("\r\n".getBytes());
            //输出字段值
            output.write((v + "\r\n").getBytes());
        }
    }

    /**
     * 输出form表单中file文件实体内容
     *
     * @param output
     * @param files
     * @throws Exception
     */
    private void writeFileParts(OutputStream output, Map files) throws Exception {
        // A null or empty map writes no file parts.
        if (files == null || files.size() <= 0) {
            //当没有文件内容时跳过下面代码
            return;
        }

        Set entrySet = files.keySet();
        for (Object o : entrySet) {
            String k = (String) o;
            // Values must be File objects; the file name sent in the part header comes from
            // File.getName, and the type comes from getMimeType.
            File f = (File) files.get(k);

            //输出边界
            output.write(("--" + boundary + "\r\n").getBytes());
            //输出content-disposition
            output.write(("Content-Disposition: form-data; name=\"" + k + "\"; filename=\"" + f.getName() + "\"\r\n").getBytes());
            //输出content-type
            output.write(("Content-Type: " + getMimeType(f) + "\r\n").getBytes());
            //输出transfer-encoding
            output.write("Content-Transfer-Encoding: binary\r\n".getBytes());
            //换行
            output.write("\r\n".getBytes());
            //输出文件内容
            FileInputStream input = new FileInputStream(f);
            // The file is copied in chunks of up to 1024 bytes, writing only the count read each
            // time, so the last partial chunk is not padded.
            byte[] b = new byte[1024];
            int read;
            while ((read = input.read(b)) != -1) {
                output.write(b, 0, read);
            }
            //关闭输入流
            input.close();
            //写入文件内容结束标志
            output.write("\r\n".getBytes());
        }
    }

    /**
     * 获取mime类型
     *
     * @param file
     * @return
     * @throws Exception
     */
    private String getMimeType(File file) throws Exception {
        // Matching is by case-sensitive suffix only, e.g. "a.jpg" gives image/jpeg while "a.JPG"
        // and "a.jpeg" both fall back to application/octet-stream.
        String fileName = file.getName();
        String mimeType;
        if (fileName.endsWith(".jpg")) {
            mimeType = "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            mimeType = "image/png";
        } else {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }


    /*****************************************************************************************************************/

    /**
     * 发消息到UI主线程
     *
     * @param result
     * @param callback 回调对象
     * @param what     值 （成功 或者 失败）
     */
    private void sendResult(String result, ResponseCallback callback, int what) {
        // The callback travels in msg.obj and the text in a Bundle under "result", matching what
        // handleMessage reads back.
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("result", result);
        msg.setData(data);
        msg.obj = callback;
        // Posts to the handler's Looper, so the callback runs on the thread that created this
        // instance and not on the TaskRunner thread.
        handler.sendMessage(msg);
    }

    /**
     * 数据解析
     */


    public static <T> List<T> parseList(String html, String prop,
                                        Class<T> clazz) throws JsonParseException,
            JsonMappingException, IOException {
        // The result stays null when prop is missing or is not a JSON array; an empty array gives
        // an empty list.
        List<T> list = null;
        JsonNode root = mapper.readTree(html);
        // path returns a missing node rather than null for an absent field, so the isArray check
        // below is enough to guard it.
        JsonNode property = root.path(prop);
        if (property.isArray()) {
            list = new ArrayList<T>();
            Iterator<JsonNode> iterator = property.iterator();
            while (iterator.hasNext()) {
                JsonNode jsonObject = iterator.next();
                // Each element is written back to JSON text and read again as clazz, so unknown
                // fields are ignored per the mapper setting.
                list.add(mapper.readValue(jsonObject.toString(), clazz));
            }
        }
        return list;
    }

    /**
     * Reads the single field prop of the top-level object into clazz.
     */
    public static <T> T parseValue(String html, String prop, Class<T> clazz)
            throws JsonParseException, JsonMappingException, IOException {
        JsonNode root = mapper.readTree(html);
        JsonNode property = root.path(prop);
        return mapper.readValue(property.toString(), clazz);
    }

    /**
     * Maps the whole JSON text straight onto clazz.
     */
    public static <T> T parseJson(String html, Class<T> clazz)
            throws JsonParseException, JsonMappingException, IOException {
        return mapper.readValue(html, clazz);
    }

    /**
     * Same as parseJson; it only forwards the call.
     */
    public static <T> T parseObject(String html, Class<T> clazz)
            throws JsonParseException, JsonMappingException, IOException {
        return parseJson(html, clazz);
    }

    /**
     * 构建请求参数
     *
     * @param map
     * @return
     */
    public static HashMap buildMessage(int msgType, Map<String, Object> map) {
        // Builds an unquoted-key object body from the map in its iteration order, e.g. {id:5,
        // name:"a"} gives "id:5,name:'a',".
        StringBuffer sb = new StringBuffer();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object val = map.get(key);
            sb.append(key).append(":");
            if (val != null) {
                // Numbers and booleans are appended as they print, with no quotes.
                if (val instanceof Number || val instanceof Boolean) {
                    sb.append(val).append(",");
                } else if ("String".equals(val.getClass().getSimpleName())) {
                    sb.append("'").append(val).append("'").append(",");
                }
            } else {
                // A null value appends the text "null" as the value.
                sb.append(val).append(",");
            }

        }
        String param = "";
        // Drops the last character, normally the trailing comma; an empty map leaves param as an
        // empty string.
        if (sb.length() > 0) {
            param = sb.substring(0, sb.length() - 1);
        }

        // Both values come from preferences and default to an empty string when they were never
        // stored.
        String session = LocalApplication.getInstance().prefs.getString("session", "");
        String uid = LocalApplication.getInstance().prefs.getString("uid", "");

        StringBuffer firstSb = new StringBuffer();
        firstSb.append("{");
        firstSb.append("msgType:").append(msgType).append(",");
        firstSb.append("session:").append("'").append(session).append("'").append(",");
        // uid is written without quotes while session is quoted, so an empty uid gives "uid:,".
        firstSb.append("uid:").append(uid).append(",");
        firstSb.append("clientType:").append(1).append(",");
        // For msgType 3, session "s", uid "9" and the map above, the text is
        // {msgType:3,session:'s',uid:9,clientType:1,param:{id:5,name:'a'}}.
        firstSb.append("param:{").append(param + "}").append("}");
        String msg = firstSb.toString();
        // 对消息进行base64编码
        msg = Base64Util.base64Encode(msg.getBytes());
        HashMap hashMap = new HashMap();
        hashMap.put("msg", msg);
        return hashMap;
    }
}
