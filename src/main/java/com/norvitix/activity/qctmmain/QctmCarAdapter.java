/*
 * Shows a list of advert cards in a RecyclerView, each with a rounded cover image and a note, and
 * opens a different screen when an image is tapped. createHolder inflates the single item layout,
 * and AdvertHolder keeps references to its image and text views. bindHolder fills those views from
 * the advert at the given position and attaches a click listener. On a click, the listener parses
 * the advert's action JSON for type, version and url and records the click with the advert id. The
 * type, and the version when the type is 4, then decides which activity starts and which extras it
 * gets.
 */
package com.norvitix.activity.qctmmain;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.activity.EventActivity;
import com.norvitix.activity.GroupBuyActivity;
import com.norvitix.activity.R;
import com.norvitix.activity.cnews.AdInfoAction;
import com.norvitix.activity.cnews.NewsDetailAction;
import com.norvitix.activity.sale.SaleDetailActivity;
import com.norvitix.activity.sale.SaleInfoActivity;
import com.norvitix.activity.sale.SaleWebDetailActivity;
import com.norvitix.entity.QctmDataAdvertBean;
import com.norvitix.util.ClickTracker;
import com.norvitix.util.image.ImageDisplayUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 千城特卖Adapter
 */
public class QctmCarAdapter extends RecyclerView.Adapter {
    /**
     * Used both to inflate item layouts and to start the activities picked in the click handler.
     */
    private Context context;
    /**
     * Kept by reference, not copied, so the caller owns this list and must notify the adapter
     * after changing it.
     */
    private List<QctmDataAdvertBean> adverts;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns an AdvertHolder from
        // createHolder; viewType is ignored since there is only one layout.
        bindHolder((AdvertHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public QctmCarAdapter(Context context, List<QctmDataAdvertBean> adverts) {
        this.context = context;
        this.adverts = adverts;
    }

    public AdvertHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the item layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        return new AdvertHolder(LayoutInflater.from(context).inflate(R.layout.item_qctm_main_qctm_image, parent, false));
    }

    public void bindHolder(AdvertHolder advertHolder, int position) {
        // Final so the anonymous listener can capture it; each bind installs a new listener, so a
        // recycled holder never opens the previous advert's action.
        final QctmDataAdvertBean advert = adverts.get(position);
        ImageDisplayUtils.displayRounded(advertHolder.image, advert.cover_image);
        advertHolder.note.setText(advert.note);
        advertHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The opt getters return 0 for a missing int key and an empty string for a
                    // missing url, so an action without "type" falls into case 0; only unparsable
                    // JSON reaches the catch, and then nothing is tracked or opened.
                    int type = new JSONObject(advert.action).optInt("type");
                    int version = new JSONObject(advert.action).optInt("version");
                    String url =new JSONObject(advert.action).optString("url");
                    // Tracking runs before the switch, so a click is still recorded when the type
                    // or version matches no case and no screen opens.
                    ClickTracker.track(advert.id + "");
                    switch (type) {
                        case 0:
                            // Type 0 is the only branch that uses the url from the action, and it
                            // also passes title, cover image, id and digest.
                            Intent intent0 = new Intent(context, AdInfoAction.class);
                            intent0.putExtra("url", url);
                            intent0.putExtra("title", advert.title);
                            intent0.putExtra("image", advert.cover_image);
                            intent0.putExtra("id", advert.id);
                            intent0.putExtra("digest", advert.digest);
                            context.startActivity(intent0);
                            break;
                        case 1:
                            Intent intent1 = new Intent(context, NewsDetailAction.class);
                            intent1.putExtra("id", advert.id);
                            context.startActivity(intent1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(context, EventActivity.class);
                            intent2.putExtra("cid", "0");
                            // The event and group-buy screens get the id as a String together with
                            // cid "0", while the news screen above gets it unconverted.
                            intent2.putExtra("id", String.valueOf(advert.id));
                            context.startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(context, GroupBuyActivity.class);
                            intent3.putExtra("cid", "0");
                            intent3.putExtra("id", String.valueOf(advert.id));
                            context.startActivity(intent3);
                            break;
                        case 4:
                            // Within type 4 each version starts a different sale screen and uses a
                            // different extra key (sale, saleId, tid) for the same id; any other
                            // version, including a missing one read as 0, does nothing.
                            switch (version) {
                                case 1:
                                    Intent saleIntent = new Intent();
                                    //特卖详情
                                    saleIntent.setClass(context, SaleInfoActivity.class);
                                    saleIntent.putExtra("sale", advert.id + "");
                                    context.startActivity(saleIntent);
                                    break;
                                case 2:
                                    //跳转h5特卖详情
                                    Intent intent4 = new Intent();
                                    intent4.setClass(context, SaleWebDetailActivity.class);
                                    intent4.putExtra("saleId", advert.id + "");
                                    context.startActivity(intent4);
                                    break;
                                case 3:
                                    //跳转到千城特卖详情
                                    Intent intent = new Intent(context, SaleDetailActivity.class);
                                    intent.putExtra("tid", advert.id + "");
                                    context.startActivity(intent);
                                    break;
                            }
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size on each call, so the list must not be null.
        return adverts.size();
    }

    /**
     * ViewHolder
     */
    class AdvertHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView note;

        /**
         * Looks the views up once per holder, so bindHolder only has to set their content.
         */
        public AdvertHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.item_qctm_main_qctm_image);
            note = (TextView) convertView.findViewById(R.id.tv_host_city);
        }
    }
}
