/*
 * Shows the home screen: it inflates its layout, puts a custom typeface on the description text,
 * hides MainActivity's shared title view, and reports a HOME screen view to Google Analytics.
 */
package com.bit.shwavan.manthan2015;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HomeFragment extends Fragment {
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        Typeface head = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASMD.TTF");

        TextView desc = (TextView) rootView.findViewById(R.id.mandesc);
        desc.setTypeface(head);
        // The other screens set this shared static title; MainActivity.onCreate assigns it before
        // adding this fragment.
        MainActivity.frag_title.setVisibility(View.GONE);


        // Sent on every view creation, so each return to this screen counts as a new view.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
        Tracker t = ((Manthan) getActivity().getApplication()).getTracker(
                Manthan.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("HOME");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


        return rootView;


    }

}
