/*
 * Stand-in for Glide (com.github.bumptech.glide), whose Android build is not served here:
 * only the members the app calls. Glide.with(activity).load(url).error(res).into(view).
 */
package com.bumptech.glide;

import android.app.Activity;

public class Glide {
    public static RequestBuilder with(Activity activity) {
        return new RequestBuilder(activity);
    }
}
