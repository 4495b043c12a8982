package com.welverel.apartment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pingplusplus.android.PaymentActivity;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import server.AppServer;

/** Runs the site's app API stand-in for a test class; the waits and payment results that the tests share. */
public abstract class SiteTestBase {
    /**
     * One server per test class, shared by its tests and stopped after the class.
     */
    static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where the app's HTTP answers arrive, until done holds or millis pass. */
    static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // Checks done before each idle, then sleeps 10 ms. With done always false and millis 1000,
        // it idles about 100 times.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the Ping++ stand-in on the charge with the given answer and hands its result to the caller. */
    static void payResult(Activity caller, Intent charge, String answer) {
        PaymentActivity.answerNext(answer);
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, charge).create().get();
        // Robolectric matches charge to the request code it was started with and delivers the
        // result to the caller's onActivityResult.
        shadowOf(caller).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }
}
