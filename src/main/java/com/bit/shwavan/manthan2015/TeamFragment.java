/*
 * Shows a screen of four link buttons and six name and role labels. On creation the fragment
 * reports a TEAM screen view to Google Analytics. Its view then wires each image button to open
 * one fixed web address through an ACTION_VIEW intent, and sets a single asset font on the labels.
 * Finally it writes the title text held statically by MainActivity and hides that title view.
 */
package com.bit.shwavan.manthan2015;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TeamFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks Google Analytics to send any hits already stored on the device before this screen's
        // own view hit is recorded.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
        // The application object is cast to Manthan, so this fragment only works under an
        // application of that class; any other class makes the cast throw.
        Tracker t = ((Manthan)getActivity().getApplication()).getTracker(Manthan.TrackerName.APP_TRACKER);
        t.setScreenName("TEAM");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_team, container, false);
        // Each lookup assumes fragment_team holds the id; a missing id yields null, and the
        // setOnClickListener call on it would then throw.
        ImageButton gangew = (ImageButton)rootView.findViewById(R.id.gangeweb);
        ImageButton gangefb = (ImageButton)rootView.findViewById(R.id.gangeprof);
        ImageButton tatfb = (ImageButton)rootView.findViewById(R.id.tatprof);
        ImageButton neelfb = (ImageButton)rootView.findViewById(R.id.neelprof);
        gangew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://dev-alpha.example/");
                // ACTION_VIEW with a web address lets the system choose a browser or other
                // handler; startActivity throws ActivityNotFoundException if no app can take it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        gangefb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri=Uri.parse("https://www.facebook.com/dev.alpha");
                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });
        tatfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri=Uri.parse("https://www.facebook.com/dev.beta");
                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });
        neelfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri=Uri.parse("https://www.facebook.com/dev.gamma");
                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });
        TextView gangename = (TextView)rootView.findViewById(R.id.gangename);
        TextView gangerole = (TextView)rootView.findViewById(R.id.gangerole);
        TextView tatname = (TextView)rootView.findViewById(R.id.tatname);
        TextView tatrole = (TextView)rootView.findViewById(R.id.tatrole);
        TextView neelname = (TextView)rootView.findViewById(R.id.neelname);
        TextView neelrole = (TextView)rootView.findViewById(R.id.neelrole);
        // The font is loaded once from the app's assets and shared by all six labels.
        Typeface head = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASMD.TTF");
        gangename.setTypeface(head);
        gangerole.setTypeface(head);
        tatname.setTypeface(head);
        tatrole.setTypeface(head);
        neelname.setTypeface(head);
        neelrole.setTypeface(head);
        MainActivity.setFragTitle("DEVELOPERS");
        // frag_title is a static view shared by every fragment shown in MainActivity, so each
        // screen sets its visibility itself; this one hides it right after setting the text, and
        // TechnicalFragment makes it visible again.
        MainActivity.frag_title.setVisibility(View.GONE);
        return rootView;
    }

}
