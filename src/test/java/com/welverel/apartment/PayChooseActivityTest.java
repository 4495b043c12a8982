/*
 * Runs PayChooseActivity for order 88 against the local site API from SiteTestBase. Choosing
 * Alipay and paying posts the order to /App/pingpay and opens Ping++'s PaymentActivity with the
 * returned charge. The payment's answer then comes back as this activity's own RESULT_OK result
 * with pay_result, and the activity finishes. The back arrow only finishes it.
 */
package com.welverel.apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pingplusplus.android.PaymentActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayChooseActivityTest extends SiteTestBase {
    private PayChooseActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(PayChooseActivity.class, new Intent().putExtra("order", "88")).setup().get();
    }

    @Test
    public void payPostsOrderAndHandsPaymentResultBack() throws InterruptedException {
        activity.findViewById(R.id.pay_zhifubao_rb).performClick();
        activity.findViewById(R.id.pay_bt).performClick();
        // peek, not get, so the started intent is still queued for the next line.
        idleUntil(5000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertTrue(server.requests.contains("POST /App/pingpay {channel=alipay, orderid=88}"));
        assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
        assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"order_no\":\"88\""));
        // Runs the charge through PaymentActivity answering success and delivers its result to
        // this activity's onActivityResult.
        payResult(activity, charge, "success");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void backCloses() {
        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
