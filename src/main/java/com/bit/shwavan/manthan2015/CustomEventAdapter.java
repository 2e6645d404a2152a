/*
 * Backs one club's event list. The constructor keeps the event keys whose linked club number
 * equals the given club key, in HashMap iteration order, and builds a parallel list of their
 * names, so index n in both lists is the same event. getView writes the key into a row's event_id
 * view, which click handlers read back, and the name into event_name.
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

/**
 * Lists the events of one club: the keys in eventClubs whose club value equals ckey, with names
 * taken from eventNames.
 */
public class CustomEventAdapter extends BaseAdapter {

	private final Activity activity; // variable to get activity and pass it forward
	private final HashMap<String, String> eventNames, clubNames;
	private final HashMap<String,Integer> eventClubs;
	private LayoutInflater inflater;
	ArrayList<String> ekeylist = new ArrayList<String>();
	ArrayList<String> eventlist = new ArrayList<String>();
	public CustomEventAdapter(Activity activity, String ckey,
			HashMap<String, String> eventNames, HashMap<String, String> clubNames,
			HashMap<String, Integer> eventClubs) {
		this.activity = activity;
		this.eventNames = eventNames;
		this.clubNames = clubNames;
		this.eventClubs = eventClubs;
		for (HashMap.Entry<String, Integer> e : eventClubs.entrySet()) {
			Integer value = e.getValue();
			// ckey must parse as an int or Integer.parseInt throws; e.g. ckey "2" keeps every
			// event linked to 2, and a club with no linked events gives an empty list.
			if (value.equals(Integer.parseInt(ckey)))
			{
				String ekey = e.getKey();
				ekeylist.add(ekey);
			}
			
		}
		Log.e("CustomEvent",ekeylist.toString());
		for(int i = 0 ; i< ekeylist.size() ; i++)
		{
			String name = eventNames.get(ekeylist.get(i));
			// An event key missing from eventNames adds null, which shows as an empty name.
			eventlist.add(name);
		}
		
		Log.e("CustomEvent",eventlist.toString());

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

		// The inflater is fetched on first use and reused after that.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Recycled rows are rebound too, because the block after this if runs on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_event_row, null);
		} 
			{
			Typeface font = Typeface.createFromAsset(activity.getAssets(),
					"font/ERASMD.TTF");
			TextView ename = (TextView) convertView
					.findViewById(R.id.event_name);
			ename.setTypeface(font);
			TextView eid = (TextView) convertView
					.findViewById(R.id.event_id);
			eid.setText(ekeylist.get(position));
			ename.setText(eventlist.get(position));	
		}
		return convertView;
	}
}
