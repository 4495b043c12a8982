/*
 * Drives MainActivity under Robolectric while SiteTestBase's local site API runs, and checks the
 * web shell's start-up, navigation, link handling, payment, sharing and push binding. Before each
 * test, launch() builds a fresh activity and caches its web view and the WebViewClient the
 * activity installed. Tests call that client's callbacks directly instead of loading real pages,
 * then read the outcome from Robolectric shadows. Payment and binding requests really reach the
 * local server, so those tests pump the main looper through idleUntil.
 */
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

    /**
     * Replaces all four fields with a newly built activity. A test that relaunches then works only
     * with the new one, and the earlier activity is not destroyed here.
     */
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
        // Progress below 100 shows the rl_progress overlay, and 100 hides it again.
        chrome.onProgressChanged(webapp, 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(webapp, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void myWebViewSwallowsSecondDownWithin300ms() throws InterruptedException {
        // All three calls pass the same event, whose times are 0, so only the wall clock separates
        // them. The second call falls within 300 ms and is swallowed (true); after the 310 ms
        // sleep the next one is handled again.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertFalse(webapp.onTouchEvent(down));
        assertTrue(webapp.onTouchEvent(down));
        Thread.sleep(310);
        assertFalse(webapp.onTouchEvent(down));
    }

    @Test
    public void mainUrlOpensHttpPagesAtLaunchAndOnNewIntent() {
        launch(new Intent().putExtra("main_url", HOUSE));
        assertEquals(HOUSE, lastUrl());
        // newIntent reaches the already running activity, which must load the new main_url as
        // well.
        controller.newIntent(new Intent().putExtra("main_url", SITE + "rentlist"));
        assertEquals(SITE + "rentlist", lastUrl());
        launch(new Intent().putExtra("main_url", "tel:10086"));
        assertEquals(HOME, lastUrl());
    }

    @Test
    public void pullToRefreshReloadsAndStops() {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) activity.findViewById(R.id.container);
        srl.setRefreshing(true);
        // Fires the listener a pull gesture would call by reading SwipeRefreshLayout's private
        // mListener field; this breaks if the support library renames that field.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        assertEquals(1, shadowOf(webapp).getReloadInvocations());
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void backGoesBackThenSecondPressAtFirstPageExits() {
        // History HOME, HOUSE, map leaves the view at index 2. The back arrow goes to 1 and the
        // first key to 0, which makes two goBack calls. At the first page the next key only shows
        // the toast, and the key after that finishes the activity.
        for (String url : new String[]{HOME, HOUSE, SITE + "map"}) {
            shadowOf(webapp).pushEntryToHistory(url);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.findViewById(R.id.back_iv).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, shadowOf(webapp).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telLinkCalls() {
        // A tel: link is taken over (true) and dialled with ACTION_CALL. A site page returns
        // false, so the WebView loads it itself and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(webapp, "tel:10086"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webapp, SITE + "hotel?id=3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Follows a pay link up to the point where Ping++ would open. It returns the started
     * PaymentActivity intent, or null when only the failure toast appeared within 5 seconds.
     */
    private Intent pay(String link, int channel) throws InterruptedException {
        client.shouldOverrideUrlLoading(webapp, link);
        // Runs the pending fragment transaction so the paychoose dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paychoose")).getView();
        dialog.findViewById(channel).performClick();
        dialog.findViewById(R.id.submit_bt).performClick();
        // peek leaves the intent queued for the get below. The server's answer reaches the app on
        // the main looper, which idleUntil keeps pumping.
        idleUntil(5000, () -> shadowOf(activity).peekNextStartedActivity() != null
                || "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void payLinkPaysThroughSiteAndPingpp() throws InterruptedException {
        Intent charge = pay(SITE + "needpay2?orderid=77&from=list", R.id.pay_zhifubao_rb);
        // AppServer logs the fields from a TreeMap, so they appear sorted, with channel before
        // orderid.
        assertTrue(server.requests.contains("POST /App/pingpay {channel=alipay, orderid=77}"));
        assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"order_no\":\"77\""));
        payResult(activity, charge, "success");
        assertEquals("支付成功  2", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "hydropowerlist", lastUrl());

        payResult(activity, pay(SITE + "needpay?orderid=78", R.id.pay_weixin_rb), "fail");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // An empty orderid makes the server answer 400, so no payment starts and the failure toast
        // shows.
        assertNull(pay(SITE + "needpay?orderid=&from=list", R.id.pay_weixin_rb));
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(webapp, SITE + "needpay?orderid=79");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("paychoose");
        dialog.getView().findViewById(R.id.cancel_bt).performClick();
        assertFalse(dialog.getDialog().isShowing());
    }

    @Test
    public void resumeKeepsLocationAndMapLinksCarryIt() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // No fix was set when launch() ran. Setting one and then cycling pause and resume shows
        // that a resumed activity asks for the location again.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        controller.pause().resume();
        client.shouldOverrideUrlLoading(webapp, SITE + "map");
        // Coordinates are appended longitude first, after ? for a plain URL and after & when the
        // URL already has a query, as the house link shows.
        assertEquals(SITE + "map?longitude=121.5&latitude=31.2", lastUrl());
        client.shouldOverrideUrlLoading(webapp, SITE + "house?type=location");
        assertEquals(SITE + "house?type=location&longitude=121.5&latitude=31.2", lastUrl());
    }

    @Test
    public void shareBoardSharesPageTitleAndUrl() {
        assertTrue(client.shouldOverrideUrlLoading(webapp, SITE + "share"));
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"微信", "微信朋友圈", "新浪微博"}, board.getItems());
        board.clickOnItem(0);
        // ShareAction here starts a chooser whose EXTRA_INTENT holds the send intent, with the
        // page title as subject and the current URL at the end of the text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(webapp.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + HOME));
        // Forgets the first board so that the check below sees only the dialog the share_v button
        // opens.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.share_v).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void loggedInPageBindsPushChannelOnce() throws InterruptedException {
        // PushReceiver's onBind saved this as device_id, so push must already be bound by the time
        // launch finishes.
        String channel = GlobalUtil.getFromShare(activity, "device_id");
        assertFalse(channel.isEmpty());
        String bind = "POST /App/bindPush {app_user_phone=13800000000, channel_id=" + channel + "}";
        CookieManager.getInstance().setCookie(HOME, "PHPSESSID=abc");
        // With only a session cookie there is no app_user_phone, so this page load binds nothing.
        // The next load, once the phone cookie is added, binds.
        client.onPageFinished(webapp, HOME);
        CookieManager.getInstance().setCookie(HOME, "app_user_phone=13800000000");
        client.onPageFinished(webapp, HOME);
        // The condition never holds, so this spends the whole second pumping the main looper and
        // lets the first bind finish before the next pages.
        idleUntil(1000, () -> false);
        client.onPageFinished(webapp, HOUSE);
        client.shouldOverrideUrlLoading(webapp, SITE + "loginout");
        // After loginout the same logged-in page binds again, giving the second bind counted
        // below; the house page before it adds none.
        client.onPageFinished(webapp, HOME);
        idleUntil(5000, () -> Collections.frequency(server.requests, bind) == 2);
        assertEquals(2, server.requests.stream().filter(r -> r.contains("/App/bindPush")).count());
        assertEquals(2, Collections.frequency(server.requests, bind));
    }

    @Test
    public void finishedPageSetsTitleBar() {
        View share = activity.findViewById(R.id.share_v);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) activity.findViewById(R.id.container);
        // A house page shows the share button and allows pull to refresh; the map page hides the
        // button and disables refresh.
        client.onPageFinished(webapp, HOUSE);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(srl.isEnabled());
        client.onPageFinished(webapp, SITE + "map");
        assertEquals(View.GONE, share.getVisibility());
        assertFalse(srl.isEnabled());
    }
}
