/*
 * Lets a user add coins by paying outside the app. onCreate fills the screen from stored shared
 * values and shows a QR image that can also be saved to the public Pictures folder. Each of three
 * copy buttons puts a payment ID on the clipboard and then opens a dialog of payment-app
 * launchers. Offer rows built by showOffers fill the amount field, and RequestCoins sends that
 * amount and a typed transaction ID to the server as a GET request. Both the back button and the
 * system back key start App_Home.
 */
package com.live.teer3;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Points_QR_Offline extends App_Helper {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_points_offline);
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("offline_text")));
        findViewById(R.id.back).setOnClickListener(v -> goback());
        findViewById(R.id.trouble).setOnClickListener(v -> whatsAppShare("Hi, I am requesting coins."));

        tv(R.id.copyupi1).setText(getShared("copyupi1"));
        tv(R.id.copyupi2).setText(getShared("copyupi2"));
        tv(R.id.copyupi3).setText(getShared("copyupi3"));
        // Each of the three copy buttons puts its matching stored ID on the clipboard and then
        // shows the payment dialog; any failure is swallowed, so neither the toast nor the dialog
        // appears.
        findViewById(R.id.copyupi1b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi1"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            } catch (Exception e) {

            }
        });
        findViewById(R.id.copyupi2b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi2"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            } catch (Exception e) {

            }
        });
        findViewById(R.id.copyupi3b).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared("copyupi3"));
                clipboard.setPrimaryClip(clip);
                sendToast("Copied Succesfully");
                show_dialog_payment();
            } catch (Exception e) {

            }
        });
        // The saved file is named from the URL's last path segment, here QR.jpg.
        findViewById(R.id.downloadqr).setOnClickListener(v -> downloadImage(getShared(HOST) + "TEER_ASSETS/QR.jpg"));
        findViewById(R.id.request).setOnClickListener(v -> RequestCoins());

        // The query part built from genDate changes the URL from minute to minute, so Glide treats
        // it as a new image instead of reusing a cached copy; if loading fails, the launcher icon
        // is shown.
        Glide.with(this).load(getShared(HOST) + "TEER_ASSETS/QR.jpg?a=" + genDate("MMddHHmm")).error(R.drawable.ic_launcher).into(imv(R.id.qr));
        showOffers();
    }

    void downloadImage(String url) {
        // With write permission already granted the download starts at once; otherwise a request
        // with code 5 is made and onRequestPermissionsResult starts it.
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadFile(url);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the QR download for any result without reading requestCode or grantResults, so it
        // also runs after a refusal.
        downloadFile(getShared(HOST) + "TEER_ASSETS/QR.jpg");
    }

    void downloadFile(String url) {
        sendToast("Downloading...");
        // For .../TEER_ASSETS/QR.jpg, lastIndexOf finds the final slash and the text after it
        // gives QR.jpg, which serves as both the title and the file name under Pictures.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + fileName);
        // Of the two visibility calls the later one takes effect, so the notification shows during
        // and after the download; metered and roaming networks are both allowed.
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url)).setTitle(fileName).setDescription("Downloading").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setDestinationUri(Uri.fromFile(file)).setAllowedOverMetered(true).setAllowedOverRoaming(true);
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue hands the job to the system download service and returns at once; nothing here
        // follows its progress.
        dm.enqueue(r);
    }

    void showOffers() {
        try {
            // The placeholder is set first and hidden only once a row is added, so an empty array,
            // or a parse failure caught below, leaves No Offers Found on screen.
            tv(R.id.loading).setText("No Offers Found");
            JsonParser parser = new JsonParser();
            // Offers must hold a JSON array of objects, each with offeramt and offervalue as
            // integer strings; a missing key or non-numeric value ends the loop through the catch,
            // keeping the rows already added.
            JsonArray array = parser.parse(getShared("Offers")).getAsJsonArray();
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout container = findViewById(R.id.ntcontainer);

            Typeface type = Typeface.createFromAsset(getAssets(), "font.ttf");
            View[] rowView = new View[array.size()];

            for (int i = 0; i < array.size(); i++) {
                JsonObject object = array.get(i).getAsJsonObject();
                rowView[i] = inflater.inflate(R.layout.offers, null);
                TextView col1 = rowView[i].findViewById(R.id.cnt1);
                col1.setTypeface(type);
                TextView col2 = rowView[i].findViewById(R.id.cnt2);
                col2.setTypeface(type);
                TextView col3 = rowView[i].findViewById(R.id.cnt3);
                col3.setTypeface(type);
                TextView col4 = rowView[i].findViewById(R.id.buy);
                col4.setTypeface(type);
                // Bonus percent is the extra amount over the price: offeramt 50 and offervalue 500
                // give 50 / 500 * 100 = 10.0. The division is in float, so a zero offervalue gives
                // Infinity or NaN instead of throwing.
                float ov = (float) Integer.parseInt(object.get("offeramt").getAsString()) / (float) Integer.parseInt(object.get("offervalue").getAsString()) * 100;
                col4.setText("BUY @ " + object.get("offervalue").getAsString());
                col2.setText(Html.fromHtml(object.get("offervalue").getAsString()));
                // The two ints are added before any string is joined, so the same offer shows 550
                // followed by (+10%), with the percent cut to its whole part by fix.
                col3.setText(Html.fromHtml(Integer.parseInt(object.get("offeramt").getAsString()) + Integer.parseInt(object.get("offervalue").getAsString()) + " <b><font color=#2196F3>(+" + fix(ov) + "%)"));
                // Buy only copies the offer price into the amount field col2 that RequestCoins
                // reads; no payment or request is made here.
                rowView[i].findViewById(R.id.buy).setOnClickListener(v -> {
                    try {
                        sendToast("Connecting...");
                        edt(R.id.col2).setText(object.get("offervalue").getAsString());
                        sendToast("Complete Payment to get reward");
                    } catch (Exception e) {
                        Log.e("ERROR", e.toString());
                    }
                });
                container.addView(rowView[i]);
                tv(R.id.loading).setVisibility(View.GONE);
            }

        } catch (Throwable t) {
            Log.e("ERROR", t.toString());
        }
    }

    void RequestCoins() {
        try {
            // amt must parse as a positive int; a non-numeric or out-of-range value throws
            // NumberFormatException, which the outer catch reports as Invalid Amount.
            String amt = edt(R.id.col2).getText().toString();
            String uid = edt(R.id.col3).getText().toString();
            if (amt.isEmpty()) {
                sendToast("Invalid Amount");
                return;
            } else {
                if (Integer.parseInt(amt) <= 0) {
                    sendToast("Invalid Amount");
                    return;
                }
            }
            if (uid.isEmpty()) {
                sendToast("Invalid Transaction ID");
                return;
            }
            sendToast("Please wait...");
            // The request button stays disabled until the response or error callback re-enables
            // it, so further taps cannot send more requests while one is pending.
            findViewById(R.id.request).setEnabled(false);
            // Only the transaction ID is URL-encoded; the amount has already been checked as an
            // integer, and the other shared values are inserted as stored.
            String url = getShared(SECURED_SERVER_10) + "addPointsM.php?a=" + getShared("userID") + "&b=" + amt + "&c=" + getShared("Phone") + "&d=" + URLEncoder.encode(uid, "UTF-8") + "&a_p=" + getShared("password");
            StringRequest postRequest = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    findViewById(R.id.request).setEnabled(true);
                    JSONObject jobject = new JSONObject(new JSONTokener(response));
                    Object status = jobject.get("status");
                    // status is compared as text, so both JSON true and the string true count as
                    // success; any other value is shown as the message, and a missing status
                    // throws into the Request Failed toast.
                    if (status.toString().equals("true")) {
                        Send_Notification(getApplicationContext(), "Deposit Request Taken", "₹" + amt + " will be credited after validating transaction.", null);
                        Send_Push_Notification(UA_ADMIN, "New Deposit Request [NT3]", "₹" + amt + " requested by " + getShared("Username"), "");
                        sendToast("Requested Succesfully");
                        goback();
                    } else {
                        sendToast(jobject.get("status").toString());
                    }
                } catch (Exception e) {
                    sendToast("Request Failed, Please Try Again");
                }
            }, error -> {
                findViewById(R.id.request).setEnabled(true);
                sendToast("No Connection");
            });
            // The inherited mRequestQueue runs the request off the main thread, and Volley
            // delivers both callbacks on the main thread, which is why they can touch views.
            mRequestQueue.add(postRequest);
        } catch (Exception e) {
            sendToast("Invalid Amount");
        }
    }

    /**
     * Truncates a float to its whole part through its string form: 12.5f becomes "12.5." and the
     * text before the first dot, 12, is kept; the added dot keeps indexOf from returning -1 for
     * values such as Infinity.
     */
    String fix(float s) {
        return ((s + ".").substring(0, (s + ".").indexOf(".")));
    }

    /**
     * Shows how to pay once an ID is copied: the text reads minAddAmount as the minimum, and five
     * buttons each try to launch a fixed app package.
     */
    void show_dialog_payment() {
        final Dialog dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_copyupi);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.setCancelable(true);
        tv(dialog1.findViewById(R.id.min)).setText("3. Paste copied UPI/Number and pay the amount. (Min : " + getSharedInt("minAddAmount") + ")");
        dialog1.findViewById(R.id.upiapp1).setOnClickListener(v -> openApp("com.google.android.apps.nbu.paisa.user"));
        dialog1.findViewById(R.id.upiapp2).setOnClickListener(v -> openApp("com.phonepe.app"));
        dialog1.findViewById(R.id.upiapp3).setOnClickListener(v -> openApp("net.one97.paytm"));
        dialog1.findViewById(R.id.upiapp4).setOnClickListener(v -> openApp("com.mobikwik_new"));
        dialog1.findViewById(R.id.upiapp5).setOnClickListener(v -> openApp("com.whatsapp"));
        // The layout params are copied from the window and applied after show(), so the dialog
        // spans the full width while its height follows its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog1.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog1.show();
        dialog1.getWindow().setAttributes(layoutParams);
    }

    void openApp(String pack) {
        try {
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity; starting that null intent throws, and the catch shows the
            // not-found toast.
            Intent intent = getPackageManager().getLaunchIntentForPackage(pack);
            startActivity(intent);
        } catch (Exception e) {
            sendToast("App not found / registered");
        }
    }

    void goback() {
        // Opens App_Home through startActivityFade instead of finishing; onBackPressed takes the
        // same path.
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
