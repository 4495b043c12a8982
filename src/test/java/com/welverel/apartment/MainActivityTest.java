package com.welverel.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE = "http://app.rental.example/App/";
    static final String HOME = SITE + "index";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webapp;

    @Before
    public void launch() {
        launch(new Intent());
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webapp = (WebView) activity.findViewById(R.id.webapp);
    }

    private String lastUrl() {
        return shadowOf(webapp).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsHomeWithAppUserAgent() {
        assertTrue(webapp instanceof MyWebView);
        assertEquals(HOME, lastUrl());
        assertTrue(webapp.getSettings().getUserAgentString().endsWith(" APARTMENT/1.0"));
    }
}
