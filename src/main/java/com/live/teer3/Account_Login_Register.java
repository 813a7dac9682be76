/*
 * Signs a user in with a phone number and password. Tapping the login button checks the number's
 * length and sends both values to the server's login endpoint through the inherited Volley queue.
 * On success it stores the returned identity in the shared settings and hands over to App_Splash,
 * which then loads the rest of the settings.
 */
package com.live.teer3;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Login_Register extends App_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login).setOnClickListener(v -> login());
    }

    void login() {
        String phone = edt(R.id.number).getText().toString();
        String password = edt(R.id.password).getText().toString();
        // Only the length is checked here: "98765" is refused before any request is made.
        if (phone.length() != 10) {
            sendToast("Invalid Number");
            return;
        }
        // The base address is the one App_Splash stored in the settings before it opened this
        // screen; the phone goes in as a and the password as b.
        String url = getShared(SECURED_SERVER_10) + "login.php?a=" + phone + "&b=" + password;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject j = new JSONObject(new JSONTokener(response));
                // The status is compared as text. Only "true" signs in; any other value is shown
                // as the message itself, such as "Wrong Password".
                if (j.get("status").toString().equals("true")) {
                    putShared("userID", j.get("userID").toString());
                    putShared("password", password);
                    putShared("Phone", phone);
                    putShared("Username", j.get("Username").toString());
                    // App_Splash now finds a userID, so it fetches the settings before opening
                    // home.
                    startActivityFade(App_Splash.class);
                } else {
                    sendToast(j.get("status").toString());
                }
            } catch (Exception e) {
                // A reply that isn't JSON, or that lacks a field, is only logged, so the user
                // stays on this screen with no message.
                log(e.getMessage());
            }
        }, error -> sendToast("No Connection"));
        mRequestQueue.add(stringRequest);
    }
}
