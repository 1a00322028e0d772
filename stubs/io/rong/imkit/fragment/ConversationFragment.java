package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/**
 * Stand-in for the Rong IM SDK's conversation screen (its servers can't be had here): the message
 * list with an input row under it. "发送" sends the typed text; where the conversation type has
 * the location extension, "位置" asks the app's RongIM.LocationProvider for a place and sends it.
 * Sent messages are kept by RongIM (in memory) and shown at once. The text box and buttons have
 * the stand-in's ids rc_edit_text, rc_send and rc_location.
 */
public class ConversationFragment extends MessageListFragment {
    private Button locationButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Context c = inflater.getContext();
        LinearLayout input = new LinearLayout(c);
        final EditText text = new EditText(c);
        text.setId(R.id.rc_edit_text);
        input.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        locationButton = new Button(c);
        locationButton.setId(R.id.rc_location);
        locationButton.setText("位置");
        locationButton.setOnClickListener(v -> {
            RongIM.LocationProvider provider = RongIM.getLocationProvider();
            if (provider != null) provider.onStartLocation(getActivity(), this::send);
        });
        input.addView(locationButton);
        Button send = new Button(c);
        send.setId(R.id.rc_send);
        send.setText("发送");
        send.setOnClickListener(v -> {
            if (text.getText().toString().trim().length() == 0) return;
            send(TextMessage.obtain(text.getText().toString()));
            text.setText("");
        });
        input.addView(send);
        root.addView(input);
        refresh();
        return root;
    }

    @Override
    protected void refresh() {
        super.refresh();
        if (locationButton != null) {
            boolean offered = RongIM.getInstance() != null && conversationType != null && RongIM.getInstance().hasLocationInput(conversationType);
            locationButton.setVisibility(offered ? View.VISIBLE : View.GONE);
        }
    }

    private void send(MessageContent content) {
        if (conversationType == null || RongIM.getInstance() == null) return;
        RongIM.getInstance().sendMessage(conversationType, targetId, content);
        refresh();
    }
}
