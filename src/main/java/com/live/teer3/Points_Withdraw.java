/*
 * Lets a user withdraw coins. onCreate shows the stored balance, fee rate, daily request count and
 * allowed hours, and a text watcher on the amount field shows the fee split after each edit.
 * Outside the allowed hours, or on a Sunday, the withdraw button is greyed and only shows a toast;
 * otherwise Withdraw checks the amount against the minimum, the balance and the daily limit before
 * sending a GET request. On success the stored balance is replaced with the server's value and the
 * local request count rises by one before the profile screen opens.
 */
package com.live.teer3;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Points_Withdraw extends App_Helper {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_withdraw_coins);
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("withdrawcoin")));
        tv(R.id.trouble).setText(Html.fromHtml("Having Trouble During Withdrawal ? <b><font color=#311B92>Contact Us"));
        // with_Req is the used request count and withdraw_limit the cap that Withdraw compares it
        // against.
        tv(R.id.limit).setText(Html.fromHtml("Used Daily Requests : <b><font color=#311B92>" + getSharedInt("with_Req") + "/" + getSharedInt("withdraw_limit")));
        tv(R.id.charge).setText(Html.fromHtml("Service Charge : <b><font color=#311B92>" + getSharedInt("coinswithdraw") + "%"));
        tv(R.id.timings).setText(Html.fromHtml("Withdraw Time : <b><font color=#311B92>" + intime(getShared("withdraw_start")) + " - " + intime(getShared("withdraw_end"))));
        tv(R.id.balance).setText(Html.fromHtml("Available Coins : <b><font color=#311B92>" + getShared("Balance")));
        findViewById(R.id.back).setOnClickListener(v -> goback());
        findViewById(R.id.trouble).setOnClickListener(v -> whatsAppShare("Hi, I am having trouble in withdraw."));
        findViewById(R.id.withdraw).setOnClickListener(v -> Withdraw());

        ((EditText) findViewById(R.id.col1)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit to the amount re-runs processfees; an empty or unparsable amount leaves
            // the charge line as it was.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    processfees();
                } catch (Exception e) {

                }
            }
        });

        // The Sunday check runs after the time check, so on Sunday its text and listener replace
        // the time-window ones. The screen is judged once when opened; staying on it past the
        // start time does not re-enable the button.
        if (!inbetween_time(getShared("withdraw_start"), getShared("withdraw_end"), genDate("HH:mm:ss"))) {
            findViewById(R.id.withdraw).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            tv(R.id.withdraw).setText("Withdraw Time : " + intime(getShared("withdraw_start")) + " - " + intime(getShared("withdraw_end")));
            findViewById(R.id.withdraw).setOnClickListener(v -> sendToast("Withdraw Time : " + intime(getShared("withdraw_start")) + " - " + intime(getShared("withdraw_end"))));
        }
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            findViewById(R.id.withdraw).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            tv(R.id.withdraw).setText("Sunday Withdrawal Off");
            findViewById(R.id.withdraw).setOnClickListener(v -> sendToast("Withdrawals Are Off On Sunday"));
        }
    }

    void processfees() {
        try {
            String amt = edt(R.id.col1).getText().toString();
            // Integer maths truncates the fee: 1000 at 5% gives 1000 * 5 / 100 = 50 and 950
            // credited, while 99 gives 495 / 100 = 4 and 95 credited.
            int fees = Integer.parseInt(amt) * getSharedInt("coinswithdraw") / 100;
            int finalamt = Integer.parseInt(amt) - fees;
            tv(R.id.charge).setText("₹" + finalamt + " will be credited to your bank, ₹" + fees + " processing fees @ " + getSharedInt("coinswithdraw") + "% Rate)");
        } catch (Exception e) {
        }
    }

    void Withdraw() {
        try {
            String amt = edt(R.id.col1).getText().toString();
            if (amt.isEmpty()) {
                sendToast("Invalid Amount");
                return;
            } else {
                if (Integer.parseInt(amt) <= 0) {
                    sendToast("Invalid Amount");
                    return;
                }
            }
            // Checks run in order: empty, not positive, below the withdrawl minimum, above
            // Balance, then the daily count; the first to fail shows its toast and stops. A
            // non-numeric amount throws and is reported as Invalid Amount.
            if (Integer.parseInt(amt) < getSharedInt("withdrawl")) {
                sendToast("Minimum Withdrawal Amount : " + getSharedInt("withdrawl"));
                return;
            }
            if (Integer.parseInt(amt) > getSharedInt("Balance")) {
                sendToast("Insufficient Balance, Available : " + getSharedInt("Balance"));
                return;
            }
            if (getSharedInt("with_Req") >= getSharedInt("withdraw_limit")) {
                sendToast("Daily Withdraw Limit Reached, Please Request Tomorrow");
                return;
            }
            int fees = Integer.parseInt(amt) * getSharedInt("coinswithdraw") / 100;
            int finalamt = Integer.parseInt(amt) - fees;
            sendToast("Please wait...");
            findViewById(R.id.withdraw).setEnabled(false);
            // The request carries both the requested amount as b and the amount after fees as d,
            // computed the same way as in processfees.
            String url = getShared(SECURED_SERVER_10) + "withdrawPoints.php?a=" + getShared("userID") + "&b=" + amt + "&c=" + getShared("Phone") + "&d=" + finalamt + "&a_p=" + getShared("password");
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            findViewById(R.id.withdraw).setEnabled(true);
                            JSONObject jobject = new JSONObject(new JSONTokener(response));
                            Object status = jobject.get("status");
                            if (status.toString().equals("true")) {
                                // Balance is taken from the server reply, while with_Req is only
                                // raised by one locally, so the limit check sees the new count
                                // without another fetch.
                                putShared("Balance", jobject.get("balance").toString());
                                putShared("with_Req", "" + (getSharedInt("with_Req") + 1));
                                Send_Push_Notification(UA_ADMIN, "New Withdraw Request [NT3]", "₹" + amt + " requested by " + getShared("Username"), "");
                                Send_Notification(Points_Withdraw.this.getApplicationContext(), "Withdraw Request Taken", "₹" + finalamt + " will be credited to your bank within few hours.", null);
                                sendToast("Please Confirm Bank Details.");
                                startActivityFade(AccountMyProfile.class);
                            } else {
                                sendToast(jobject.get("status").toString());
                            }
                        } catch (Exception e) {
                            // A failure while reading the reply is only logged; the button has
                            // already been re-enabled by then.
                            log(e.getMessage());
                        }
                    },
                    error -> {
                        findViewById(R.id.withdraw).setEnabled(true);
                        sendToast("No Connection");
                    });
            // With zero retries, Volley does not resend a timed-out request, so the same
            // withdrawal is not submitted a second time on its own.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(postRequest);
        } catch (Exception e) {
            sendToast("Invalid Amount");
        }
    }

    void goback() {
        startActivityFade(App_Home.class);
    }

    @Override
    public void onBackPressed() {
        goback();
    }
}
