/*
 * Entry screen that decides where the user goes. It makes sure the server address settings exist
 * and sends a signed-out user to the login screen. Otherwise it fetches the user's settings,
 * stores each returned field in the shared settings and opens home.
 */
package com.live.teer3;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

public class App_Splash extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // the string resources unless the settings already point elsewhere
        putShared(SECURED_SERVER_10, getShared(SECURED_SERVER_10, getString(R.string.server)));
        putShared(HOST, getShared(HOST, getString(R.string.host)));

        // With no stored userID nobody is signed in, so no settings request is made.
        if (getShared("userID").isEmpty()) {
            startActivityFade(Account_Login_Register.class);
            return;
        }
        String url = getShared(SECURED_SERVER_10) + "settings.php?a=" + getShared("userID") + "&a_p=" + getShared("password");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject j = new JSONObject(new JSONTokener(response));
                for (Iterator<String> keys = j.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each top-level field is stored as text under its own key, overwriting any
                    // older value. A nested value is stored as its JSON text, which App_Home
                    // parses again for gamesjson.
                    putShared(key, j.get(key).toString());
                }
                startActivityFade(App_Home.class);
            } catch (Exception e) {
                // A reply that isn't JSON is only logged, and the splash screen stays open.
                log(e.getMessage());
            }
        }, error -> sendToast("No Connection"));
        mRequestQueue.add(stringRequest);
    }
}
