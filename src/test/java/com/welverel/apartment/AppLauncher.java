/*
 * Launches MainActivity under Robolectric with a launcher intent, passing the main_url system
 * property on as the main_url extra when it is set. It then prints the URL the web view loaded
 * last and the view's user agent.
 */
package com.welverel.apartment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, not a test: mvn -q test -Dtest=AppLauncher [-Dmain_url=...] launches MainActivity in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("main_url") != null) {
            intent.putExtra("main_url", System.getProperty("main_url"));
        }
        // setup() runs create, start and resume first, so the start page has already been
        // requested.
        WebView webapp = (WebView) Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.webapp);
        System.out.println(shadowOf(webapp).getLastLoadedUrl());
        System.out.println(webapp.getSettings().getUserAgentString());
    }
}
