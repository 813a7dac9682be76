/*
 * Home screen that builds one tappable row for each game in the JSON array stored under
 * "gamesjson", showing its name and its formatted closing time, and links the menu buttons to
 * other screens. Tapping a row saves that game's name, raw end time and display end time to
 * settings, then switches to the play screen, which can read them.
 */
package com.live.teer3;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class App_Home extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        LinearLayout container = findViewById(R.id.ntcontainer);
        // A missing setting parses as an empty array, so no rows are shown; each element must be
        // an object with Lottery_Name and endt, or Gson throws.
        JsonArray games = new JsonParser().parse(getShared("gamesjson", "[]")).getAsJsonArray();
        for (int i = 0; i < games.size(); i++) {
            JsonObject game = games.get(i).getAsJsonObject();
            String name = game.get("Lottery_Name").getAsString();
            String endt = game.get("endt").getAsString();
            String closes = intime(endt);
            // attachToRoot is false, so the row is added to the container once, at addView below.
            View row = getLayoutInflater().inflate(R.layout.gamerates, container, false);
            tv(row.findViewById(R.id.cnt1)).setText(name);
            tv(row.findViewById(R.id.cnt2)).setText(closes);
            // name, endt and closes are new locals on each pass, so each row's listener saves its
            // own game.
            row.setOnClickListener(v -> {
                putShared("gamename", name);
                putShared("endt", endt);
                putShared("PlayEndTime", closes);
                startActivityFade(PlayChoice.class);
            });
            container.addView(row);
        }
        findViewById(R.id.rates).setOnClickListener(v -> startActivityFade(App_GameRates.class));
        findViewById(R.id.results).setOnClickListener(v -> startActivityFade(HistoryResult.class));
        findViewById(R.id.addpoints).setOnClickListener(v -> startActivityFade(Points_QR_Offline.class));
        findViewById(R.id.withdraw).setOnClickListener(v -> startActivityFade(Points_Withdraw.class));
        findViewById(R.id.verify).setOnClickListener(v -> startActivityFade(Account_Verify.class));
    }
}
