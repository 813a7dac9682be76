/*
 * Robolectric tests for getting in. The splash sends a signed-out user to login, and a correct
 * sign-in goes back through the splash to home. Home's buttons and game rows must open their
 * screens. Wrong input must leave the user on the login screen with nothing stored.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTest {

    Account_Login_Register loginScreen() throws InterruptedException {
        // Only the server address is stored, with no userID, so App_Splash opens the login screen.
        prefs().edit().putString(App_Helper.SECURED_SERVER_10, url).apply();
        return opened(Robolectric.buildActivity(App_Splash.class).setup().get(), Account_Login_Register.class);
    }

    @Test
    public void signInLandsOnHomeWhoseRowsAndButtonsOpenTheScreens() throws InterruptedException {
        Account_Login_Register login = loginScreen();
        login.edt(R.id.number).setText("9876543210");
        login.edt(R.id.password).setText("secret");
        login.findViewById(R.id.login).performClick();
        // Login opens App_Splash, which loads the settings and then opens home; each hop is
        // awaited in turn.
        App_Home home = opened(opened(login, App_Splash.class), App_Home.class);
        assertEquals("1", prefs().getString("userID", ""));
        assertTrue(prefs().getString("gamesjson", "").contains("SHILLONG FR"));

        // Buttons and screens are matched by position, and each click's started activity is taken
        // off the queue before the next click.
        int[] buttons = {R.id.rates, R.id.results, R.id.addpoints, R.id.withdraw, R.id.verify};
        Class<?>[] screens = {App_GameRates.class, HistoryResult.class, Points_QR_Offline.class, Points_Withdraw.class, Account_Verify.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        ((LinearLayout) home.findViewById(R.id.ntcontainer)).getChildAt(0).performClick();
        PlayChoice play = opened(home, PlayChoice.class);
        assertEquals("SHILLONG FR", play.tv(R.id.title).getText().toString());
        // endt is stored in HH:mm:ss, as the server sent it, not as the 12-hour text shown on the
        // row.
        assertEquals("15:45:00", prefs().getString("endt", ""));
    }

    @Test
    public void wrongPasswordOrShortNumberIsRefused() throws InterruptedException {
        Account_Login_Register login = loginScreen();
        // Five digits fail the length check before any request is sent.
        login.edt(R.id.number).setText("98765");
        login.findViewById(R.id.login).performClick();
        awaitToast("Invalid Number");
        login.edt(R.id.number).setText("9876543210");
        login.edt(R.id.password).setText("wrong");
        login.findViewById(R.id.login).performClick();
        awaitToast("Wrong Password");
        // A refused password starts no activity and stores no userID.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("userID", ""));
    }
}
