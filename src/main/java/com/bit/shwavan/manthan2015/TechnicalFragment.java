/*
 * Lists technical events grouped by club and shows one event's details in a dialog loaded from a
 * web API. onCreateView reads club names, events and club links from three SharedPreferences files
 * and adds one expandable section per club, each holding a ListView fed by CustomEventAdapter.
 * Tapping an event row stores its id in cid and starts a FetchEventDetails task. That task opens a
 * loading dialog, downloads and parses the event's JSON off the main thread into its own fields,
 * then fills a custom view and shows it in a dialog whose Register button starts RegisterActivity.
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

public class TechnicalFragment extends Fragment {
    /**
     * Set on every row click to the event that the fetch started next loads.
     */
    String cid;
    /**
     * The event id is appended straight to this base, so tapping an event with id 42 requests the
     * address ending in cactus=42.
     */
    private String url = "http://www.fest-site.example/do/event_api.php?cactus=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
        Tracker t = ((Manthan)getActivity().getApplication()).getTracker(
                Manthan.TrackerName.APP_TRACKER);
        // Same screen-view reporting as the developers screen, under the name TECHNICAL.
        t.setScreenName("TECHNICAL");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_technical, container, false);
        MainActivity.setFragTitle("TECHNICAL EVENTS");
        // frag_title is a static view shared across fragments, and TeamFragment hides it, so this
        // screen has to make it visible again.
        MainActivity.frag_title.setVisibility(View.VISIBLE);
        SharedPreferences technicalPrefs = getActivity().getSharedPreferences(
                "manthan_technical", Context.MODE_PRIVATE);
        // getAll returns every entry in the file; the cast is unchecked, so it assumes each stored
        // value here is a String.
        HashMap<String, String> technicalEvents = (HashMap<String, String>) technicalPrefs.getAll();
        SharedPreferences clubPrefs = getActivity().getSharedPreferences(
                "manthan_techclubs", Context.MODE_PRIVATE);
        HashMap<String, String> clubNames = (HashMap<String, String>) clubPrefs.getAll();
        SharedPreferences clubLinkPrefs = getActivity().getSharedPreferences(
                "manthan_techclubslink", Context.MODE_PRIVATE);
        // Values in this file are taken as Integers; because generic casts are unchecked, a value
        // of another type would only fail where the adapter reads it.
        HashMap<String, Integer> clubLinks = (HashMap<String, Integer>)clubLinkPrefs.getAll();
        ExpandableLayoutListView expandableListView = (ExpandableLayoutListView) rootView.findViewById(R.id.listview);
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);
        // One expandable section is added per key of clubNames, with the key shown as the club id
        // and its value as the header; the order is the map's iteration order, which a HashMap
        // does not fix.
        for (String club : clubNames.keySet()) {
            String value = clubNames.get(club);
            // Inflated without a parent, so its layout params come from params when it is added to
            // root below.
            ExpandableLayout explayView = (ExpandableLayout) inflater.inflate(R.layout.explay, null);
            ImageView expandImage = (ImageView) explayView.findViewById(R.id.expimg);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ERASDEMI.TTF");
            TextView cidText =(TextView)explayView.findViewById(R.id.cid);
            TextView headerText =(TextView)explayView.findViewById(R.id.header_text);
            cidText.setTypeface(font);
            headerText.setTypeface(font);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each section gets an 8 px gap above it, not 8 dp.
            params.setMargins(0, 8, 0, 0);
            cidText.setText(club);
            headerText.setText(value);
            ListView list = (ListView) explayView.findViewById(R.id.events);
            CustomEventAdapter eventAdapter = new CustomEventAdapter(getActivity(), club, technicalEvents, clubNames, clubLinks);
            list.setAdapter(eventAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    // Connectivity is checked first, so no task or loading dialog starts while
                    // offline; the user gets a toast instead.
                    ConnectionStatus cs = new ConnectionStatus(getActivity());
                    if (cs.isConnectingToInternet()) {

                        // The event id is read back from the tapped row's event_id text, so the
                        // adapter must put the id there.
                        TextView tid = (TextView) view.findViewById(R.id.event_id);
                        cid = tid.getText().toString();
                        // cid has to be assigned before the task is constructed, because
                        // FetchEventDetails copies it in its field initializer.
                        new FetchEventDetails().execute(cid);

                    } else {
                        Toast.makeText(getActivity(),
                                "No Internet Connection. Can't load event!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops ancestor views from intercepting this touch sequence, so drags reach
                    // the inner list rather than its container; returning false lets the list's
                    // own touch handling go on as usual.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            root.addView(explayView, params);
        }

        return rootView;
    }


    /**
     * Loads one event in three stages. onPreExecute, on the main thread, shows a progress dialog
     * and inflates and styles the detail view. doInBackground downloads and parses the response
     * into the string fields. onPostExecute copies those strings into the view and shows the
     * dialog. The background stage writes the fields and onPostExecute reads them only afterwards,
     * an order AsyncTask guarantees.
     */
    public class FetchEventDetails extends AsyncTask<String, Void, Void> {
        /** The id this task loads, for its Register button; a later tap changes cid. */
        String eventId = cid;
        TextView winnerText;
        TextView runnerText;
        TextView venueText;
        TextView timeText;
        TextView descText;
        TextView rulesText;
        TextView coText;
        TextView feeText;
        TextView teamText;
        TextView prizeTitle;
        TextView desctitle;
        TextView rulestitle;
        /**
         * Filled by parseResult; any field a failed download or parse leaves unset stays null and
         * is passed to the views as null.
         */
        String ename, day,start, venue, desc, rulesString,coordinators,w_prize,r_prize,team,fee,category,duration;
        View v;
        LoadEventDialog progressDialog;
        NiftyDialogBuilder dialogBuilder;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadEventDialog.ctor(getActivity());
            progressDialog.setMessage("Loading Event...");
            // Shown before the request starts so the user sees progress during the download;
            // onPostExecute dismisses it.
            progressDialog.show();
            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
            LayoutInflater vinf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated on the main thread so that parseResult can hide parts of it and
            // onPostExecute can fill it in.
            v = vinf.inflate(R.layout.event_dialog, null);

            // The bold font goes on section headings, the second font on body text.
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
            Effectstype effectstype = Effectstype.Newspager;
            // The dialog's title is the event name and its body is the custom view v. Touching
            // outside does not close it, so the Close button is what dismisses it.
            dialogBuilder.withTitle(ename)
                    .withTitleColor("#FFFFFF")
                    .withDividerColor("#11000000")
                    .withMessage(null)
                    .withMessageColor(getResources().getColor(R.color.nliveo_white))
                    .withDialogColor(getResources().getColor(R.color.nliveo_blue_colorPrimary))
                    .withIcon(TechnicalFragment.this.getResources().getDrawable(R.mipmap.ic_launcher))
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
                    }).show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Any exception, such as a malformed address, a non-200 reply or an I/O error, is
            // printed and swallowed, so onPostExecute runs after a failure too.
            try {
                // params[0] is the id given to execute; url here is the fragment's base address.
                String requestUrl = url + params[0];
                downloadData(requestUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void downloadData(String requestUrl) throws IOException, DownloadException {
            URL url = new URL(requestUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            // Only a 200 reply is read; any other status throws DownloadException, which
            // doInBackground catches.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String response = convertInputStreamToString(inputStream);
                parseResult(response);
            } else {
                throw new DownloadException("Failed to fetch data!!");
            }
        }


        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "";
            String line = "";
            // readLine drops line endings, so the lines are joined without separators; in JSON
            // those line breaks are only whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            if (null != inputStream)
                inputStream.close();
            return result;
        }


        /**
         * Expects a JSON array of event objects. Each iteration overwrites the same fields, so
         * with several elements the last one's values reach the dialog, and an empty array leaves
         * them all unset. A JSONException stops parsing where it occurs and keeps whatever was set
         * before it.
         */
        private void parseResult(String result) {
            try {

                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject event = jsonArray.getJSONObject(i);
                    ename = event.getString("event_name");
                    day = event.getString("event_day");
                    // Example: event_day 2 and start 10:00 give "Date: 2", then "Start Time:
                    // 10:00" on the next line.
                    start = "Date: " + day + "\nStart Time: " + event.getString("start");
                    duration = event.getString("duration");
                    venue = "Venue : "+event.getString("venue");
                    JSONArray des = event.getJSONArray("description");
                    // Only the first entry of the description array is used.
                    desc = des.getString(0);
                    JSONArray rules = event.getJSONArray("Rules");
                    rulesString = "";
                    // Each rule is a two-element array holding a number and a text. A Rules array
                    // with exactly one entry counts as no rules to show, so both the rules heading
                    // and the body are hidden.
                    if(rules.length() == 1){
                        rulestitle.setVisibility(View.GONE);
                        rulesText.setVisibility(View.GONE);
                    }
                    else{
                        for (int j = 0; j < rules.length(); j++) {
                            JSONArray rule = rules.getJSONArray(j);
                            // Example: [["1"," Bring ID "],["2","No phones"]] builds "1. Bring
                            // ID", then "2. No phones", each followed by a newline.
                            rulesString += rule.getString(0).trim() + ". " + rule.getString(1).trim() + "\n";
                        }
                    }
                    JSONArray coord = event.getJSONArray("Cordinators");
                    // Only the first coordinator is read: Cordinators[0][0] holds a name at index
                    // 0 and a phone number at index 1.
                    JSONArray co = coord.getJSONArray(0);
                    JSONArray co1 = co.getJSONArray(0);
                    String name = co1.getString(0);
                    String no = co1.getString(1);
                    coordinators = "Coordinator:\n"+name+"\n"+no;
                    JSONArray prizes = event.getJSONArray("Prize");
                    // Prize[0] holds a winner pair and a runner pair, each with its amount at
                    // index 1.
                    JSONArray p = prizes.getJSONArray(0);
                    JSONArray winner = p.getJSONArray(0);
                    JSONArray runner = p.getJSONArray(1);
                    // If either amount is "0", all three prize views are hidden, and w_prize and
                    // r_prize stay unset.
                    if (winner.getString(1).trim().equals("0") || runner.getString(1).trim().equals("0")) {
                        runnerText.setVisibility(View.GONE);
                        winnerText.setVisibility(View.GONE);
                        prizeTitle.setVisibility(View.GONE);
                    }
                    else{
                        w_prize = "Winner : \u20B9 "+winner.getString(1);
                        r_prize = "Runner : \u20B9 "+runner.getString(1);
                    }
                    JSONArray part = event.getJSONArray("Participation");
                    // Participation[0] holds two pairs, the team entry and the fee entry; the fee
                    // amount sits at index 1 of the second.
                    JSONArray part1 = part.getJSONArray(0);
                    JSONArray participation = part1.getJSONArray(0);
                    JSONArray feeAr = part1.getJSONArray(1);
                    fee = feeAr.getString(1);
                    // A team size of "0" hides the team line. Otherwise the size comes before the
                    // label, so ["members","3"] gives "Team:" and then "3 members" on the next
                    // line.
                    if(participation.getString(1).trim().equals("0")){
                        team = "Team: \nN/A";
                        teamText.setVisibility(View.GONE);
                    }
                    else{
                        team = "Team: \n"+participation.getString(1)+" "+participation.getString(0);
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
