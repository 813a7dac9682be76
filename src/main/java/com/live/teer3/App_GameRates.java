/*
 * Builds the game-rates list from the games JSON array cached in shared storage. It inflates one
 * row per game showing the game's name and jodi rate, both rendered as HTML in the bundled asset
 * font. The back button and system back both open the home screen with a fade.
 */
package com.live.teer3;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class App_GameRates extends App_Helper {
int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rates);

        findViewById(R.id.back).setOnClickListener(v-> goback());


        showGameRates();
    }





    void showGameRates() {
        try {
            // Set first so that an empty array or a parsing failure leaves "No Games Found"
            // showing; the label is hidden only once a row has been added.
            tv(R.id.loading).setText("No Games Found");

            JsonArray jArray = new JsonParser().parse(getShared("gamesjson")).getAsJsonArray();

            count = jArray.size();

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = findViewById(R.id.ntcontainer);

            Typeface font = Typeface.createFromAsset(getAssets(),"font.ttf");
            View[] myView = new View[count];



            for(int i=0;i<count;i++){
                JsonObject json = jArray.get(i).getAsJsonObject();

                myView[i] = inflater.inflate(R.layout.gamerates, null);

                TextView tv = myView[i].findViewById(R.id.cnt1);
                tv.setTypeface(font);

                TextView tv2 = myView[i].findViewById(R.id.cnt2);
                tv2.setTypeface(font);


                // Each object needs Lottery_Name and jodiRate. A missing key throws, the catch
                // below logs it, and any rows already added stay on screen.
                tv.setText(Html.fromHtml(json.get("Lottery_Name").getAsString()));
                tv2.setText(Html.fromHtml(json.get("jodiRate").getAsString()));

                ll.addView(myView[i]);
                tv(R.id.loading).setVisibility(View.GONE);

            }

        } catch (Throwable t) {
            Log.e("ERROR", t.toString());
        }
    }

    void goback(){
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the activity isn't just popped and home is
        // always opened instead.
        goback();
    }
}
