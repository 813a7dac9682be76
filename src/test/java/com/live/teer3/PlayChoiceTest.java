package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

public class PlayChoiceTest extends ServerTest {

    @Test
    public void countsDownToClosingAndOpensEachPlay() throws InterruptedException {
        // stored as App_Home's row stores it, for a game closing an hour from now
        String endt = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 3_600_000));
        prefs().edit().putString("gamename", "SHILLONG FR").putString("endt", endt)
                .putString("PlayEndTime", new App_Helper().intime(endt)).apply();
        PlayChoice play = Robolectric.buildActivity(PlayChoice.class).setup().get();
        assertEquals("SHILLONG FR", play.tv(R.id.title).getText().toString());
        assertTrue(play.tv(R.id.closes).getText().toString().startsWith("Closing Time : "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = play.tv(R.id.closes).getText().toString();
        assertTrue(left, left.matches("Time Left : (00:5[89]:\\d\\d|01:00:0\\d)"));

        play.findViewById(R.id.play1).performClick();
        assertEquals(PlaySingle.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        play.findViewById(R.id.play2).performClick();
        assertEquals(PlayHarup.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        play.findViewById(R.id.back).performClick();
        assertEquals(App_Home.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }
}
