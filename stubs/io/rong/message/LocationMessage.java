package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * Stand-in for the Rong IM SDK's location message (the SDK can't be had here): a point, its place name and a map picture's address.
 * Parcelled as its encoded bytes.
 */
@MessageTag(value = "RC:LBSMsg", flag = 3)
public class LocationMessage extends MessageContent {
    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in.createByteArray());
        }

        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
    private double lat;
    private double lng;
    private String poi;
    /**
     * No getter reads this back here, unlike the SDK's getImgUri; the address only goes into
     * encode.
     */
    private Uri imgUri;

    private LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        JSONObject o = parse(data);
        lat = o.optDouble("latitude", 0);
        lng = o.optDouble("longitude", 0);
        poi = o.optString("poi", null);
        imgUri = o.has("imgUri") ? Uri.parse(o.optString("imgUri")) : null;
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage m = new LocationMessage();
        m.lat = lat;
        m.lng = lng;
        m.poi = poi;
        m.imgUri = imgUri;
        return m;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public byte[] encode() {
        return json("latitude", lat, "longitude", lng, "poi", poi, "imgUri", imgUri == null ? null : imgUri.toString());
    }
}
