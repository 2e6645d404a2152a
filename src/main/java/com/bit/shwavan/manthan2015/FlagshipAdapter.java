/*
 * Lists every entry of the given event map as a row with white text. Keys and names are kept in
 * parallel lists built once in the constructor, in HashMap iteration order. Each row stores the
 * event key in its event_id view and the name in event_name, and its background colour cycles by
 * position.
 */
package com.bit.shwavan.manthan2015;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FlagshipAdapter extends BaseAdapter {

	Activity activity; // variable to get activity and pass it forward
	private final HashMap<String, String> map;
	private LayoutInflater inflater;
	ArrayList<String> ekeylist = new ArrayList<String>();
	ArrayList<String> eventlist = new ArrayList<String>();

	/**
	 * The map is read only here; later changes to it do not reach the lists that getCount and
	 * getView use.
	 */
	public FlagshipAdapter(Activity activity, HashMap<String, String> eventMap) {
		this.activity = activity;
		this.map = eventMap;

		for (HashMap.Entry<String, String> e : map.entrySet()) {
			String value = e.getValue();
			String ekey = e.getKey();
			ekeylist.add(ekey);
			eventlist.add(value);
		}
		Log.e("FlagshipAdapter", ekeylist.toString());
		Log.e("FlagshipAdapter", eventlist.toString());

	}

	@Override
	public int getCount() {
		return ekeylist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the event key, not the name.
		return ekeylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Recycled rows are rebound too, because the block below runs on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flagship_layout, null);
		}
		{
			Typeface font = Typeface.createFromAsset(activity.getAssets(),
					"font/ERASMD.TTF");
			TextView ename = (TextView) convertView
					.findViewById(R.id.event_name);
			ename.setTypeface(font);
			TextView eid = (TextView) convertView.findViewById(R.id.event_id);
			eid.setText(ekeylist.get(position));
			ename.setText(eventlist.get(position));
			ename.setTextColor(activity.getResources().getColor(
					R.color.nliveo_white));

			// cycle the row background through four colours
			switch (position % 4) {
			case 0:
				convertView
						.setBackgroundResource(R.color.nliveo_blue_colorPrimaryDark);
				break;
			case 1:
				convertView
						.setBackgroundResource(R.color.nliveo_green_colorPrimaryDark);
				break;
			case 2:
				convertView
						.setBackgroundResource(R.color.nliveo_red_colorPrimaryDark);
				break;
			case 3:
				convertView
						.setBackgroundResource(R.color.nliveo_orange_colorPrimaryDark);
				break;
			}
		}

		return convertView;
	}

} // end of class
