package com.welverel.apartment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pingplusplus.android.PaymentActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SiteTestBase {
    static final String SITE = "http://app.rental.example/App/";
    static final String HOME = SITE + "index";
    static final String HOUSE = "https://app.rental.example/App/houseinfo?id=3";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webapp;
    private WebViewClient client;

    @Before
    public void launch() {
        launch(new Intent());
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webapp = (WebView) activity.findViewById(R.id.webapp);
        client = shadowOf(webapp).getWebViewClient();
    }

    private String lastUrl() {
        return shadowOf(webapp).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsHomeWithAppUserAgentAndShowsProgress() {
        assertTrue(webapp instanceof MyWebView);
        assertEquals(HOME, lastUrl());
        assertTrue(webapp.getSettings().getUserAgentString().endsWith(" APARTMENT/1.0"));
        View progress = activity.findViewById(R.id.rl_progress);
        WebChromeClient chrome = shadowOf(webapp).getWebChromeClient();
        chrome.onProgressChanged(webapp, 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webapp, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    private Intent pay(String link, int channel) throws InterruptedException {
        client.shouldOverrideUrlLoading(webapp, link);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paychoose")).getView();
        dialog.findViewById(channel).performClick();
        dialog.findViewById(R.id.submit_bt).performClick();
        idleUntil(5000, () -> shadowOf(activity).peekNextStartedActivity() != null
                || "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void payLinkPaysThroughSiteAndPingpp() throws InterruptedException {
        Intent charge = pay(SITE + "needpay2?orderid=77&from=list", R.id.pay_zhifubao_rb);
        assertTrue(server.requests.contains("POST /App/pingpay {channel=alipay, orderid=77}"));
        assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"order_no\":\"77\""));
        payResult(activity, charge, "success");
        assertEquals("支付成功  2", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "hydropowerlist", lastUrl());

        payResult(activity, pay(SITE + "needpay?orderid=78", R.id.pay_weixin_rb), "fail");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        assertNull(pay(SITE + "needpay?orderid=&from=list", R.id.pay_weixin_rb));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(webapp, SITE + "needpay?orderid=79");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paychoose");
        dialog.getView().findViewById(R.id.cancel_bt).performClick();
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void loggedInPageBindsPushChannelOnce() throws InterruptedException {
        String channel = GlobalUtil.getFromShare(activity, "device_id");
        assertFalse(channel.isEmpty());
        String bind = "POST /App/bindPush {app_user_phone=13800000000, channel_id=" + channel + "}";
        CookieManager.getInstance().setCookie(HOME, "PHPSESSID=abc");
        client.onPageFinished(webapp, HOME);
        CookieManager.getInstance().setCookie(HOME, "app_user_phone=13800000000");
        client.onPageFinished(webapp, HOME);
        idleUntil(1000, () -> false);
        client.onPageFinished(webapp, HOUSE);
        client.shouldOverrideUrlLoading(webapp, SITE + "loginout");
        client.onPageFinished(webapp, HOME);
        idleUntil(5000, () -> Collections.frequency(server.requests, bind) == 2);
        assertEquals(2, server.requests.stream().filter(r -> r.contains("/App/bindPush")).count());
        assertEquals(2, Collections.frequency(server.requests, bind));
    }

}
