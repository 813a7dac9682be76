/*
 * Stand-in for Glide's RequestBuilder: fetches the URL off the main thread, decodes it with
 * BitmapFactory and shows it; on any failure shows the error drawable.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestBuilder {
    private final Activity activity;
    private String url;
    private int error;

    RequestBuilder(Activity activity) {
        this.activity = activity;
    }

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder error(int resId) {
        error = resId;
        return this;
    }

    public void into(ImageView view) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IOException("not an image: " + url);
                activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                activity.runOnUiThread(() -> view.setImageResource(error));
            }
        }).start();
    }
}
