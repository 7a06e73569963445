/*
 * Creates a ListView of MessageModel entries backed by a MessageListAdapter, with one-pixel
 * dividers, and updates its data in place later. A single lazily built instance serves all
 * callers. updateCardList reads the adapter back from a list that create produced.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.adapter.MessageListAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class MessageListModule {
	private static MessageListModule mInstance = null;

	private final int mLine_color = 0xFFD4D4D4;

	private MessageListModule() {
	}

	public ListView create(Context context, List<MessageModel> messageList,
			ListCallback callback) {
		ListView listView = null;

		if (context == null) {
			return listView;
		}

		listView = new ListView(context);
		if (listView == null) {
			return null;
		}

		// No layout params are set here, so the list's size comes from the parent that the caller
		// adds it to.
		listView.setDivider(new ColorDrawable(mLine_color));
		listView.setDividerHeight(1);

		MessageListAdapter adapter = createAdapter(context, messageList,
				callback);
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setFastScrollEnabled(true);
			listView.setCacheColorHint(0); // 设置默认背景色为透明色 滚动的时候不会出现黑色背影
		}

		return listView;
	}

	public void updateCardList(ListView listView, List<MessageModel> messageList) {
		if (listView != null) {
			// Works only on a list built by create; any other adapter type throws
			// ClassCastException on this cast.
			MessageListAdapter adapter = (MessageListAdapter) listView
					.getAdapter();
			if (adapter != null) {
				adapter.updateCardList(messageList);
				// Setting the same adapter again makes the list redraw its rows from the new
				// message list.
				listView.setAdapter(adapter);
			}
		}
	}

	private MessageListAdapter createAdapter(Context context,
			List<MessageModel> messageList, ListCallback callback) {
		return new MessageListAdapter(context, messageList, callback);
	}

	/**
	 * The instance is made on the first call and reused after that.
	 */
	public static MessageListModule getInstance() {
		if (mInstance == null) {
			mInstance = new MessageListModule();
		}
		return mInstance;
	}
}
