/*
 * Robolectric tests for the offline add-points screen, Points_QR_Offline, run against the server
 * that ServerTest provides. Each test first signs in, so the settings App_Splash loads are in
 * place, then drives the screen's fields and buttons. The checks cover toasts, the server's
 * recorded deposits and pushes, the local notification, the clipboard, the permission and download
 * requests, and the offer rows.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AddPointsTest extends ServerTest {

    /**
     * signIn must come first: it stores user 1 and waits until App_Splash has loaded the settings
     * this screen reads.
     */
    Points_QR_Offline open() throws InterruptedException {
        signIn();
        return Robolectric.buildActivity(Points_QR_Offline.class).setup().get();
    }

    /**
     * col2 holds the amount and col3 the transaction ID, as the assertions below show.
     */
    void request(Points_QR_Offline screen, String amount, String transactionId) {
        screen.edt(R.id.col2).setText(amount);
        screen.edt(R.id.col3).setText(transactionId);
        screen.findViewById(R.id.request).performClick();
    }

    @Test
    public void requestIsKeptByTheServerAndTheAdminsArePushed() throws InterruptedException {
        Points_QR_Offline screen = open();
        request(screen, "500", "UTR 1001");
        awaitToast("Requested Succesfully");
        // The server keeps user ID, amount, phone and transaction ID separated by spaces; here
        // that is user 1 from signIn.
        assertTrue(server.deposits.contains("1 500 9876543210 UTR 1001"));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Deposit Request Taken", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        // The push to the admins arrives through a separate request, so it is awaited rather than
        // checked at once.
        await(() -> server.pushes.contains("admins: New Deposit Request [NT3]: ₹500 requested by Asha"));
        opened(screen, App_Home.class);
    }

    @Test
    public void showsTheWaysToPayAndOffers() throws InterruptedException {
        Points_QR_Offline screen = open();
        assertEquals("teer.points@upi", screen.tv(R.id.copyupi1).getText().toString());
        ImageView qr = screen.imv(R.id.qr);
        await(() -> qr.getDrawable() != null);
        // The QR image loads asynchronously, and it must end up as something other than the
        // launcher icon.
        assertNotEquals(R.drawable.ic_launcher, shadowOf(qr.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.copyupi2b).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9000000001@upi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.min)).getText().toString().endsWith("(Min : 100)"));
        dialog.findViewById(R.id.upiapp1).performClick();
        awaitToast("App not found / registered");

        screen.findViewById(R.id.downloadqr).performClick();
        // Downloading the QR first asks for storage permission, and no download is queued before
        // the answer arrives.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Feeds back a granted result for request code 5, after which the download points at
        // TEER_ASSETS/QR.jpg under the server address.
        screen.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(url + "TEER_ASSETS/QR.jpg", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        LinearLayout offers = screen.findViewById(R.id.ntcontainer);
        assertEquals(2, offers.getChildCount());
        // The second offer shows the bonus worked in: 1000 plus 15% is 1150. Buying it fills the
        // amount field with the base of 1000.
        assertEquals("1150 (+15%)", ((TextView) offers.getChildAt(1).findViewById(R.id.cnt3)).getText().toString());
        offers.getChildAt(1).findViewById(R.id.buy).performClick();
        assertEquals("1000", screen.edt(R.id.col2).getText().toString());
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        Points_QR_Offline screen = open();
        request(screen, "", "UTR 7");
        awaitToast("Invalid Amount");
        // An amount of zero is refused like an empty one; an empty transaction ID gets its own
        // message.
        request(screen, "0", "UTR 7");
        awaitToast("Invalid Amount");
        request(screen, "200", "");
        awaitToast("Invalid Transaction ID");
        request(screen, "200", "UTR 7");
        awaitToast("Requested Succesfully");
        // A successful request moves the screen on to home, so a new screen is built; reusing UTR
        // 7 there is refused with the server's message.
        screen = Robolectric.buildActivity(Points_QR_Offline.class).setup().get();
        request(screen, "300", "UTR 7");
        awaitToast("Transaction ID already used");
        // Pointing the server setting at a closed port makes the next request fail.
        prefs().edit().putString(App_Helper.SECURED_SERVER_10, unreachable()).apply();
        request(screen, "300", "UTR 8");
        awaitToast("No Connection");
        // After a failed request the button must be usable again.
        assertTrue(screen.findViewById(R.id.request).isEnabled());
    }
}
