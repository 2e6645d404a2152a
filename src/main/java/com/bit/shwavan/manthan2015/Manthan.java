package com.bit.shwavan.manthan2015;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The application: fills the event preference files from the shipped event lists at each start,
 * and hands out the Google Analytics trackers the screens report to.
 */
public class Manthan extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The event screens read their clubs and events from these preference files; the asset
        // maps each file's name to its entries. Integer values are the event-to-club links.
        try {
            Scanner scanner = new Scanner(getAssets().open("event_lists.json"), "UTF-8");
            // The pattern \A matches only at the start of input, so next() returns the whole asset
            // as one token.
            JSONObject files = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject entries = files.getJSONObject(name);
                // Each file is cleared before it is filled, so a key dropped from the asset does
                // not linger from an earlier start.
                SharedPreferences.Editor editor = getSharedPreferences(name, MODE_PRIVATE).edit().clear();
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = entries.get(key);
                    // org.json gives Integer for whole numbers that fit an int, and only those are
                    // stored as ints. Longs, decimals, booleans and nested values are all stored
                    // as their string form.
                    if (value instanceof Integer)
                        editor.putInt(key, (Integer) value);
                    else
                        editor.putString(key, value.toString());
                }
                // apply() writes to disk in the background, but reads in this process see the new
                // values at once.
                editor.apply();
            }
        } catch (IOException | JSONException e) {
            // A missing or malformed asset is only logged. Files applied before the failure keep
            // their new values, and the rest keep what they held.
            e.printStackTrace();
        }
    }

    /**
     * Makes the tracker on its first request and hands the same one back after.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        // Being synchronized keeps two threads from each making a tracker for the same name.
        if (!trackers.containsKey(trackerId))
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        return trackers.get(trackerId);
    }
}
