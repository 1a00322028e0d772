/*
 * Lists MyManagerBean entries with avatar, name, the manager_mess_name text and the manager_chexi
 * text, and gives each row two actions. One action opens the phone dialer prefilled with the
 * manager's number. The other starts a RongIM private chat with the manager and then calls
 * LoginRequest.updateServiceNum with the same uid. Rows are recycled through a ViewHolder stored
 * in the view's tag, and both click listeners are replaced on every bind so they refer to the bean
 * at the current position.
 */
package com.norvitix.mypage.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.R;
import com.norvitix.api.LoginRequest;
import com.norvitix.entity.MyManagerBean;
import com.norvitix.util.image.ImageDisplayUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class MyManagerAdapter extends BaseAdapter{
    private Context context;
    /**
     * The constructor overwrites this empty list with the caller's list, which the adapter then
     * reads directly.
     */
    private List<MyManagerBean> managers=new ArrayList<MyManagerBean>();



    public MyManagerAdapter(Context context, List<MyManagerBean> managers) {
        this.context = context;
        this.managers = managers;
    }

    @Override
    public int getCount() {
        return managers.size();
    }

    @Override
    public Object getItem(int position) {
        return getManager(position);
    }

    /**
     * Typed lookup behind getItem and getView; the position must lie inside the list, as List.get
     * requires.
     */
    public MyManagerBean getManager(int position){
        return managers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.my_manager_item,null);
            holder = new ViewHolder();

            holder.head = (ImageView) convertView.findViewById(R.id.iv_manager_head);
            holder.name = (TextView) convertView.findViewById(R.id.tv_manager_name);
            holder.address = (TextView) convertView.findViewById(R.id.tv_manager_address);
            holder.tokenLayout = (LinearLayout) convertView.findViewById(R.id.ll_token);
            holder.callLayout = (LinearLayout) convertView.findViewById(R.id.ll_call);
            holder.carName = (TextView) convertView.findViewById(R.id.tv_manager_car_name);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous listeners below can capture this row's bean.
        final MyManagerBean manager = getManager(position);
        holder.name.setText(manager.manager_name);
        holder.address.setText(manager.manager_mess_name);
        ImageDisplayUtils.displayAvatar(holder.head,manager.manager_head);
        holder.carName.setText(manager.manager_chexi);

        // A new listener is set on each bind, replacing the one left by an earlier use of a
        // recycled row, so the dialer gets this row's number.
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                intent.setData(Uri.parse("tel:" + manager.manager_phone));
                context.startActivity(intent);
            }
        });
        holder.tokenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If RongIM.getInstance() returns null, the tap does nothing: no chat opens and
                // updateServiceNum is not sent.
                if(RongIM.getInstance() != null){

                    RongIM.getInstance().startPrivateChat(context, manager.manager_uid, manager.manager_name);
                    // Runs after the chat has been started, with the same uid that identified the
                    // chat partner.
                    LoginRequest.newInstance().updateServiceNum(manager.manager_uid);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        ImageView head;
        TextView name;
        TextView address;
        LinearLayout tokenLayout;
        LinearLayout callLayout;
        TextView carName;
    }
}
