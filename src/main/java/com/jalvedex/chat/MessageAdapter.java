/*
 * Feeds chat lines to an Android list view. Each message is stored with a type: 0 for system
 * messages, or the caller's type plus one. Every row is a new TextView whose size, colour and
 * alpha come from the public style fields. The item count is cached until notifyDataSetChanged
 * resets it, so callers must notify after adding messages or the list keeps its old size.
 */
package com.jalvedex.chat;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvedex.game.CanvasActivity;

import java.util.Vector;

public final class MessageAdapter extends BaseAdapter {
	private Vector<DeviceUtils> messages = new Vector<DeviceUtils>();	
	private CanvasActivity activity;
	public int defaultColor = 0xffffff, alphaPercent = 100, textSize = 14;
	public Vector<Integer> messageColors = new Vector<Integer>();
	private int count = -1;
	
	public MessageAdapter(CanvasActivity activity) {
		this.activity = activity;
	}

	public final void addMessage(int messageType, String message) {
		messages.add(new DeviceUtils(this, messageType + 1, message));
	}
	
	public final void addSystemMessage(String message) {
		messages.add(new DeviceUtils(this, 0, message));
	}
	
	@Override
	public final int getCount() {		
		if (count != -1) return count;
		count = messages.size();
		return count;
	}

	@Override
	public final Object getItem(int position) {		
		return null;
	}

	@Override
	public final long getItemId(int position) {		
		return position;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {		
		DeviceUtils message = messages.elementAt(index);
		TextView tv = new TextView(activity);
		tv.setTextSize(textSize);
		tv.setText(message.text);
		// System messages use defaultColor, and others cycle through messageColors by type. For
		// example, chat type 3 is stored as 4, so with two colours it picks index (4 - 1) % 2 = 1.
		// messageColors must hold at least one colour before any non-system message is shown.
		int color = message.type == 0 ? message.styleConfig.defaultColor : 
			message.styleConfig.messageColors.elementAt((message.type - 1) % message.styleConfig.messageColors.size());
		// alphaPercent is scaled to 0–255 and put in the top byte, so 100 gives 255 and 50 gives
		// 127. The colour values are expected to have no alpha bits of their own.
		tv.setTextColor((message.styleConfig.alphaPercent * 255 / 100) << 24 | color);
		tv.setBackgroundColor(Color.TRANSPARENT);
		return tv;		
	}

	@Override
	public final void notifyDataSetChanged() {
		count = -1;
		super.notifyDataSetChanged();
	}
	
}
