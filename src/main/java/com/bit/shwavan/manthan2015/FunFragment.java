/*
 * Builds the Fun Events screen from three SharedPreferences stores, with one expandable section
 * per club key and a list of events inside each section. When a connection is available, tapping
 * an event starts a background task. The task fetches that event's details as JSON over HTTP,
 * fills a dialog layout with them, and shows them in an animated dialog whose Register button
 * opens registration. The fragment's cid field carries the tapped id into the task, which copies
 * it when it is constructed. Inside the task, onPreExecute binds the dialog views, parseResult
 * fills strings and hides sections during doInBackground, and onPostExecute writes the strings
 * into the views.
 */
package com.bit.shwavan.manthan2015;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no list data of its own: each view build reads the preference stores again, so changes to
 * them appear the next time the view is created.
 */
public class FunFragment extends Fragment {

    /**
     * Event id of the last tapped row; the fetch started then keeps it for its Register button.
     */
    String cid;

    /**
     * Reports one screen view per fragment instance, before any view exists; dispatchLocalHits
     * first asks the analytics library to send hits queued on the device.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
        // The cast needs the hosting Application to be a Manthan; any other Application type
        // throws ClassCastException here.
        Tracker t = ((Manthan) getActivity().getApplication()).getTracker(
                Manthan.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("FUN");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        // Uses the layout named fragment_cultural, which must provide a LinearLayout with id root
        // to hold the sections built below.
        final View rootView = inflater.inflate(R.layout.fragment_cultural, container, false);

        // Works only after MainActivity.onCreate has assigned its static title view; HomeFragment
        // hides the same view again.
        MainActivity.setFragTitle("FUN EVENTS");
        MainActivity.frag_title.setVisibility(View.VISIBLE);


        SharedPreferences eventPrefs = getActivity().getSharedPreferences("manthan_others", Context.MODE_PRIVATE);
        // The cast is unchecked, so a stored value that is not a String fails only later, when it
        // is read as one, as on the clubNames.get line below.
        HashMap<String, String> eventNames = (HashMap<String, String>) eventPrefs.getAll();

        SharedPreferences clubPrefs = getActivity().getSharedPreferences("manthan_othclubs", Context.MODE_PRIVATE);
        HashMap<String, String> clubNames = (HashMap<String, String>) clubPrefs.getAll();

        SharedPreferences clubLinkPrefs = getActivity().getSharedPreferences("manthan_othclubslink", Context.MODE_PRIVATE);
        // Declared with Integer values; this fragment only hands the map to the adapter and never
        // reads it.
        HashMap<String, Integer> eventClubs = (HashMap<String, Integer>) clubLinkPrefs.getAll();


        ExpandableLayoutListView expandableListView = (ExpandableLayoutListView) rootView.findViewById(R.id.listview);

        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);

        // Insertion position for the next section; HashMap key order is unspecified, so the
        // sections appear in no guaranteed order.
        int index = 0;

        // An empty club store adds no sections, leaving only the layout's own content.
        for (String club : clubNames.keySet()) {

            String value = clubNames.get(club);

            // Inflated with a null parent, so the layout's own root LayoutParams are dropped; that
            // is why explicit params are set below.
            ExpandableLayout expandableLayout1 = (ExpandableLayout) inflater.inflate(R.layout.explay, null);
            ImageView expandImage = (ImageView) expandableLayout1.findViewById(R.id.expimg);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASDEMI.TTF");


            TextView cidText = (TextView) expandableLayout1.findViewById(R.id.cid);
            TextView headerText = (TextView) expandableLayout1.findViewById(R.id.header_text);
            cidText.setTypeface(font);
            headerText.setTypeface(font);
            // Full width and content height, with an 8-pixel top margin between sections
            // (setMargins takes pixels, not dp).
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 8, 0, 0);
            expandableLayout1.setLayoutParams(layoutParams);
            // The club key goes into the cid view and its stored value into the header.
            cidText.setText(club);
            headerText.setText(value);

            final ListView listView = (ListView) expandableLayout1.findViewById(R.id.events);

            // Each adapter gets the full maps plus this section's key, club.
            CustomEventAdapter customEventAdapter = new CustomEventAdapter(getActivity(), club, eventNames, clubNames, eventClubs);
            listView.setAdapter(customEventAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Connectivity is checked on each tap, so a row tapped while offline only
                    // shows a toast and starts no request.
                    ConnectionStatus cs = new ConnectionStatus(getActivity());

                    if (cs.isConnectingToInternet()) {
                        // The id comes from the tapped row's event_id text, not from the adapter,
                        // so the row layout must contain that TextView.
                        TextView tid = (TextView) view.findViewById(R.id.event_id);
                        // Must be set before the task is created, because the task copies cid into
                        // eventId at construction.
                        cid = tid.getText().toString();
                        FetchEventDetails fs = new FetchEventDetails();
                        // Each tap creates a new task, so two quick taps run two fetches, each
                        // with its own loading dialog.
                        fs.execute(cid);
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection. Can't load event!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Keep the enclosing scroll container from stealing the list's touch events.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the touch for the ListView to handle itself, so
                    // scrolling and item clicks still work.
                    return false;
                }
            });


            // Indexes 0, 1, 2 and so on put each section after the previous one but ahead of any
            // children root already has; with two existing children, those two end up below every
            // section.
            root.addView(expandableLayout1, index++);

        }


        return rootView;
    }

    /**
     * Holds its state in fields shared by the three steps; as an AsyncTask, each instance can be
     * executed only once.
     */
    public class FetchEventDetails extends AsyncTask<String, Void, Void> {
        /** The id this task loads, for its Register button; a later tap changes cid. */
        String eventId = cid;
        /**
         * Bound from dialogView in onPreExecute and null before then.
         */
        TextView winnerText, runnerText, venueText, timeText, descText, rulesText, coText, teamText, feeText, desctitle, rulestitle, prizeTitle;

        String ename;
        String rulesString;
        LoadEventDialog progressDialog;
        String category;
        String venue,start, duration, day;
        String desc;
        /**
         * Both stay null when the prize section is hidden, so those already-hidden views receive
         * null text.
         */
        String w_prize, r_prize;
        String fee;
        NiftyDialogBuilder dialogBuilder;
        View dialogView;
        String team;
        String coordinators;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // ctor has already shown the dialog, which ran its onCreate and bound the message
            // view, so setMessage can follow.
            progressDialog = LoadEventDialog.ctor(getActivity());
            progressDialog.setMessage("Loading Event...");
            progressDialog.show();

            // Fetched on the UI thread here but configured only in onPostExecute.
            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; setCustomView attaches it later.
            dialogView = layoutInflater.inflate(R.layout.event_dialog, null);

            // The first face is for section titles and the fee line, the second for values.
            Typeface title = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASBD.TTF");
            Typeface text = Typeface.createFromAsset(getActivity().getAssets(), "font/Candara.ttf");

            winnerText = (TextView) dialogView.findViewById(R.id.prize_w);
            runnerText = (TextView) dialogView.findViewById(R.id.prize_r);
            venueText = (TextView) dialogView.findViewById(R.id.venue);
            timeText = (TextView) dialogView.findViewById(R.id.time);
            descText = (TextView) dialogView.findViewById(R.id.descdisp);
            rulesText = (TextView) dialogView.findViewById(R.id.rulesdisp);
            // Bound to the feetitle view, so the fee line uses the title face.
            feeText = (TextView) dialogView.findViewById(R.id.feetitle);
            desctitle = (TextView) dialogView.findViewById(R.id.desctitle);
            rulestitle = (TextView) dialogView.findViewById(R.id.rulestitle);
            coText = (TextView) dialogView.findViewById(R.id.coname);
            teamText = (TextView) dialogView.findViewById(R.id.team);

            prizeTitle = (TextView) dialogView.findViewById(R.id.prizetitle);

            winnerText.setTypeface(text);
            runnerText.setTypeface(text);
            venueText.setTypeface(text);
            timeText.setTypeface(text);
            descText.setTypeface(text);
            rulesText.setTypeface(text);
            coText.setTypeface(text);
            teamText.setTypeface(text);

            feeText.setTypeface(title);
            prizeTitle.setTypeface(title);
            desctitle.setTypeface(title);
            rulestitle.setTypeface(title);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment that has left its activity while the event loaded (the screen was turned,
            // say) has no screen to show it on, and its loading dialog went with that activity.
            if (!isAdded())
                return;
            // A failed fetch also reaches this point, so the dialog still opens, with the values
            // it never received left null.
            progressDialog.dismiss();


            winnerText.setText(w_prize);
            runnerText.setText(r_prize);
            venueText.setText(venue);
            timeText.setText(start);
            descText.setText(desc);
            rulesText.setText(rulesString);
            coText.setText(coordinators);
            feeText.setText("Registration Fee : \u20B9" + fee);
            teamText.setText(team);

            Effectstype effectstype = Effectstype.Slit;
            // The custom view replaces the message, which is set to null; touches outside are
            // ignored, leaving the Close button to dismiss the dialog.
            dialogBuilder
                    .withTitle(ename)
                    .withTitleColor("#FFFFFF")
                    .withDividerColor("#11000000")
                    .withMessage(null)
                    .withMessageColor(getResources().getColor(R.color.nliveo_white))
                    .withDialogColor(getResources().getColor(R.color.nliveo_blue_colorPrimary))
                    .withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                    .withDuration(500)
                    .withEffect(effectstype)
                    .withButton1Text("Register")
                    .withButton2Text("Close")
                    .withButtonDrawable(R.color.nliveo_blue_colorPrimary)
                    .isCancelableOnTouchOutside(false)
                    .setCustomView(dialogView, dialogView.getContext())
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The eid and ename extras are what the registration screen receives;
                            // the event dialog stays open behind it.
                            Intent i = new Intent(getActivity(), RegisterActivity.class);
                            i.putExtra("eid", eventId);
                            i.putExtra("ename", ename);
                            startActivity(i);
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();

                        }
                    })

                    .show();


        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // params[0] is appended without URL encoding, so the id must consist only of
                // characters valid in a query string.
                String url = "http://www.campus-fest.example/do/event_api.php?cactus=" + params[0];

                downloadData(url);

            } catch (Exception e) {
                // Network errors, a non-200 status and I/O failures are all only printed;
                // onPostExecute still runs, with whatever fields were set before the failure.
                e.printStackTrace();
            }

            return null;
        }

        private void downloadData(String requestUrl) throws IOException, DownloadException {
            URL url = new URL(requestUrl);

            // Sends JSON headers on a bodiless GET; only a 200 reply is read.
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            // getResponseCode performs the request; any status other than 200 ends in
            // DownloadException.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String response = convertInputStreamToString(inputStream);

                parseResult(response);


            } else {
                throw new DownloadException("Failed to fetch data!!");
            }


        }


        /**
         * readLine strips the line breaks, so the body comes back joined on one line; JSON does
         * not depend on line breaks between tokens.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "", line = "";

            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }

            if (null != inputStream)
                inputStream.close();

            return result;
        }

        /**
         * Expects a JSON array of event objects, and every element overwrites the same fields, so
         * only the last element is shown; an empty array leaves all fields null.
         */
        private void parseResult(String result) {
            JSONObject event;
            JSONArray winner, runner;
            String name, no;

            try {
                // A missing key or wrong type throws JSONException and stops parsing there, but
                // fields already set keep their values.
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    event = jsonArray.getJSONObject(i);
                    ename = event.getString("event_name");


                    day =event.getString("event_day");
                    // Example: event_day 2 and start 10:00 give "Day: 2\nStart Time: 10:00".
                    start = "Day: " + day + "\nStart Time: " + event.getString("start");
                    duration = event.getString("duration");



                    venue = "Venue : " + event.getString("venue");
                    JSONArray descArray = event.getJSONArray("description");
                    // Only the first description entry is used.
                    desc = descArray.getString(0);

                    JSONArray rules = event.getJSONArray("Rules");
                    rulesString = "";
                    // A Rules array with exactly one entry hides the rules title and text; any
                    // other length, zero included, keeps them visible and builds one line per
                    // entry.
                    if (rules.length() == 1) {
                        rulestitle.setVisibility(View.GONE);
                        rulesText.setVisibility(View.GONE);

                    } else {
                        for (int j = 0; j < rules.length(); j++) {
                            JSONArray rule = rules.getJSONArray(j);
                            // Each rule is a pair; for example ["1 ", " No cheating"] becomes "1.
                            // No cheating" followed by a newline.
                            rulesString += rule.getString(0).trim() + ". " + rule.getString(1).trim() + "\n";

                        }
                    }

                    // Only the first coordinator of the first group is shown, with the name and
                    // the number on separate lines.
                    JSONArray coordArray = event.getJSONArray("Cordinators");
                    JSONArray coordGroup = coordArray.getJSONArray(0);
                    JSONArray coordinator = coordGroup.getJSONArray(0);
                    name = coordinator.getString(0);
                    no = coordinator.getString(1);
                    coordinators = "Cordinator:\n" + name + "\n" + no;


                    // The first prize group holds two pairs, winner then runner-up, and only index
                    // 1 of each pair is read.
                    JSONArray prizes = event.getJSONArray("Prize");
                    JSONArray prize = prizes.getJSONArray(0);
                    winner = prize.getJSONArray(0);
                    runner = prize.getJSONArray(1);

                    // If either amount trims to "0", all three prize views are hidden, even when
                    // the other amount is non-zero.
                    if (winner.getString(1).trim().equals("0") || runner.getString(1).trim().equals("0")) {
                        runnerText.setVisibility(View.GONE);
                        winnerText.setVisibility(View.GONE);
                        prizeTitle.setVisibility(View.GONE);
                    }

                    else {
                        // Amounts are shown untrimmed, as received.
                        w_prize = "Winner : \u20B9 " + winner.getString(1);
                    r_prize = "Runner : \u20B9 " + runner.getString(1);
                    }



                    // The first participation group holds an info pair and a fee pair, and the fee
                    // is the second entry of the fee pair.
                    JSONArray participationArray = event.getJSONArray("Participation");
                    JSONArray participationGroup = participationArray.getJSONArray(0);
                    JSONArray participationInfo = participationGroup.getJSONArray(0);
                    JSONArray feeArray = participationGroup.getJSONArray(1);
                    fee = feeArray.getString(1);

                    // A trimmed "0" in the info pair's second entry gives "No Team"; otherwise
                    // ["A", "4"] gives "Team: \n4 A".
                    if (participationInfo.getString(1).trim().equals("0"))
                        team = "Team: \nNo Team";
                    else
                        team = "Team: \n" +participationInfo.getString(1) + " " + participationInfo.getString(0);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }
}
