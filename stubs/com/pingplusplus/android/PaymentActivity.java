// Stand-in for Ping++'s PaymentActivity (a billing service, not rebuilt). It takes the charge in EXTRA_CHARGE and
// finishes at once with RESULT_OK and pay_result "cancel": unpaid. Only a test's own call to answerNext makes the
// next payment answer "success", "fail" or "invalid".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    private static String next = "cancel";

    public static void answerNext(String payResult) {
        next = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", next));
        next = "cancel";
        finish();
    }
}
