/*
 * Feeds a list view one row per channel map, each built afresh on every call without reusing
 * convertView: an optional icon followed by the map's title, with the position serving as item id.
 */
package com.mellario.free.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The channel list's adapter: the icon and title of each channel.
 */
final class ChannelAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Map<String, Object>> channels;

	ChannelAdapter(Activity activity, List<Map<String, Object>> channels) {
		this.activity = activity;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> channel = channels.get(position);
		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(16, 16, 16, 16);
		// The image packed with the plugin under img + ".jpg" is tried first; only when that is
		// absent is the bare img name read from the download cache.
		String img = (String) channel.get("img");
		Bitmap icon = FileUtil.loadImage(activity, img + ".jpg", false);
		if (icon == null) {
			icon = FileUtil.loadImage(activity, img, true);
		}
		// With neither image present the row holds only the title, so a later getView after the
		// download adds the icon in front of it.
		if (icon != null) {
			ImageView image = new ImageView(activity);
			image.setImageBitmap(icon);
			row.addView(image);
		}
		TextView title = new TextView(activity);
		title.setText((String) channel.get("title"));
		title.setPadding(16, 0, 0, 0);
		row.addView(title);
		return row;
	}
}
