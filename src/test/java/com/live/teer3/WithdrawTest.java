/*
 * Robolectric tests of the points-withdraw screen against the test server inherited from
 * ServerTest. open signs in, stores the withdrawal hours and builds the screen. withdraw fills the
 * amount field and calls Withdraw directly. One test checks a successful request from the screen
 * through to the server, and the other checks each refusal plus the closed-hours label.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class WithdrawTest extends ServerTest {

    /**
     * The hours are saved before the activity is built, so they are already in the preferences
     * when setup runs its lifecycle.
     */
    Points_Withdraw open(String start, String end) throws InterruptedException {
        signIn();
        prefs().edit().putString("withdraw_start", start).putString("withdraw_end", end).apply();
        return Robolectric.buildActivity(Points_Withdraw.class).setup().get();
    }

    // what the withdraw button runs on a weekday inside the hours
    void withdraw(Points_Withdraw screen, String amount) {
        screen.edt(R.id.col1).setText(amount);
        screen.Withdraw();
    }

    @Test
    public void withdrawIsDeductedByTheServer() throws InterruptedException {
        // A window from midnight to 23:59:59 keeps the screen open at almost any time the test
        // runs.
        Points_Withdraw screen = open("00:00:00", "23:59:59");
        assertEquals("Used Daily Requests : 0/2", screen.tv(R.id.limit).getText().toString());
        assertEquals("Available Coins : 2000", screen.tv(R.id.balance).getText().toString());
        withdraw(screen, "1000");
        // With a 5% fee, 1000 gives a ₹50 fee and ₹950 credited.
        assertEquals("₹950 will be credited to your bank, ₹50 processing fees @ 5% Rate)", screen.tv(R.id.charge).getText().toString());
        opened(screen, AccountMyProfile.class);
        // The seeded balance of 2000 minus 1000 is 1000, which is the balance the server returns
        // after deducting it.
        assertEquals("1000", prefs().getString("Balance", ""));
        assertEquals("1", prefs().getString("with_Req", ""));
        assertTrue(server.withdrawals.contains("1 1000 9876543210 950"));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Withdraw Request Taken", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        // The push is awaited rather than asserted, because it arrives at the server after the
        // screen has moved on.
        await(() -> server.pushes.contains("admins: New Withdraw Request [NT3]: ₹1000 requested by Asha"));
    }

    @Test
    public void refusalsAndClosedHours() throws Exception {
        // The start is after the end, so the screen shows the closed-hours text.
        Points_Withdraw screen = open("23:59:59", "00:00:00");
        withdraw(screen, "");
        awaitToast("Invalid Amount");
        withdraw(screen, "0");
        awaitToast("Invalid Amount");
        withdraw(screen, "100");
        awaitToast("Minimum Withdrawal Amount : 500");
        withdraw(screen, "999999");
        awaitToast("Insufficient Balance, Available : " + prefs().getString("Balance", ""));
        // Two requests already made equals the daily limit shown as 0/2.
        prefs().edit().putString("with_Req", "2").apply();
        withdraw(screen, "500");
        awaitToast("Daily Withdraw Limit Reached, Please Request Tomorrow");
        // The count is reset so the limit check passes, and the server address is unreachable, so
        // the request fails.
        prefs().edit().putString("with_Req", "0").putString(App_Helper.SECURED_SERVER_10, unreachable()).apply();
        withdraw(screen, "500");
        awaitToast("No Connection");
        assertTrue(screen.findViewById(R.id.withdraw).isEnabled());

        // Depends on the real date, so both branches are asserted.
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(sunday ? "Sunday Withdrawal Off" : "Withdraw Time : 11:59 PM - 12:00 AM", screen.tv(R.id.withdraw).getText().toString());
        screen.findViewById(R.id.withdraw).performClick();
        awaitToast(sunday ? "Withdrawals Are Off On Sunday" : "Withdraw Time : 11:59 PM - 12:00 AM");
    }
}
