/*
 * Shows a choice between two play screens with a live countdown to the game's closing time,
 * refreshed once per second. A Handler runnable reposts itself each tick and recomputes the
 * remaining time from the stored "endt" value and the current time. It returns to the home screen
 * once the time runs out while the window has focus.
 */
package com.live.teer3;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayChoice extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_choice);
        findViewById(R.id.back).setOnClickListener(view -> goback());
        // Shown until the first tick, one second later, replaces it with the countdown.
        tv(R.id.title).setText(Html.fromHtml(getShared("gamename")));
        ((TextView) findViewById(R.id.closes)).setText(Html.fromHtml(
                "Closing Time : <b><font color=#311B92>"
                        + getShared("PlayEndTime")
        ));
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the activity is destroyed the runnable stops reposting, ending the loop;
                // reposting before the try keeps ticking even when parsing fails.
                if (isDestroyed()) return;
                handler.postDelayed(this, 1000);
                try {
                    String closingTime = getShared("endt");
                    String fmt = "HH:mm:ss";
                    String currentTime = genDate(fmt);
                    // Both times are parsed by the same formatter onto the same base date, so only
                    // their difference matters.
                    DateFormat timeFormat = new SimpleDateFormat(fmt);
                    Date now = timeFormat.parse(currentTime);
                    Date closing = timeFormat.parse(closingTime);
                    Date dayEnd = timeFormat.parse("23:59:59");
                    Date midnight = timeFormat.parse("00:00:00");
                    // An "AM" closing time may fall after midnight, so the remaining time can span
                    // the day boundary.
                    if (getShared("PlayEndTime").contains("AM")) {
                        long untilDayEnd = dayEnd.getTime() - now.getTime();
                        long diff = closing.getTime() - midnight.getTime();
                        // Before noon the closing time is taken as later the same morning.
                        if (now.before(timeFormat.parse("12:00:00"))) {
                            diff = closing.getTime() - now.getTime();
                        } else if (untilDayEnd > 0) {
                            // E.g. now 20:00:00, closing 01:30:00: untilDayEnd is 3:59:59, plus
                            // 1:30:00 gives 5:29:59 shown.
                            diff = untilDayEnd+diff;
                        }
                        // Milliseconds are broken into h:m:s, with hours wrapped at 24; each part
                        // is passed through ch0 before display.
                        long seconds = diff / 1000 % 60;
                        long minutes = diff / (60 * 1000) % 60;
                        long hours = diff / (60 * 60 * 1000) % 24;
                        // Leaving only happens while the window has focus; otherwise the next tick
                        // checks again.
                        if (diff <= 0) {
                            if (hasWindowFocus())
                                goback();
                        }
                        ((TextView) findViewById(R.id.closes)).setText(Html.fromHtml(
                                "Time Left : <b><font color=#311B92>"
                                        + ch0(hours + "")
                                        + ":"
                                        + ch0(minutes + "")
                                        + ":"
                                        + ch0(seconds + "")
                        ));
                    } else {
                        // Same-day case, e.g. now 14:00:00, closing 15:45:30 gives 1:45:30.
                        long diff = closing.getTime() - now.getTime();
                        long seconds = diff / 1000 % 60;
                        long minutes = diff / (60 * 1000) % 60;
                        long hours = diff / (60 * 60 * 1000) % 24;
                        if (diff <= 0) {
                            if (hasWindowFocus())
                                goback();
                        }
                        ((TextView) findViewById(R.id.closes)).setText(Html.fromHtml(
                                "Time Left : <b><font color=#311B92>"
                                        + ch0(hours + "")
                                        + ":"
                                        + ch0(minutes + "")
                                        + ":"
                                        + ch0(seconds + "")
                        ));
                    }
                } catch (ParseException e) {
                    ((TextView) findViewById(R.id.closes)).setText(Html.fromHtml(
                            "Closing Time : <b><font color=#311B92>"
                                    + getShared("PlayEndTime")
                    ));
                }
            }
        }, 1000);
        findViewById(R.id.play1).setOnClickListener(view -> startActivityFade(PlaySingle.class));
        findViewById(R.id.play2).setOnClickListener(view -> startActivityFade(PlayHarup.class));
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
