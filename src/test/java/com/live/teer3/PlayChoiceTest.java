/*
 * Robolectric tests for PlayChoice, the screen opened from a game row on home. They store the game
 * settings as App_Home would. They then check the title and the countdown to closing as the main
 * looper's clock advances, and the buttons that open each play or go back. They also check that no
 * timer is left once the screen is destroyed, and that a game which has already closed sends the
 * user home.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class PlayChoiceTest extends ServerTest {

    @Test
    public void countsDownToClosingAndOpensEachPlay() throws InterruptedException {
        // stored as App_Home's row stores it, for a game closing an hour from now
        String endt = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 3_600_000));
        prefs().edit().putString("gamename", "SHILLONG FR").putString("endt", endt)
                .putString("PlayEndTime", new App_Helper().intime(endt)).apply();
        ActivityController<PlayChoice> screen = Robolectric.buildActivity(PlayChoice.class).setup();
        PlayChoice play = screen.get();
        assertEquals("SHILLONG FR", play.tv(R.id.title).getText().toString());
        assertTrue(play.tv(R.id.closes).getText().toString().startsWith("Closing Time : "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = play.tv(R.id.closes).getText().toString();
        // Two seconds into a game that closes an hour away, the countdown reads about 00:59:58.
        // The pattern also accepts 00:58:xx and 01:00:0x to allow for slow runs and rounding.
        assertTrue(left, left.matches("Time Left : (00:5[89]:\\d\\d|01:00:0\\d)"));

        play.findViewById(R.id.play1).performClick();
        assertEquals(PlaySingle.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        play.findViewById(R.id.play2).performClick();
        assertEquals(PlayHarup.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        play.findViewById(R.id.back).performClick();
        assertEquals(App_Home.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // After destroy the countdown must stop rescheduling itself; a next task time of zero
        // means nothing is left queued on the looper.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aGameThatClosedAfterMidnightSendsBack() {
        TimeZone zone = TimeZone.getDefault();
        // offset is the zone offset that makes local time 02:00 right now. At 23:30 UTC, for
        // example, the current time modulo a day is 84,600,000 ms, so (7,200,000 − 84,600,000 +
        // 86,400,000) % day gives 9,000,000 ms, which is +2:30.
        long day = 86_400_000, offset = (2 * 3_600_000 - System.currentTimeMillis() % day + day) % day;
        // An offset above half a day is made negative, so 20 hours becomes −4 and the zone stays
        // within ±12 hours.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "two in the morning"));
        try {
            // The game closed at 01:00, an hour before the faked 02:00, so the screen should send
            // the user home.
            prefs().edit().putString("gamename", "NIGHT FR").putString("endt", "01:00:00").putString("PlayEndTime", "01:00 AM").apply();
            PlayChoice play = Robolectric.buildActivity(PlayChoice.class).setup().windowFocusChanged(true).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(App_Home.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The default zone applies to the whole process, so it is restored even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
