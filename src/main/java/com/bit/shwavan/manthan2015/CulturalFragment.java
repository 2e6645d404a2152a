/*
 * Shows the cultural events screen. onCreate reports a screen view to Google Analytics.
 * onCreateView reads three SharedPreferences maps (event key to name, club key to name, event key
 * to club key) and builds one expandable block per club, each with a ListView filled by
 * CustomEventAdapter. When a connection is found, tapping an event stores its key in cid and
 * starts FetchEventDetails, which shows a loading dialog, downloads and parses the event's JSON in
 * the background, then opens a dialog whose Register button starts RegisterActivity for that
 * event. The task's string fields carry data from the background step to onPostExecute, which
 * AsyncTask runs only after doInBackground returns.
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CulturalFragment extends Fragment {
    /**
     * Written on each event click; the fetch started then keeps it for its Register button.
     */
    String cid;     // stores the ekey of the event that was clicked


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends hits already stored on the device before the new screen view is queued.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits(); //sends usage data to Google Analytics
        // The cast needs the activity's Application to be Manthan, or a ClassCastException ends
        // onCreate.
        Tracker t = ((Manthan) getActivity().getApplication()).getTracker(Manthan.TrackerName.APP_TRACKER); //for reporting Screen name and event name to Google Analytics.
        // The screen name is set on the tracker before the view hit is built, so the hit is
        // recorded under CULTURAL.
        t.setScreenName("CULTURAL"); // current screen name
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Builds the whole club list each time the view is created, so returning to the fragment
     * rereads the preferences and shows what is stored then.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_cultural, container, false);

        // Uses title views held statically by MainActivity, so MainActivity must have set them up
        // before this fragment is shown.
        MainActivity.setFragTitle("CULTURAL EVENTS"); //sets the fragment title of CulturalFragment
        MainActivity.frag_title.setVisibility(View.VISIBLE);

        SharedPreferences eventPrefs = getActivity().getSharedPreferences("manthan_cultural", Context.MODE_PRIVATE);
        // getAll() returns every entry in the file; the cast only matches if every value in
        // manthan_cultural was stored as a string.
        HashMap<String, String> eventNames = (HashMap<String, String>) eventPrefs.getAll();              // Hashmap - contains (ekey -- event names)

        SharedPreferences clubPrefs = getActivity().getSharedPreferences("manthan_cultclubs", Context.MODE_PRIVATE);
        HashMap<String, String> clubNames = (HashMap<String, String>) clubPrefs.getAll();              // Hashmap - contains (ckey -- club names)

        SharedPreferences clubLinkPrefs = getActivity().getSharedPreferences("manthan_cultclubslink", Context.MODE_PRIVATE);
        // Club links are read as Integer values, and CustomEventAdapter compares them with the
        // club key parsed as an int; e.g. an event stored with 3 appears under the club whose key
        // is "3".
        HashMap<String, Integer> eventClubs = (HashMap<String, Integer>) clubLinkPrefs.getAll();            // Hashmap - contains (ekey -- ckey)

        ExpandableLayoutListView expandableListView = (ExpandableLayoutListView) rootView.findViewById(R.id.listview);
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);
        // i counts clubs and is also the index each block is inserted at in root, so the blocks
        // follow the map's iteration order, which HashMap does not define.
        int i = 0;

// Iterator to access the entire hashMap. e stores the entire node of the hashMap (Both the key and value pairs)
        for (Iterator<Map.Entry<String, String>> iterator1 = clubNames.entrySet().iterator(); iterator1.hasNext(); i++) {
            Map.Entry<String, String> e = iterator1.next();
            // Same as e.getValue(); looking the key up again returns the same club name.
            String value = clubNames.get(e.getKey());                      //value stores value from (ckey -- clubnames)
            // Inflated with no parent, so its layout params are set by hand below.
            ExpandableLayout expandableLayout1 = (ExpandableLayout) inflater.inflate(R.layout.explay, null);

                ImageView expandImage = (ImageView) expandableLayout1.findViewById(R.id.expimg);

            String club = e.getKey();
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASDEMI.TTF");
            TextView cidText = (TextView) expandableLayout1.findViewById(R.id.cid);
            TextView headerText = (TextView) expandableLayout1.findViewById(R.id.header_text);
            cidText.setTypeface(font);
            headerText.setTypeface(font);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, wrapped height, with an 8-pixel top margin between each club block and
            // the one above it.
            layoutParams.setMargins(0, 8, 0, 0);

            expandableLayout1.setLayoutParams(layoutParams);
            // The club key goes into the cid view and the club name into the header.
            cidText.setText(club);
            headerText.setText(value);

            ListView listView = (ListView) expandableLayout1.findViewById(R.id.events);
            // Each club gets its own adapter, which filters eventClubs down to the events whose
            // club value matches this club key.
            CustomEventAdapter customEventAdapter = new CustomEventAdapter(getActivity(), club, eventNames, clubNames, eventClubs);
            listView.setAdapter(customEventAdapter);

            /**
             * Member of ListView - Displays the event names. Data is passed from CustomEventAdapter.
             * Clicking an event loads its details from the server.
             ***/

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no connection the tap only shows a toast, so no task is started
                    // offline.
                    ConnectionStatus cs = new ConnectionStatus(getActivity());
                    if (cs.isConnectingToInternet()) {

                        // when internet is connected...
                        TextView tid = (TextView) view.findViewById(R.id.event_id);
                        // Must be set before the task is constructed, because the task's eventId
                        // field copies cid in its initializer.
                        cid = tid.getText().toString();
                        // Each tap starts its own task; nothing here cancels one that is already
                        // running.
                        new FetchEventDetails().execute(cid);

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection. Can't load event!", Toast.LENGTH_LONG).show(); //Toast is a notification making it very much like an alert dialog.
                    }
                }
            });

            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false leaves the event unconsumed, so the ListView still scrolls
                    // and handles clicks as usual.
                    return false;
                }
            });
            root.addView(expandableLayout1, i);
        }
        return rootView;
    }

    /**
     * Async task query to fetch event details
     * @param - cid - ekey to be passed in the url to get a query from the live server and extract details of the clicked event.
     */

    public class FetchEventDetails extends AsyncTask<String, Void, Void> {
        /** The id this task loads, for its Register button; a later tap changes cid. */
        String eventId = cid;

        /**
         * Display strings set by parseResult on the background thread and read by onPostExecute; a
         * field not reached before a parse error keeps its initial null.
         */
        String ename, day, duration, venue, start, desc, rulesString, coordinators, team, w_prize, r_prize, category, fee;
        /**
         * Views of the dialog body, bound in onPreExecute so parseResult can hide sections before
         * the dialog is shown.
         */
        TextView feeText, coText, rulesText, teamText, prizeTitle, desctitle, rulestitle, winnerText, runnerText, venueText, timeText, descText;
        LoadEventDialog progressDialog;
        NiftyDialogBuilder dialogBuilder;
        View v;

        /**
         * Event dialog box opened when Loading the event details
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loading dialog is up and every
            // view below is bound before parsing can reach it.
            progressDialog = LoadEventDialog.ctor(getActivity());
            progressDialog.setMessage("Loading Event...");
            progressDialog.show();
            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; this view becomes the event dialog's custom body in
            // onPostExecute.
            v = layoutInflater.inflate(R.layout.event_dialog, null);
            // The bold face is for section titles and the fee line, the other is for body values.
            Typeface title = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASBD.TTF");
            Typeface text = Typeface.createFromAsset(getActivity().getAssets(), "font/Candara.ttf");

            winnerText = (TextView) v.findViewById(R.id.prize_w);
            runnerText = (TextView) v.findViewById(R.id.prize_r);
            venueText = (TextView) v.findViewById(R.id.venue);
            timeText = (TextView) v.findViewById(R.id.time);
            descText = (TextView) v.findViewById(R.id.descdisp);
            rulesText = (TextView) v.findViewById(R.id.rulesdisp);
            feeText = (TextView) v.findViewById(R.id.feetitle);
            desctitle = (TextView) v.findViewById(R.id.desctitle);
            rulestitle = (TextView) v.findViewById(R.id.rulestitle);
            coText = (TextView) v.findViewById(R.id.coname);
            teamText = (TextView) v.findViewById(R.id.team);
            prizeTitle = (TextView) v.findViewById(R.id.prizetitle);

            winnerText.setTypeface(text);
            runnerText.setTypeface(text);
            venueText.setTypeface(text);
            timeText.setTypeface(text);
            descText.setTypeface(text);
            rulesText.setTypeface(text);
            coText.setTypeface(text);
            teamText.setTypeface(text);
            // The fee line uses the title face, unlike the other values.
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
            // Closes the loading dialog before the event dialog opens.
            progressDialog.dismiss();

            // A field left null, such as w_prize when the prize section was hidden, gives an empty
            // TextView.
            winnerText.setText(w_prize);
            runnerText.setText(r_prize);
            venueText.setText(venue);
            timeText.setText(start);
            descText.setText(desc);
            rulesText.setText(rulesString);
            coText.setText(coordinators);
            feeText.setText("Registration Fee : \u20B9" + fee);
            teamText.setText(team);

            Effectstype effectstype = Effectstype.Newspager;

            // Chains the dialog settings and shows it. isCancelableOnTouchOutside(false) keeps a
            // tap outside the dialog from closing it.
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
                    .setCustomView(v, v.getContext())
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // RegisterActivity receives the event key as "eid" and its display
                            // name as "ename".
                            Intent i = new Intent(getActivity(), RegisterActivity.class);
                            i.putExtra("eid", eventId);
                            i.putExtra("ename", ename);
                            startActivity(i); // redirects user to Register Activity
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close dismisses only the event dialog; the fragment's list is left
                            // as it was.
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Any exception, including the one thrown for a status other than 200, is only
            // printed. doInBackground still returns, and onPostExecute runs with whatever fields
            // were set.
            try {
                //url to request the details of the currently clicked event from the live server
                String url = "http://www.festival-events.example/do/event_api.php?cactus=" + params[0];
                downloadData(url);

            } catch (final Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Downloads the content from the server
         *
         * @param requestUrl - serverurl with event id supplied as param
         */
        private void downloadData(String requestUrl) throws IOException, DownloadException {
            URL url = new URL(requestUrl);
            /* Open a connection to that URL. */
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // The request is only sent when getResponseCode() is first called below.
            urlConnection.setRequestMethod("GET");

            /*
            * Check for HTTP OK status
            */
            int statusCode = urlConnection.getResponseCode();
            // A status other than 200 throws before the body is read, so none of the display
            // fields are set by this task.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("Failed to fetch data!!");
            }

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // The whole body is read into one string first, since JSONArray parses complete text.
            String response = convertInputStreamToString(inputStream);
            parseResult(response);
        }

        /**
         * readLine() drops line breaks and the lines are joined with nothing between them. This
         * keeps JSON valid, because raw line breaks in JSON can only be whitespace between tokens.
         */
        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            if (null != inputStream)
                inputStream.close();

            return result;
        }

        /**
         * Parses the JSON response and extracts details of the event.
         * @param - result - server response
         */
        private void parseResult(String result) {
            // A JSONException stops parsing at the first missing or mistyped key; fields set
            // before that point keep their values.
            try {
                JSONArray jsonArray = new JSONArray(result);

                // Each element overwrites the same fields, so with several elements the dialog
                // shows the last one.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject event = jsonArray.getJSONObject(i);
                    ename = event.getString("event_name");  //get event_name
                    day = event.getString("event_day");     //get event_day
                    start = event.getString("start");       //get start
                    // E.g. event_day "Day 1" and start "10:00" give "Date: Day 1\nStart Time:
                    // 10:00".
                    start = "Date: " + day + "\n" + "Start Time: " + start;
                    duration = event.getString("duration"); //get duration
                    venue = event.getString("venue");       //get venue
                    venue = "Venue : " + venue;

                    JSONArray des = event.getJSONArray("description"); //get description
                    // Only the first entry of the description array is shown.
                    desc = des.getString(0);


                    JSONArray rules = event.getJSONArray("Rules");  //get rules

                    // Reset first so the loop below can append; it stays empty when the rules
                    // section is hidden.
                    rulesString = "";
                    // A Rules array with exactly one entry hides the rules title and text.
                    if (rules.length() == 1) {
                        rulestitle.setVisibility(View.GONE);
                        rulesText.setVisibility(View.GONE);
                    } else {
                        for (int j = 0; j < rules.length(); j++) {
                            JSONArray rule = rules.getJSONArray(j);
                            // Each rule is a [number, text] pair; e.g. [["1","Be on
                            // time"],["2","Bring ID"]] gives "1. Be on time\n2. Bring ID\n".
                            rulesString = rulesString + rule.getString(0).trim() + ". " + rule.getString(1).trim() + "\n";
                        }
                    }

                    JSONArray coord = event.getJSONArray("Cordinators"); //get coordinators
                    // Only the first coordinator is shown: Cordinators[0][0] holds [name, phone],
                    // and the key must be spelled as the server's JSON spells it.
                    JSONArray co = coord.getJSONArray(0);
                    JSONArray co1 = co.getJSONArray(0);
                    String name = co1.getString(0);
                    String no = co1.getString(1);
                    coordinators = "Coordinator:\n" + name + "\n" + no;

                    JSONArray prizes = event.getJSONArray("Prize");  //get prizes
                    // Prize[0] holds a winner pair and a runner pair, each with its amount at
                    // index 1.
                    JSONArray p = prizes.getJSONArray(0);
                    JSONArray winner = p.getJSONArray(0);
                    JSONArray runner = p.getJSONArray(1);

                    // If either amount is "0", the whole prize section is hidden and neither prize
                    // string is set; e.g. winner "500" with runner "0" shows no prizes at all.
                    if (winner.getString(1).trim().equals("0") || runner.getString(1).trim().equals("0")) {
                        runnerText.setVisibility(View.GONE);
                        winnerText.setVisibility(View.GONE);
                        prizeTitle.setVisibility(View.GONE);
                    } else {
                        w_prize = "Winner : \u20B9 " + winner.getString(1);
                        r_prize = "Runner : \u20B9 " + runner.getString(1);
                    }
                    JSONArray part = event.getJSONArray("Participation");
                    // Participation[0] holds the team-size pair at index 0 and the fee pair at
                    // index 1; the fee is the second item of the fee pair.
                    JSONArray part1 = part.getJSONArray(0);
                    JSONArray participation = part1.getJSONArray(0);
                    JSONArray feeAr = part1.getJSONArray(1);
                    fee = feeAr.getString(1);

                    // A team size of "0" hides the team view. Otherwise ["members","4"] gives
                    // "Team: \n4 members".
                    if (participation.getString(1).trim().equals("0")) {
                        team = "Team: \nN/A";
                        teamText.setVisibility(View.GONE);
                    } else {
                        team = "Team: \n" + participation.getString(1) + " " + participation.getString(0);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
