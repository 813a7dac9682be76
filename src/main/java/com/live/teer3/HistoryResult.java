/*
 * Shows a results history screen: the user picks a game from a spinner and a date range, and the
 * matching results are fetched and listed one row per date. onCreate reads the stored games JSON,
 * merges names that differ only by "FR"/"SR" into one spinner entry, and wires the date pickers,
 * search button and spinner. Choosing an entry or pressing search calls manageHistory, which
 * clears the list and starts Volley_Results. Volley_Results fetches the results and splits each
 * date's values into an "FR" column and an other column. The count field is shared: it holds first
 * the game count, then the result count.
 */
package com.live.teer3;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class HistoryResult extends App_Helper {
    /**
     * Holds the number of stored games, then the number of result items; the row array in
     * Volley_Results is sized from the second value.
     */
    int count;
    /**
     * Spinner labels, also used as the game filter in the request; index i here matches spinner
     * position i.
     */
    String[] games_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_history);
        Spinner filter = findViewById(R.id.filter);
        findViewById(R.id.back).setOnClickListener(view -> goback());
        // The date fields hold dd/MM/yyyy text; outdate converts it before it goes into the
        // request.
        findViewById(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));
        findViewById(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to), "dd/MM/yyyy"));
        // Searching reuses the current spinner position, so dates changed after picking a game
        // still take effect.
        findViewById(R.id.search).setOnClickListener(view -> manageHistory(filter.getSelectedItemPosition()));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            edt(R.id.from).setText(indate(extras.getString("from")));
            edt(R.id.to).setText(indate(extras.getString("to")));
        }
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android spinners normally report their initial selection once an adapter is set,
                // so a first load usually runs without a tap.
                manageHistory(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The "[]" default makes a missing preference parse as an empty array.
        String gjson = getShared("gamesjson", "[]");
        StringBuilder sb = new StringBuilder();
        ArrayList<String> names = new ArrayList<String>();
        JsonArray gar = new JsonParser().parse(gjson).getAsJsonArray();
        count = gar.size();
        for (int i = 0; i < count; i++) {
            JsonObject job = gar.get(i).getAsJsonObject();
            // Uppercased names with "SR" and "FR" removed are merged, e.g. "Abc FR" and "Abc SR"
            // both become "ABC " and give one entry.
            if (!names.contains(job.get("Lottery_Name").getAsString().toUpperCase().replace("SR", "").replace("FR", ""))) {
                names.add(job.get("Lottery_Name").getAsString().toUpperCase().replace("FR", "").replace("SR", ""));
                sb.append(job.get("Lottery_Name").getAsString().toUpperCase().replace("FR", "").replace("SR", "")).append(";");
            }
        }

        // With no stored games, sb is empty and split yields one empty label; an empty GameName
        // then passes every startsWith check in Volley_Results.
        games_array = sb.toString().split(";");
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, games_array);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter.setAdapter(spinnerArrayAdapter);
    }

    void manageHistory(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = findViewById(R.id.ntcontainer);
        // Old rows are removed first so a new search does not stack onto the previous list.
        container.removeAllViewsInLayout();
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loading)).setText("Loading Results");
        findViewById(R.id.ntcontainer).setVisibility(View.GONE);
        Volley_Results(games_array[position]);
    }

    void Volley_Results(final String GameName) {
        // The request uses the saved server base, user ID, password, the converted from/to dates
        // and the chosen game name.
        String URL = getShared(SECURED_SERVER_10) + "resultslot.php?a=" + getShared("userID") + "&b=" + outdate(edt(R.id.from).getText().toString()) + "&c=" + outdate(edt(R.id.to).getText().toString()) + "&d=" + GameName + "&a_p=" + getShared("password");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            log(response);
                            // Set before parsing, so a failure or zero matches leaves this text;
                            // it is hidden only once a row is added.
                            tv(R.id.loading).setText("No Results Found");
                            // Strip the trailing comma before closing the JSON array
                            String respo = response.substring(0, response.lastIndexOf(",")) + "]";
                            JsonArray jar = new JsonParser().parse(respo).getAsJsonArray();
                            count = jar.size();
                            ArrayList<String> data = new ArrayList<String>();
                            ArrayList<String> ft = new ArrayList<String>();
                            ArrayList<String> st = new ArrayList<String>();
                            try {
                                // First pass: one row per distinct CreateDate among matching
                                // games, with "XX" placeholders so ft and st stay index-aligned
                                // with data.
                                for (int i = 0; i < count; i++) {
                                    JsonObject job = jar.get(i).getAsJsonObject();
                                    if (!data.contains(job.get("CreateDate").getAsString())) {
                                        if (job.get("GameName").getAsString().toUpperCase().startsWith(GameName)) {
                                            data.add(job.get("CreateDate").getAsString());
                                            ft.add("XX");
                                            st.add("XX");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An error here ends the first pass; dates already collected still
                                // get rows.
                                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                            }
                            // Second pass: names containing "FR" fill the first value column,
                            // others the second; a later item for the same date and column
                            // overwrites an earlier one.
                            for (int i = 0; i < count; i++) {
                                try {
                                    JsonObject job = jar.get(i).getAsJsonObject();
                                    if (data.contains(job.get("CreateDate").getAsString())) {
                                        if (job.get("GameName").getAsString().toUpperCase().startsWith(GameName)) {
                                            if (job.get("GameName").getAsString().toUpperCase().contains("FR")) {
                                                ft.set(data.indexOf(job.get("CreateDate").getAsString()), job.get("Value").getAsString());
                                            } else {
                                                st.set(data.indexOf(job.get("CreateDate").getAsString()), job.get("Value").getAsString());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                                    // Stopping here leaves the remaining cells at "XX".
                                    break;
                                }
                            }
                            try {
                                Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                LinearLayout container = findViewById(R.id.ntcontainer);
                                findViewById(R.id.ntcontainer).setVisibility(View.VISIBLE);
                                // data.size() is at most count, because each date comes from a
                                // distinct item, so the array is large enough.
                                View[] rview = new View[count];
                                int i;
                                for (i = 0; i < data.size(); i++) {
                                    rview[i] = inflater.inflate(R.layout.passbook, null);
                                    TextView cnt1 = rview[i].findViewById(R.id.cnt1);
                                    cnt1.setTypeface(typeface);
                                    TextView cnt2 = rview[i].findViewById(R.id.cnt2);
                                    cnt2.setTypeface(typeface);
                                    TextView cnt3 = rview[i].findViewById(R.id.cnt3);
                                    cnt3.setTypeface(typeface);
                                    cnt1.setText(Html.fromHtml(indate(data.get(i))));
                                    cnt2.setText(Html.fromHtml(ft.get(i)));
                                    cnt3.setText(Html.fromHtml(st.get(i)));
                                    container.addView(rview[i]);
                                    // Hidden inside the loop, so the loading text only goes away
                                    // when at least one row exists.
                                    findViewById(R.id.loading).setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On a network error the list stays hidden and only this message shows.
                tv(R.id.loading).setText("No Connection");
            }
        }
        );
        mRequestQueue.add(stringRequest);
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
