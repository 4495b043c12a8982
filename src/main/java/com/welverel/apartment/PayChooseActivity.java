/*
 * Screen version of the payment channel picker. It receives an order id in the "order" extra and
 * keeps two radio buttons mutually exclusive. Pressing pay posts the order and channel to pingpay
 * and opens PaymentActivity with the response as the charge. The payment result is then passed
 * back unchanged to whoever started this activity, and the activity closes.
 */
package com.welverel.apartment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;

import cz.msebera.android.httpclient.Header;

public class PayChooseActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private RadioButton pay_weixin_rb;
    private RadioButton pay_zhifubao_rb;
    private String order_id;

    private View progress_v;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_choose);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.pay_bt).setOnClickListener(this);
        pay_weixin_rb = (RadioButton) findViewById(R.id.pay_weixin_rb);
        pay_zhifubao_rb = (RadioButton) findViewById(R.id.pay_zhifubao_rb);
        pay_weixin_rb.setOnCheckedChangeListener(this);
        pay_zhifubao_rb.setOnCheckedChangeListener(this);
        progress_v = findViewById(R.id.rl_progress);
        // The order id comes only from the "order" extra and is sent unchanged with the pay
        // request.
        order_id = getIntent().getStringExtra("order");
        Log.d("order",order_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.pay_bt:
                // Sends "wx" only when the weixin button is checked; in any other state it sends
                // "alipay".
                getOrder(pay_weixin_rb.isChecked() ? "wx" : "alipay");

        }
    }
    /**
     * Unlike chooseChannel in MainActivity, this shows no progress view while the request is
     * pending; the response body goes unchanged to PaymentActivity as the charge.
     */
    private void getOrder(String channel) {
        String url = "https://app.rental.example/App/pingpay";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("orderid", order_id);
        params.put("channel", channel);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                Log.d("charge:  ", res);
                Intent intent = new Intent(PayChooseActivity.this, PaymentActivity.class);
                intent.putExtra(PaymentActivity.EXTRA_CHARGE, res);
                startActivityForResult(intent, 2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("web error:", statusCode + ":" + (responseBody == null ? "" : new String(responseBody)));
                Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps exactly one button checked. Checking weixin unchecks zhifubao, whose callback then
        // sets weixin to true; weixin is already true, so no further callback fires and the loop
        // ends.
        if (buttonView==pay_weixin_rb){
            pay_zhifubao_rb.setChecked(!isChecked);
        }else {
            pay_weixin_rb.setChecked(!isChecked);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches getOrder. Forwarding resultCode and data lets the caller read
        // pay_result just as it would from PaymentActivity.
        if (requestCode == 2) {
            this.setResult(resultCode,data);
            finish();
        }
    }
}
