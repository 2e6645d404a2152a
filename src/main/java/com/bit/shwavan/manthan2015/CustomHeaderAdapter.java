/*
 * Lists clubs by name, one row per club, and nests in each row a ListView of that club's events
 * built by CustomEventAdapter. The constructor copies the club names from clubNames once. getView
 * finds a row's club key by searching clubNames for the row's name, then builds a new event
 * adapter for that key. Tapping an event shows its key in a short toast.
 */
package com.bit.shwavan.manthan2015;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomHeaderAdapter extends BaseAdapter {

	private Activity activity; // variable to get activity and pass it forward
	private LayoutInflater inflater;
	ArrayList<String> clubsList;
	HashMap<String, String> eventNames, clubNames;
	HashMap<String,Integer> eventClubs;

	public CustomHeaderAdapter(Activity activity,
			HashMap<String, String> eventNames, HashMap<String, String> clubNames, HashMap<String, Integer> eventClubs) {
		this.activity = activity;
		this.eventNames = eventNames;
		this.clubNames = clubNames;
		this.eventClubs = eventClubs;

		clubsList = new ArrayList<String>();

		// Only the names are kept; the keys are looked up again from clubNames in getView.
		for (HashMap.Entry<String, String> e : clubNames.entrySet()) {
			String value = e.getValue();
			// The order follows the iteration of clubNames, which HashMap does not define.
			clubsList.add(value);
		}

	}

	@Override
	public int getCount() {
		// Same as clubsList.size(), since the list is built from clubNames once and clubNames is not
		// changed here.
		return clubNames.size();
	}

	@Override
	public String getItem(int position) {
		return clubsList.get(position);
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_row, null);
		}

		TextView header = (TextView) convertView
				.findViewById(R.id.header_text);
		TextView cid = (TextView) convertView
				.findViewById(R.id.cid);
		ListView events = (ListView)convertView
				.findViewById(R.id.events);
		header.setText(getItem(position));

		// Searches by value, and the first entry whose name equals this row's name wins, so two
		// clubs with the same name both show the first one's events. "-1" remains only if no name
		// matches.
		String ckey = "-1";
		for (HashMap.Entry<String, String> e : clubNames.entrySet()) {
			String value = e.getValue();
			if (value.equals(getItem(position)))
			{
				ckey = e.getKey();
				break;
			}
			
		}
		Log.e("CustomEvent",ckey);
		cid.setText(ckey);
		
		// A new adapter is built on every getView call, including for recycled rows, and replaces
		// the nested list's previous adapter.
		CustomEventAdapter customEventAdapter = new CustomEventAdapter(activity, ckey, eventNames, clubNames, eventClubs);
		events.setAdapter(customEventAdapter);
		events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tid = (TextView)view.findViewById(R.id.event_id);
				// Reads the event key that CustomEventAdapter wrote into the row.
				String cid = tid.getText().toString();
				Toast.makeText(activity, cid, Toast.LENGTH_SHORT).show();
			}
		});
		events.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passes the event to the list's own onTouchEvent; returning false lets normal
				// dispatch continue as well.
				v.onTouchEvent(event);	
				return false;
			}
		});
		return convertView;
	}

} // end of class
