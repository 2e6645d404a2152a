/*
 * Shows the list of flagship events and, when one is tapped, downloads that event's details and
 * shows them in a dialog. onCreateView builds the list from every entry in the
 * "manthan_flagship_events" preferences. On a tap with a connection, it reads the row's event id
 * into cid and starts a FetchEventDetails task. The task inflates and styles the dialog view on
 * the UI thread, fetches and parses a JSON array in the background into its string fields, then
 * fills the views and opens the dialog. The dialog's Register button opens RegisterActivity for
 * that event, and onCreate only reports the screen view to analytics.
 */
package com.bit.shwavan.manthan2015;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class FlagshipFragment extends Fragment {


    /**
     * Event id of the most recently tapped row; each FetchEventDetails copies it into eventId when
     * it is constructed, so the task must be created after cid is set.
     */
    String cid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_flagship, container, false);
        // Sets and shows the activity's shared title view each time this fragment's view is built.
        MainActivity.setFragTitle("FLAGSHIP EVENTS");
        MainActivity.frag_title.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getActivity().getSharedPreferences("manthan_flagship_events",
                Context.MODE_PRIVATE);
        // All entries of the preferences file are handed to the adapter as the list's data; an
        // empty file gives an empty list.
        HashMap<String, String> eventMap = (HashMap<String, String>) prefs.getAll();
        Log.e("FlagshipFragment",eventMap.toString());
        ListView lv = (ListView) rootView.findViewById(R.id.events);
        FlagshipAdapter flagshipAdapter = new FlagshipAdapter(getActivity(), eventMap);
        lv.setAdapter(flagshipAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectionStatus cs = new ConnectionStatus(getActivity());
                // Without a connection no task starts and only a toast is shown.
                if (cs.isConnectingToInternet()) {
                    // The id is read from the tapped row's event_id view rather than derived from
                    // position, so it matches whatever the adapter put in that row.
                    TextView tid = (TextView) view.findViewById(R.id.event_id);
                    // The fetch started here keeps this id for its dialog's Register button.
                    cid = tid.getText().toString();
                    new FetchEventDetails().execute(cid);
                } else {
                    Toast.makeText(getActivity(),"No Internet Connection. Can't load event!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends any analytics hits held locally before recording this screen's view.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
        Tracker t = ((Manthan) getActivity().getApplication()).getTracker(Manthan.TrackerName.APP_TRACKER);
        t.setScreenName("FLAGSHIP");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    /**
     * Loads one event by the id passed as the first execute argument and shows it in a dialog.
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it; the
     * string fields set by parseResult carry the data between them.
     */
    public class FetchEventDetails extends AsyncTask<String, Void, Void> {
        /** The id this task loads, for its Register button; a later tap changes cid. */
        String eventId = cid;

        /**
         * Display strings filled by parseResult; any it does not reach stay null when
         * onPostExecute copies them into the views.
         */
        String ename, day, duration, r_prize, w_prize, coordinators, category, fee, team,
                start, venue, desc, rulesString;
        NiftyDialogBuilder dialogBuilder;
        TextView venueText, timeText, winnerText, runnerText, descText, rulesText, coText,
                feeText, desctitle, rulestitle, teamText, prizeTitle;
        View v;
        LoadEventDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opens before the request starts and is dismissed in
            // onPostExecute, whether or not the download succeeded.
            progressDialog = LoadEventDialog.ctor(getActivity());
            progressDialog.setMessage("Loading Event...");
            progressDialog.show();
            // The dialog's custom view is inflated and its views looked up here, before the
            // download, so parseResult can hide sections of v before the dialog is shown.
            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.event_dialog, null);
            // Section titles and the fee line use the first font; body texts use the second.
            Typeface title = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/ERASBD.TTF");
            Typeface text = Typeface.createFromAsset(getActivity().getAssets(),
                    "font/Candara.ttf");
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

            // Fields that parseResult never set are still null here, so their views show no text.
            winnerText.setText(w_prize);
            runnerText.setText(r_prize);
            venueText.setText(venue);
            timeText.setText(start);
            descText.setText(desc);
            rulesText.setText(rulesString);
            coText.setText(coordinators);
            // A fee of "200" is shown as "Registration Fee : ₹200".
            feeText.setText("Registration Fee : \u20B9" + fee);
            teamText.setText(team);
            Effectstype effectstype = Effectstype.RotateBottom;
            // The event's details are in the custom view v, so the message is null; touches
            // outside are ignored, so only the Close button dismisses the dialog.
            dialogBuilder
                    .withTitle(ename)
                    .withTitleColor("#FFFFFF")
                    .withDividerColor("#11000000")
                    .withMessage(null)
                    .withMessageColor(getResources().getColor(R.color.nliveo_white))
                    .withDialogColor(getResources().getColor(R.color.nliveo_blue_colorPrimary))
                    .withIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                    .withDuration(700)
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
                            // RegisterActivity receives the id under "eid" and the event name
                            // under "ename".
                            i.putExtra("eid",eventId);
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
            // Any exception, including the DownloadException for a non-200 response, is printed
            // and dropped, so onPostExecute still runs with whatever fields were set.
            try {
                String url = "http://www.eventsite.example/do/event_api.php?cactus="+params[0];
                downloadData(url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Sends a GET with JSON headers; only a 200 response has its body read and parsed, and any
         * other code throws DownloadException.
         */
        private void downloadData(String requestUrl) throws IOException, DownloadException {
            URL url = new URL(requestUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


            //set the url headers
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            //set request type
            urlConnection.setRequestMethod("GET");

            // getResponseCode connects and sends the request, so the headers and method must be
            // set before this call.
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                //get response
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String response = convertInputStreamToString(inputStream);

                parseResult(response);
            } else {
                throw new DownloadException("Failed to fetch data!!");
            }
        }

        private String convertInputStreamToString(InputStream inputStream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            // Lines are joined without separators: the lines "[{" and "}]" give "[{}]", and line
            // breaks in the body are lost.
            while((line = bufferedReader.readLine()) != null)
                result += line;

            if(inputStream != null)
                inputStream.close();

            return result;
        }

        private void parseResult(String result) {
            try {
                // The response must be a JSON array of event objects; each object overwrites the
                // same fields, so with several objects the last one is the one shown.
                JSONArray jsonArray = new JSONArray(result);
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject event = jsonArray.getJSONObject(i);
                    String eid = event.getString("event_id");
                    ename = event.getString("event_name");
                    day = event.getString("event_day");
                    // Event id "14" gets a fixed date line in place of its event_day value.
                    if (eid.trim().equals("14")) {
                        start = "Date: 10 & 11 April"+"\nStart Time: "+event.getString("start");
                    } else {
                        start = "Date: "+day+"\nStart Time:"+event.getString("start");
                    }

                    duration = event.getString("duration");
                    venue = "Venue : "+ event.getString("venue");

                    JSONArray des = event.getJSONArray("description");
                    // Only the first entry of the description array is used.
                    desc = des.getString(0);

                    JSONArray rules = event.getJSONArray("Rules");
                    rulesString = "";
                    // A Rules array with one entry hides the rules section. Otherwise each entry
                    // is a [number, text] pair, so [["1","Bring ID"],["2","No phones"]] gives "1.
                    // Bring ID\n2. No phones\n".
                    if (rules.length() == 1) {
                        rulestitle.setVisibility(View.GONE);
                        rulesText.setVisibility(View.GONE);
                    } else {
                        for (int j=0;j<rules.length();j++) {
                            JSONArray rule = rules.getJSONArray(j);
                            rulesString += rule.getString(0).trim() + ". " + rule.getString(1).trim() + "\n";
                        }
                    }
                    JSONArray coord = event.getJSONArray("Cordinators");
                    // Only the first coordinator of the first group is shown, read as a [name,
                    // number] pair.
                    JSONArray co = coord.getJSONArray(0);
                    JSONArray co1 = co.getJSONArray(0);
                    String name = co1.getString(0);
                    String no = co1.getString(1);
                    coordinators = "Coordinator:\n"+name+"\n"+no;

                    JSONArray prizes = event.getJSONArray("Prize");
                    // Prize[0] holds a winner pair and a runner pair whose second item is the
                    // amount. If either amount is "0", all three prize views are hidden and
                    // w_prize and r_prize are left unset.
                    JSONArray p = prizes.getJSONArray(0);
                    JSONArray winner = p.getJSONArray(0);
                    JSONArray runner = p.getJSONArray(1);
                    if (winner.getString(1).trim().equals("0")
                            || runner.getString(1).trim().equals("0")) {
                        runnerText.setVisibility(View.GONE);
                        winnerText.setVisibility(View.GONE);
                        prizeTitle.setVisibility(View.GONE);
                    } else {
                        w_prize = "Winner : \u20B9 " + winner.getString(1);
                        r_prize = "Runner : \u20B9 " + runner.getString(1);
                    }

                    JSONArray part = event.getJSONArray("Participation");
                    // Participation[0] holds two pairs, the first for team size and the second for
                    // the fee, each with its value at index 1.
                    JSONArray part1 = part.getJSONArray(0);
                    JSONArray participation = part1.getJSONArray(0);
                    JSONArray feeAr = part1.getJSONArray(1);
                    fee = feeAr.getString(1);
                    // A team size of "0" hides the team view; otherwise ["members","4"] gives
                    // "Team: \n4 members".
                    if (participation.getString(1).trim().equals("0")) {
                        team = "Team: \nN/A";
                        teamText.setVisibility(View.GONE);
                    }
                    else
                        team = "Team: \n"+participation.getString(1)+" "+participation.getString(0);


                }
            } catch (JSONException e) {
                // A malformed value or missing key stops parsing at that point, and fields set
                // before it keep their values.
                e.printStackTrace();
            }

        }
    }
}
