/*
 * Verifies a phone number with a one-time code. The user enters a ten-digit number, and a
 * six-digit code is generated on the device, saved in shared storage and sent to the SendOTP
 * endpoint with that number. The user then types the code back. A self-repeating one-second
 * handler runs the resend countdown once a code has been sent. A matching code triggers a
 * verifyphone request: on success the number is saved and the splash screen opens, while a
 * duplicate-number reply returns the user to the send step.
 */
package com.live.teer3;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.security.SecureRandom;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Verify extends App_Helper {
    /**
     * Seconds left before a resend is allowed. sendOTP sets it to 60, and the ticker counts it
     * down to 0, the only value at which the resend click is accepted.
     */
    int timeout = 20;

    /**
     * Stays false until the first sendOTP call, so the ticker changes nothing before a code is
     * requested.
     */
    boolean sentotp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyphone);


        String phone = getShared("Phone");
        edt(R.id.number).setText(phone);


        findViewById(R.id.back).setOnClickListener(v ->  startActivityLeft(Account_Login_Register.class));


        // Counts down the resend timer once per second after an OTP was sent
        final Handler handler = new Handler();
             handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the loop once the activity is destroyed; without this return the runnable
                // would keep rescheduling itself forever.
                if (isDestroyed()) return;
                // Rescheduling before the branches keeps the one-second tick running whichever
                // branch runs below.
                handler.postDelayed(this, 1000);

                if(sentotp) {
                    if (timeout > 0) {
                        timeout--;
                        tv(R.id.resend).setText(timeout+"");
                    } else {
                        timeout = 0;
                        tv(R.id.resend).setText("Resend OTP");
                        findViewById(R.id.contactus).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);



        findViewById(R.id.sendotp).setOnClickListener(v -> {
            // Only the length is checked, so any ten characters pass, not just digits.
            if(edt(R.id.number).getText().toString().length()==10) {
                sendToast("Sending OTP...");
                findViewById(R.id.sendpart).setVisibility(View.GONE);
                findViewById(R.id.verifypart).setVisibility(View.VISIBLE);
                tv(R.id.info).setText("Enter code received on "+edt(R.id.number).getText().toString());


                sendOTP();
            }
            else {
                sendToast("Invalid Number");
            }
        });



        tv(R.id.resend).setOnClickListener(v -> {
            if(timeout==0){
                sendToast("Resending OTP...");
                // Reuses the send button's handler, so the number is validated again and sendOTP
                // restarts the 60-second countdown.
                findViewById(R.id.sendotp).performClick();

            }
        });


        findViewById(R.id.verify).setOnClickListener(v -> {
                String code = edt(R.id.otp).getText().toString();
                if(code.length()==6){
                    verifyCode(code);
                }
                else {
                    sendToast("Enter 6 Digit Code");
                }
        });

        findViewById(R.id.contactus).setOnClickListener(v -> whatsAppShare("Hi, I am having trouble in verifying phone."));

    }


    void sendOTP() {

        // Reset before the request is queued, so the countdown starts even if the request later
        // fails.
        timeout = 60;
        sentotp = true;


        SecureRandom random = new SecureRandom();
        // nextInt(999999) yields 0 to 999998, and %06d zero-pads the result, so 42 becomes
        // "000042". The code is always six characters, matching the length check on the verify
        // button.
        String OTP = String.format("%06d", random.nextInt(999999));
        // Stored so verifyCode can compare against it and verifyphone can send it; a resend
        // overwrites the previous code.
        putShared("OTP", OTP);

        String url = getShared(SECURED_SERVER_10) + "SendOTP.php?" +
                "a=" + edt(R.id.number).getText().toString() +
                "&b=" + OTP;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                sendToast("OTP Sent Succesfully");
            } catch (Exception ignored) {
            }
        }, error -> sendToast("No Connection"));
        mRequestQueue.add(stringRequest);


    }





    void verifyCode(String code) {
        try {
            // Compares against the code from the latest sendOTP. Any exception thrown here or
            // while verifyphone builds its request sends the user back to the number-entry step.
            if (getShared("OTP").equals(code)) {
                sendToast("Verifying...");
                verifyphone();
            } else {
                sendToast("Invalid OTP");
            }
        } catch (Exception e) {
            log(e.getMessage());
            tv(R.id.heading).setText("Enter Registered Phone Number");
            findViewById(R.id.verifypart).setVisibility(View.GONE);
            findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
            sendToast(e.getMessage());

        }
    }



void verifyphone(){
    String url = getShared(SECURED_SERVER_10)+"verifyphone.php?"+
            "a="+edt(R.id.number).getText().toString()+
            "&b="+getShared("userID") +
            "&c="+getShared("OTP");
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
        try {
            JSONObject j = new JSONObject(new JSONTokener(response));
            // Only the status "true" or this exact duplicate-number message is handled; any other
            // status leaves the screen unchanged.
            if(j.get("status").toString().equals("true")){
                putShared("Phone",edt(R.id.number).getText().toString());
                // Waits one second before the splash screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivityFade(App_Splash.class);
                    }
                }, 1000);
            }
            else if (j.get("status").toString().equals("Number exists, Please enter another number")) {

                sendToast(j.get("status").toString());
                findViewById(R.id.verifypart).setVisibility(View.GONE);
                findViewById(R.id.sendpart).setVisibility(View.VISIBLE);
                tv(R.id.sendotp).setText("Send OTP");
                tv(R.id.verify).setText("Verify");
                // Clears the col1 field along with the reset back to the send step.
                edt(R.id.col1).setText("");
            }
        } catch (Exception e) {
            // Reached when the response isn't JSON or has no status field.
            sendToast("Request Failed, Please Try Again");
        }
    }, error -> sendToast("No Connection"));
    mRequestQueue.add(stringRequest);
}


    @Override
    public void onBackPressed() {
        super.onBackPressed();
       startActivityLeft(Account_Login_Register.class);
    }
}
