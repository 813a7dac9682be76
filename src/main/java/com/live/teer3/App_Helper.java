/*
 * Base activity that gives subclasses shared helpers: string settings kept in a private "settings"
 * preferences file, view lookup with an asset font, screen switches that close the current screen,
 * local and server-sent notifications, and date and time formatting. onCreate creates the Volley
 * queue, so a subclass must call super.onCreate before it sends a push request. The font is loaded
 * on the first tv call and reused after that. Every date helper uses Locale.US, and the ones that
 * parse return their input unchanged when parsing fails.
 */
package com.live.teer3;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class App_Helper extends Activity {
    // names of stored settings
    static final String SECURED_SERVER_10 = "SECURED_SERVER_10";
    static final String HOST = "HOST";
    // the admins' push address
    static final String UA_ADMIN = "admins";

    /**
     * Created in onCreate and used only by Send_Push_Notification; it is null before onCreate has
     * run.
     */
    RequestQueue mRequestQueue;
    /**
     * Cache for the asset font; tv fills it the first time it is called on this activity.
     */
    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(this);
    }

    String getShared(String key) {
        return getShared(key, "");
    }

    String getShared(String key, String def) {
        return getSharedPreferences("settings", MODE_PRIVATE).getString(key, def);
    }

    /**
     * A missing key reads as "", which fails to parse, so it gives 0, and so does any other
     * non-number such as "abc".
     */
    int getSharedInt(String key) {
        try {
            return Integer.parseInt(getShared(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void putShared(String key, String value) {
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString(key, value).apply();
    }

    EditText edt(int id) {
        return findViewById(id);
    }

    TextView tv(int id) {
        return tv((TextView) findViewById(id));
    }

    TextView tv(TextView view) {
        if (font == null) font = Typeface.createFromAsset(getAssets(), "font.ttf");
        view.setTypeface(font);
        return view;
    }

    ImageView imv(int id) {
        return findViewById(id);
    }

    void sendToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void log(String text) {
        log("App_Helper", text);
    }

    void log(String tag, String text) {
        Log.d(tag, String.valueOf(text));
    }

    /**
     * finish() runs after the new screen starts, so Back does not return to this one;
     * startActivityLeft does the same with a slide animation.
     */
    void startActivityFade(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    void startActivityLeft(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    /**
     * Form-style UTF-8 encoding for query values, so "a b&c" becomes "a+b%26c"; if encoding
     * throws, the raw text is returned.
     */
    String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The phone number comes from the stored "whatsapp" setting, and the text is encoded so spaces
     * or & cannot split the query.
     */
    void whatsAppShare(String text) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + getShared("whatsapp") + "&text=" + encode(text))));
    }

    void Send_Notification(Context context, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel, so the "main" channel is registered on
        // each call before the builder is created.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("main", "Requests", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "main");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text).setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the current time in milliseconds truncated to int, so notifications posted in
        // different milliseconds get different ids and do not replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    void Send_Push_Notification(String to, String title, String text, String image) {
        // The base address is read from the stored setting, and each of the four values is encoded
        // as query parameters a to d.
        String url = getShared(SECURED_SERVER_10) + "sendPush.php?a=" + encode(to) + "&b=" + encode(title)
                + "&c=" + encode(text) + "&d=" + encode(image);
        // The response body and any error are only logged; nothing is returned to the caller.
        mRequestQueue.add(new StringRequest(Request.Method.GET, url, this::log, error -> log(String.valueOf(error))));
    }

    void date_dialog(EditText field, String format) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date, and its month is zero-based like Calendar's, so c.set
        // takes it unchanged before the format is applied.
        new DatePickerDialog(this, (view, year, month, day) -> {
            c.set(year, month, day);
            field.setText(new SimpleDateFormat(format, Locale.US).format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    String genDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    // a date or time from one format to another; the input back when it can't be read
    String reformat(String s, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(s));
        } catch (Exception e) {
            return s;
        }
    }

    String indate(String d) {
        return reformat(d, "yyyy-MM-dd", "dd/MM/yyyy");
    }

    String outdate(String d) {
        return reformat(d, "dd/MM/yyyy", "yyyy-MM-dd");
    }

    /**
     * For example, "14:05:00" becomes "02:05 PM"; text that does not match HH:mm:ss comes back
     * unchanged.
     */
    String intime(String t) {
        return reformat(t, "HH:mm:ss", "hh:mm a");
    }

    // all three as HH:mm:ss, which sort as text
    boolean inbetween_time(String start, String end, String now) {
        // Both ends are inclusive, and a range that crosses midnight (start "22:00:00", end
        // "02:00:00") gives false for every now value.
        return now.compareTo(start) >= 0 && now.compareTo(end) <= 0;
    }

    /**
     * Pads a one-character string: "7" becomes "07", while "" and "12" are returned unchanged.
     */
    String ch0(String s) {
        return s.length() == 1 ? "0" + s : s;
    }
}
