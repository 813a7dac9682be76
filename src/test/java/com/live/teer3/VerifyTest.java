/*
 * Robolectric tests for Account_Verify, the phone verification screen, run against ServerTest's
 * seeded server. A helper signs in, enters a number and asks for a code. The tests then check the
 * code-entry part, the resend countdown, the WhatsApp contact link and a successful verification
 * that stores the new phone. They also check the refusals for a short code, a wrong code, a number
 * already in use and a short number.
 */
package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class VerifyTest extends ServerTest {

    Account_Verify sendCode(String number) throws InterruptedException {
        signIn();
        Account_Verify verify = Robolectric.buildActivity(Account_Verify.class).setup().get();
        verify.edt(R.id.number).setText(number);
        verify.findViewById(R.id.sendotp).performClick();
        awaitToast("OTP Sent Succesfully");
        return verify;
    }

    @Test
    public void rightCodeVerifiesThePhone() throws InterruptedException {
        Account_Verify verify = sendCode("9000011111");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verifypart).getVisibility());
        assertEquals("Enter code received on 9000011111", verify.tv(R.id.info).getText().toString());
        // Thirty seconds in, the countdown shows 30; after 61 seconds it offers a resend, so it
        // runs for 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30", verify.tv(R.id.resend).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend OTP", verify.tv(R.id.resend).getText().toString());
        verify.findViewById(R.id.contactus).performClick();
        // The link uses the whatsapp setting as the number and App_Helper.encode's form encoding,
        // so the comma becomes %2C and each space becomes +.
        assertEquals("https://api.whatsapp.com/send?phone=919000000000&text=Hi%2C+I+am+having+trouble+in+verifying+phone.",
                shadowOf(verify).getNextStartedActivity().getDataString());

        // The right code is read from the stored OTP setting.
        verify.edt(R.id.otp).setText(prefs().getString("OTP", ""));
        verify.findViewById(R.id.verify).performClick();
        // Success shows as the Phone setting being replaced by the verified number.
        await(() -> "9000011111".equals(prefs().getString("Phone", "")));
        // A second of the clock is passed before App_Splash is expected to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opened(verify, App_Splash.class);
    }

    @Test
    public void badNumbersAndCodesAreRefused() throws InterruptedException {
        Account_Verify verify = sendCode("9123456789");
        verify.edt(R.id.otp).setText("12345");
        verify.findViewById(R.id.verify).performClick();
        awaitToast("Enter 6 Digit Code");
        // Picks a six-digit code that is sure to differ from the stored one.
        verify.edt(R.id.otp).setText(prefs().getString("OTP", "").equals("111111") ? "222222" : "111111");
        verify.findViewById(R.id.verify).performClick();
        awaitToast("Invalid OTP");

        // the number of the seed's other user
        verify.edt(R.id.otp).setText(prefs().getString("OTP", ""));
        verify.findViewById(R.id.verify).performClick();
        awaitToast("Number exists, Please enter another number");
        // After this refusal the screen returns to number entry and hides the code part.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.sendpart).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.verifypart).getVisibility());

        verify.edt(R.id.number).setText("91234");
        verify.findViewById(R.id.sendotp).performClick();
        awaitToast("Invalid Number");
        // Back must lead to the login screen; opened fails on any other screen.
        verify.findViewById(R.id.back).performClick();
        opened(verify, Account_Login_Register.class);
    }
}
