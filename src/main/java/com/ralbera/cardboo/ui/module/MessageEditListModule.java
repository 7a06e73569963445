/*
 * Creates a full-size ListView of MessageModel entries driven by a MessageEditListAdapter,
 * separated by one-pixel dividers, and refreshes its data later on. The module is a lazily built
 * shared instance. updateCardList relies on the list having been made by create, because it reads
 * the adapter back off the list.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralbera.cardboo.database.model.MessageModel;
import com.ralbera.cardboo.ui.adapter.MessageEditListAdapter;
import com.ralbera.cardboo.ui.callback.ListCallback;

import java.util.List;

public class MessageEditListModule {
	private static MessageEditListModule mInstance = null;

	private final int mLine_color = 0xFFD4D4D4;

	private MessageEditListModule() {
	}

	/**
	 * A null context gives back null; any other context gives a list matching its parent in both
	 * directions, with the adapter attached and fast scrolling enabled.
	 */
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

		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setDivider(new ColorDrawable(mLine_color));
		listView.setDividerHeight(1);

		MessageEditListAdapter adapter = createAdapter(context, messageList,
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
			// Assumes create made this list; a list with a different adapter type fails this cast
			// with ClassCastException.
			MessageEditListAdapter adapter = (MessageEditListAdapter) listView
					.getAdapter();
			if (adapter != null) {
				adapter.updateCardList(messageList);
				// Setting the updated adapter again makes the list lay out its rows anew from the
				// new messages.
				listView.setAdapter(adapter);
			}
		}
	}

	private MessageEditListAdapter createAdapter(Context context,
			List<MessageModel> messageList, ListCallback callback) {
		return new MessageEditListAdapter(context, messageList, callback);
	}

	/**
	 * Creates the instance on first use and returns the same one on every later call.
	 */
	public static MessageEditListModule getInstance() {
		if (mInstance == null) {
			mInstance = new MessageEditListModule();
		}
		return mInstance;
	}

}
