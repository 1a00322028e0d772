/*
 * Backs a horizontal RecyclerView of advert cards, one per QctmDataAdvertBean, each showing its
 * cover_image and note. onCreateViewHolder always inflates the same layout into an
 * AdvertViewHolder, and onBindViewHolder passes it to bindAdvert, which fills the views and sets a
 * click listener. On a tap, the advert's action string is parsed as a JSON object and the click is
 * recorded with ClickTracker. The object's "type" (and, for type 4, its "version") then chooses
 * which activity to start and which extras to send.
 */
package com.norvitix.activity.qctmmain.adapter;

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

public class AdvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate item layouts and to start activities from clicks.
     */
    private Context context;
    /**
     * Read directly on every count and bind, so the caller must pass a non-null list, since size()
     * is called on it with no check.
     */
    private List<QctmDataAdvertBean> adverts;

    public AdvertAdapter(Context context, List<QctmDataAdvertBean> adverts) {
        this.context = context;
        this.adverts = adverts;
    }

    @Override
    public AdvertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_qctm_main_qctm_image, parent, false);
        return new AdvertViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AdvertViewHolder instances;
        // the adapter has a single view type.
        bindAdvert((AdvertViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return adverts.size();
    }

    class AdvertViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView noteText;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            // tv_host_city is the TextView that receives the advert's note text.
            coverImage = (ImageView) itemView.findViewById(R.id.item_qctm_main_qctm_image);
            noteText = (TextView) itemView.findViewById(R.id.tv_host_city);
        }
    }

    /**
     * Public, but position must be a valid index into adverts, since it goes straight to get.
     */
    public void bindAdvert(AdvertViewHolder holder, int position) {
        final QctmDataAdvertBean advert = adverts.get(position);
        ImageDisplayUtils.displayRounded(holder.coverImage, advert.cover_image);
        holder.noteText.setText(advert.note);
        // A new listener is set on every bind and captures this advert, so a recycled holder opens
        // the advert it currently shows.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The action string is parsed once for each key. optInt gives 0 and optString
                    // gives an empty string when a key is absent, so an action without "type" is
                    // handled as type 0. Malformed JSON throws here, before the click is recorded,
                    // and lands in the catch with no navigation.
                    int type = new JSONObject(advert.action).optInt("type");
                    int version = new JSONObject(advert.action).optInt("version");
                    String url = new JSONObject(advert.action).optString("url");
                    // Recorded for every action that parses, including types that match no case
                    // and so start nothing.
                    ClickTracker.recordClick("" + advert.id);
                    switch (type) {
                        case 0:
                            // Type 0 sends url, title, cover image, id and digest. Here and for
                            // type 1 the id goes in as it is; types 2 to 4 send it as a String.
                            Intent intent1 = new Intent(context, AdInfoAction.class);
                            intent1.putExtra("url", url);
                            intent1.putExtra("title", advert.title);
                            intent1.putExtra("image", advert.cover_image);
                            intent1.putExtra("id", advert.id);
                            intent1.putExtra("digest", advert.digest);
                            context.startActivity(intent1);
                            break;
                        case 1:// 文章
                            Intent intentnews = new Intent(context, NewsDetailAction.class);
                            intentnews.putExtra("id", advert.id);
                            context.startActivity(intentnews);
                            break;
                        case 2:// 活动
                            Intent intent3 = new Intent(context, EventActivity.class);
                            // Types 2 and 3 both send cid "0" plus the id as a string; they differ
                            // only in the activity started.
                            intent3.putExtra("cid", "0");
                            intent3.putExtra("id", String.valueOf(advert.id));
                            context.startActivity(intent3);
                            break;
                        case 3:
                            Intent intent = new Intent(context, GroupBuyActivity.class);
                            intent.putExtra("cid", "0");
                            intent.putExtra("id", String.valueOf(advert.id));
                            context.startActivity(intent);
                            break;
                        case 4:// 活动
                            // version chooses the sale screen and its extra key: 1 sends "sale", 2
                            // sends "saleId", 3 sends "tid", each with the id as a string. Any
                            // other version starts nothing. For example, {"type":4,"version":2}
                            // opens SaleWebDetailActivity.
                            switch (version) {
                                case 1:
                                    Intent intentSale = new Intent();
                                    intentSale.setClass(context, SaleInfoActivity.class);
                                    intentSale.putExtra("sale", advert.id+"");
                                    context.startActivity(intentSale);
                                    break;
                                case 2:
                                    Intent intentSale1 = new Intent();
                                    intentSale1.setClass(context, SaleWebDetailActivity.class);
                                    intentSale1.putExtra("saleId", advert.id+"");
                                    context.startActivity(intentSale1);
                                    break;
                                case 3:
                                    Intent intent4 = new Intent(context, SaleDetailActivity.class);
                                    intent4.putExtra("tid",advert.id+"");
                                    context.startActivity(intent4);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
