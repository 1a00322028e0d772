/*
 * Defines a custom content type on the messaging library's MessageContent: encode turns the fields
 * into a JSON object and then UTF-8 bytes, and the byte-array constructor parses them back. A
 * second path, writeToParcel with the Parcel constructor and CREATOR, moves the same fields
 * through an Android Parcel. The paths are independent, so a new field must be added to all four
 * methods.
 */
package com.norvitix.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:custom", flag = 3)
public class CustomizeMessage extends MessageContent
{
    public static final Parcelable.Creator<CustomizeMessage> CREATOR;
    public String content;
    public String extra;
    public int type;
    public String oid;
    public String title;
    public String str1;
    public String str2;
    public String str3;
    public String str4;
    public String str5;
    public String uid;
    public long str6;
    
    static {
        // Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor,
        // and newArray to allocate typed arrays.
        CREATOR = new Parcelable.Creator<CustomizeMessage>() {
            public CustomizeMessage createFromParcel(final Parcel source) {
                return new CustomizeMessage(source);
            }
            
            public CustomizeMessage[] newArray(final int size) {
                return new CustomizeMessage[size];
            }
        };
    }
    
    /**
     * JSONObject.put drops a key whose value is null, so unset string fields are left out and the
     * byte constructor's has checks keep them null; type and str6 are always written, e.g. as
     * "type":2 and "str6":0.
     */
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);
            jsonObj.put("str1", this.str1);
            jsonObj.put("str2", this.str2);
            jsonObj.put("str3", this.str3);
            jsonObj.put("str4", this.str4);
            jsonObj.put("str5", this.str5);
            jsonObj.put("str6", this.str6);
            jsonObj.put("title", this.title);
            jsonObj.put("oid", this.oid);
            jsonObj.put("type", this.type);
            jsonObj.put("uid", this.uid);
        }
        catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Each key is copied only if present, so a missing key leaves its field at the default, null
     * for strings and 0 for type and str6; optInt also coerces numeric text, so "type":"3" gives
     * 3.
     */
    public CustomizeMessage(final byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {}
        try {
            final JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }
            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }
            if (jsonObj.has("str1")) {
                this.str1 = jsonObj.optString("str1");
            }
            if (jsonObj.has("str2")) {
                this.str2 = jsonObj.optString("str2");
            }
            if (jsonObj.has("str3")) {
                this.str3 = jsonObj.optString("str3");
            }
            if (jsonObj.has("str4")) {
                this.str4 = jsonObj.optString("str4");
            }
            if (jsonObj.has("str5")) {
                this.str5 = jsonObj.optString("str5");
            }
            if (jsonObj.has("str6")) {
                this.str6 = jsonObj.optLong("str6");
            }
            if (jsonObj.has("title")) {
                this.title = jsonObj.optString("title");
            }
            if (jsonObj.has("oid")) {
                this.oid = jsonObj.optString("oid");
            }
            if (jsonObj.has("type")) {
                this.type = jsonObj.optInt("type");
            }
            if (jsonObj.has("uid")) {
                this.uid = jsonObj.optString("uid");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: content, extra, uid, type, oid, title, str1
     * to str5, then str6; a Parcel has no keys, so reordering either side shifts every later
     * field.
     */
    public CustomizeMessage(final Parcel in) {
        this.content = ParcelUtils.readFromParcel(in);
        this.extra = ParcelUtils.readFromParcel(in);
        this.uid = ParcelUtils.readFromParcel(in);
        this.type = ParcelUtils.readIntFromParcel(in);
        this.oid = ParcelUtils.readFromParcel(in);
        this.title = ParcelUtils.readFromParcel(in);
        this.str1 = ParcelUtils.readFromParcel(in);
        this.str2 = ParcelUtils.readFromParcel(in);
        this.str3 = ParcelUtils.readFromParcel(in);
        this.str4 = ParcelUtils.readFromParcel(in);
        this.str5 = ParcelUtils.readFromParcel(in);
        this.str6 = ParcelUtils.readLongFromParcel(in);
    }
    
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.extra);
        ParcelUtils.writeToParcel(dest, this.uid);
        // Boxing selects the Integer overload, which pairs with readIntFromParcel; the Long box
        // below pairs with readLongFromParcel.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(this.type));
        ParcelUtils.writeToParcel(dest, this.oid);
        ParcelUtils.writeToParcel(dest, this.title);
        ParcelUtils.writeToParcel(dest, this.str1);
        ParcelUtils.writeToParcel(dest, this.str2);
        ParcelUtils.writeToParcel(dest, this.str3);
        ParcelUtils.writeToParcel(dest, this.str4);
        ParcelUtils.writeToParcel(dest, this.str5);
        ParcelUtils.writeToParcel(dest, Long.valueOf(this.str6));
    }
    
    /**
     * Returns 0 because the parcel holds no file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }
}
