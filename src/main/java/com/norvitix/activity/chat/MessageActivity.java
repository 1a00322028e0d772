package com.norvitix.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;

import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public class MessageActivity extends BaseFragmentActivity {

	private String targetId;/* 目标 Id */

	private Conversation.ConversationType conversationType;/* 会话类型 */

	private String targetIds;/* 联系人ID */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		// onCreate only parses the intent; the fragment URI is set only from onNewIntent.
		if (parseIntent(this.getIntent()))
			return;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!parseIntent(intent)) {
			MessageListFragment fragment = (MessageListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.messagefragment);
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("messagefragment")
					.appendPath(conversationType.getName().toLowerCase())
					.appendQueryParameter("targetId", targetId).build();
			fragment.setUri(uri);
		}
	}

	private boolean parseIntent(Intent intent) {
		boolean noData = false;
		// Without an intent or data URI, the fields keep their previous values.
		if (intent != null && intent.getData() != null) {
			targetId = intent.getData().getQueryParameter("targetId");
			conversationType = Conversation.ConversationType.valueOf(intent
					.getData().getLastPathSegment()
					.toUpperCase(Locale.US));
			initActionBar(intent.getData().getQueryParameter("title"));
			targetIds = intent.getData().getQueryParameter("targetIds");
		} else {
			noData = true;
		}
		return noData;
	}
}
