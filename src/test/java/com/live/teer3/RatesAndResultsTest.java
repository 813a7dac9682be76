/*
 * Robolectric tests for the game rates and result history screens, run against ServerTest's seeded
 * server. Helpers read a list row's cells as one space-joined string, checking that each cell has
 * a typeface. They pick dates through the real DatePickerDialog. The tests cover the rates list,
 * the history filter, one row per date, searching a date range, and the messages shown for no
 * results, no connection and no games.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RatesAndResultsTest extends ServerTest {

    /**
     * Joins the chosen cells of row i with single spaces, for example "01/12/2026 45 12"; a cell
     * with no typeface fails the test.
     */
    static String row(LinearLayout rows, int i, int... cells) {
        StringBuilder text = new StringBuilder();
        for (int cell : cells) {
            TextView view = rows.getChildAt(i).findViewById(cell);
            assertNotNull(view.getTypeface());
            text.append(view.getText()).append(' ');
        }
        return text.toString().trim();
    }

    static void pickDate(HistoryResult history, int field, int year, int month, int day) {
        history.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is passed in one-based and converted here, because DatePickerDialog counts months
        // from 0.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's listener write the formatted date into the field before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameRatesListEachGame() throws InterruptedException {
        signIn();
        App_GameRates rates = Robolectric.buildActivity(App_GameRates.class).setup().get();
        LinearLayout rows = rates.findViewById(R.id.ntcontainer);
        // Four rows come from the seeded game list, each with the game name and its rate.
        assertEquals(4, rows.getChildCount());
        assertEquals("SHILLONG FR 80", row(rows, 0, R.id.cnt1, R.id.cnt2));
        assertEquals(View.GONE, rates.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void historyShowsARowADateForTheChosenGameAndDates() throws InterruptedException {
        signIn();
        HistoryResult history = Robolectric.buildActivity(HistoryResult.class).setup().get();
        Spinner filter = history.findViewById(R.id.filter);
        assertEquals(2, filter.getCount());
        // The trailing space is part of the item text the filter is expected to show.
        assertEquals("KHANAPARA ", filter.getItemAtPosition(1));
        LinearLayout rows = history.findViewById(R.id.ntcontainer);
        // Rows arrive through Volley, so the three rows of the default range are awaited rather
        // than counted at once.
        await(() -> rows.getChildCount() == 3);
        assertEquals("01/12/2026 45 12", row(rows, 0, R.id.cnt1, R.id.cnt2, R.id.cnt3));
        assertEquals("02/12/2026 XX 88", row(rows, 1, R.id.cnt1, R.id.cnt2, R.id.cnt3));

        // Narrowing the range to 2 and 3 December leaves two rows, and the second is the 3rd.
        pickDate(history, R.id.from, 2026, 12, 2);
        pickDate(history, R.id.to, 2026, 12, 3);
        assertEquals("02/12/2026", history.edt(R.id.from).getText().toString());
        history.findViewById(R.id.search).performClick();
        await(() -> rows.getChildCount() == 2);
        assertEquals("03/12/2026 09 31", row(rows, 1, R.id.cnt1, R.id.cnt2, R.id.cnt3));
    }

    @Test
    public void noResultsNoConnectionAndNoGamesAreSaid() throws Exception {
        signIn();
        HistoryResult history = Robolectric.buildActivity(HistoryResult.class).setup().get();
        LinearLayout rows = history.findViewById(R.id.ntcontainer);
        await(() -> rows.getChildCount() == 3);
        pickDate(history, R.id.from, 2020, 1, 1);
        pickDate(history, R.id.to, 2020, 1, 2);
        history.findViewById(R.id.search).performClick();
        // A range with no results empties the list and shows the message in the loading view
        // instead.
        await(() -> "No Results Found".equals(history.tv(R.id.loading).getText().toString()));
        assertEquals(0, rows.getChildCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.loading).getVisibility());
        // With the server setting on a closed port, the same search ends in a No Connection
        // message.
        prefs().edit().putString(App_Helper.SECURED_SERVER_10, unreachable()).apply();
        history.findViewById(R.id.search).performClick();
        await(() -> "No Connection".equals(history.tv(R.id.loading).getText().toString()));

        // An empty stored game list makes the rates screen show No Games Found in its loading
        // view.
        prefs().edit().putString("gamesjson", "[]").apply();
        App_GameRates rates = Robolectric.buildActivity(App_GameRates.class).setup().get();
        assertEquals("No Games Found", rates.tv(R.id.loading).getText().toString());
        assertEquals(View.VISIBLE, rates.findViewById(R.id.loading).getVisibility());
    }
}
