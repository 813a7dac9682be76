package com.live.teer3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/** Runs the stand-in server in-process on a free port, or uses the one -Dserver=URL names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static ApiServer server;
    static String url;

    @BeforeClass
    public static void startServer() throws IOException {
        url = System.getProperty("server");
        if (url == null) {
            server = new ApiServer(0);
            server.start();
            url = "http://localhost:" + server.port() + "/";
        }
    }

    @AfterClass
    public static void stopServer() throws IOException {
        if (server != null) server.stop();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    /** An address on this machine where nothing listens. */
    static String unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    /** Lets Volley's answers land on the main looper, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that {@code from} opens, started as the system would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** User 1 of the seed signed in, with the settings App_Splash loads. */
    static App_Home signIn() throws InterruptedException {
        prefs().edit().putString(App_Helper.SECURED_SERVER_10, url).putString(App_Helper.HOST, url)
                .putString("userID", "1").putString("password", "secret")
                .putString("Phone", "9876543210").putString("Username", "Asha").apply();
        return opened(Robolectric.buildActivity(App_Splash.class).setup().get(), App_Home.class);
    }
}
