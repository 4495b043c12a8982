/*
 * Shows the app's web pages in a WebView and catches certain links to run native features: phone
 * calls, a payment flow, pages that need the device location, and a share board. The first page
 * comes from an http(s) "main_url" intent extra if one is given, otherwise from main_url. Whenever
 * a page finishes loading, the header views are adjusted and the page cookie is checked for
 * app_user_phone; that value is posted with the stored device_id to bind push. Payment runs in
 * order: a needpay link stores order_id and order_type and shows PayChooseDialogFragment, whose
 * chooseChannel callback requests a charge and opens PaymentActivity with request code 2.
 * onActivityResult then reads pay_result and sends the WebView to a list page chosen by
 * order_type.
 */
package com.welverel.apartment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * The payment dialog casts its host activity to ChooseCallBack, so this class must keep
 * implementing that interface for chooseChannel to be reached.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,PayChooseDialogFragment.ChooseCallBack {
    private WebView webapp;
    private TextView title_tv;
    private View title_rl;
    private View back_iv, share_v;
    private View progress_v;
    private SwipeRefreshLayout srl;

    private String title = "";
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long mExitTime=0;
    private String main_url = "http://app.rental.example/App/index";
    /**
     * Pending order, set when a pay link is caught and sent by chooseChannel; after a successful
     * payment it is cleared and order_type returns to 0.
     */
    private String order_id;
    /**
     * Order type 1 redirects to rentlist after payment and 2 redirects to hydropowerlist; 0 means
     * no payment is pending.
     */
    private int order_type = 0;
    private HashMap<String, Integer> hideTitleUrl = new HashMap<>();

    /**
     * Set only after a bindPush request succeeds, so the binding is posted until it works once;
     * following a loginout link clears it so the next login binds again.
     */
    private boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webapp = (WebView) findViewById(R.id.webapp);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_rl = findViewById(R.id.title_layout);
        back_iv = findViewById(R.id.back_iv);
        share_v = findViewById(R.id.share_v);
        back_iv.setOnClickListener(this);
        share_v.setOnClickListener(this);
        progress_v = findViewById(R.id.rl_progress);
        srl = (SwipeRefreshLayout) findViewById(R.id.container);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Sets the pull distance to 100 dp in pixels; for example, density 2.0 gives 200 px.
        srl.setDistanceToTriggerSync((int) (metric.density * 100));

        setWebView();

        // Reloads the page and stops the spinner at once; progress_v then shows the page load.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webapp.reload();
                srl.setRefreshing(false);
            }
        });

        // loadIntent returns false for a missing, empty or non-http(s) extra, and only then is
        // main_url loaded.
        if (!loadIntent(getIntent())){
            webapp.loadUrl(main_url);
        }
        // Starts the push service with the API key from resources; bind later reads device_id from
        // shared storage and does nothing while it is empty.
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.push_api_key));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An http(s) extra replaces the current page in the same WebView; any other intent leaves
        // the page as it is.
        loadIntent(intent);
    }

    private boolean loadIntent(Intent intent) {
        String url = intent.getStringExtra("main_url");

        if (url!=null&&!"".equals(url)){
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme)) {
                webapp.loadUrl(url);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a fresh position on every resume, so the stored coordinates follow the device
        // between visits.
        initLocation();
    }

    private void setWebView() {
        WebSettings webSetting=webapp.getSettings();//取得WebView的设置
        webSetting.setJavaScriptEnabled(true);//允许与Javascript交互
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许JS自动打开窗口
        webSetting.setAllowFileAccess(true);
        //允许访问文件
        webSetting .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置自适应屏幕
        webSetting.setSupportZoom(true);
        //支持缩放
        webSetting .setBuiltInZoomControls(true);
        //设置缩放控件，可以出现放大缩小按钮
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting .setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        //启用应用程序缓存
        webSetting.setDatabaseEnabled(true);
        //启用数据库
        webSetting.setDomStorageEnabled(true);
        //启用内建DOM存储的api
        webSetting.setGeolocationEnabled(true);
        //启用地理定位
        webSetting .setAppCacheMaxSize(Long.MAX_VALUE);
        //设置API缓存的最大大小。
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        //按需启用插件
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //提高渲染优先级
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Adds " APARTMENT/" and the app version to the default user agent, so every request
        // carries the app version; for example, version 1.2 gives "... APARTMENT/1.2".
        webSetting.setUserAgentString(webSetting.getUserAgentString()+" APARTMENT/"+GlobalUtil.getPackageInfo(this).versionName);

        webapp.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress view stays visible until loading reports 100 percent.
                if (newProgress < 100) {
                    progress_v.setVisibility(View.VISIBLE);
                }else {
                    progress_v.setVisibility(View.GONE);
                }
            }
        });

        webapp.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                Log.d("url",url);

                if (url.startsWith("tel:")){
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(i);
                }else {
                    if (url.startsWith("http")) {
                        // A URL containing needpay2 also contains needpay, so the inner check
                        // picks the type. For example, ".../needpay2?orderid=88&x=1" gives
                        // order_id "88" and order_type 2.
                        if (url.contains("needpay")||url.contains("needpay2")) {
                            Intent intent = new Intent(MainActivity.this, PayChooseActivity.class);
                            // Takes the text after the first "orderid=" and then cuts it at the
                            // next "&".
                            String orderid = url.split("orderid=")[1];
                            order_id = orderid.split("&")[0];
                            if (url.contains("needpay2")){
                                order_type = 2;
                            }else {
                                order_type = 1;
                            }
                            // Submitting this dialog calls chooseChannel on this activity, which
                            // reads order_id set just above.
                            PayChooseDialogFragment dialog = new PayChooseDialogFragment();
                            dialog.show(getSupportFragmentManager(),"paychoose");
                        } else if (url.contains("App/house?type=location") || url.contains("App/map")) {
                            // Uses coordinates stored by an earlier initLocation callback, not the
                            // fix requested below.
                            String latitude = GlobalUtil.getFromShare(MainActivity.this, "latitude");
                            String longitude = GlobalUtil.getFromShare(MainActivity.this, "longitude");
                            String location_url;
                            // Adds the coordinates with "&" when a query string already exists;
                            // for example, ".../App/map" becomes
                            // ".../App/map?longitude=..&latitude=..".
                            if (url.contains("?")) {
                                location_url = url + "&longitude=" + longitude + "&latitude=" + latitude;
                            } else {
                                location_url = url + "?longitude=" + longitude + "&latitude=" + latitude;
                            }
                            // Asks for a newer position for later visits; this load still uses the
                            // values read above.
                            initLocation();
                            view.loadUrl(location_url);
                        } else if (url.contains("App/share")) {
                            openShare();
                        }else {
                            // Logging out clears isBind so that bind posts again for the next
                            // user's cookie.
                            if (url.contains("App/loginout")) {
                                isBind = false;
                            }
                            // Turns pull refresh back on before an ordinary load; changeView turns
                            // it off again for map pages once loading ends.
                            srl.setEnabled(true);
                            ret = false;
                        }
                    }
                }
                return ret;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Updates the share button and pull refresh from the final URL, which may differ
                // from the link that was caught.
                changeView(url);

                CookieManager cookieManager = CookieManager.getInstance();
                // Checks the page's cookie after every load, so the binding happens on the first
                // page after login that carries the phone cookie.
                String cookieStr = cookieManager.getCookie(url);
                bind(cookieStr);

            }
        });

    }

    /**
     * Splitting on the cookie name gives one element when the name is absent. For example, "a=1;
     * app_user_phone=138; b=2" splits into "a=1; " and "138; b=2", and the phone becomes "138". It
     * is posted with device_id as channel_id.
     */
    private void bind(String cookieStr) {
        if (!isBind&&cookieStr!=null) {
            String[] cookieArr = cookieStr.split("app_user_phone=");
            if (cookieArr.length!=1){
                String device_id = GlobalUtil.getFromShare(this,"device_id");
                if (!"".equals(device_id)){
                    String user_phone = cookieArr[1].split(";")[0];
                    String url = "http://app.rental.example/App/bindPush";//绑定push

                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("app_user_phone",user_phone);
                    params.put("channel_id",device_id);
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Only success sets isBind; after a failure it stays false, so the
                            // next finished page tries again.
                            Log.d("bindPush",new String(responseBody));
                            isBind = true;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Log.d("bindPush",statusCode+" , "+(responseBody == null ? "" : new String(responseBody)));
                        }
                    });

                }
            }

        }
    }

    private void initLocation() {
        // Makes a new LocationClient on each call and gives it to LocationUtil, whose callback
        // delivers the coordinates.
        LocationClient lc = new LocationClient(this);
        LocationUtil.getLocation(lc, 0, new LocationUtil.CallBack() {
            @Override
            public void call(double longitude, double latitude) {
                // Stores the coordinates as strings under the keys "longitude" and "latitude",
                // which the location branch of shouldOverrideUrlLoading reads back.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("longitude", "" + longitude);
                data.put("latitude", "" + latitude);
                Log.d("lat,long: ", latitude + " , " + longitude);
                GlobalUtil.saveShare(MainActivity.this, data);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                goBack();
                break;
            case R.id.share_v:
                openShare();
                break;
        }
    }

    /**
     * Returns whether a history step was taken; onKeyDown uses false to start the exit
     * confirmation.
     */
    private boolean goBack(){
        if (webapp.canGoBack()) {
            webapp.goBack();
            return true;
        }
        return false;
    }


    private void changeView(String url) {
        // The share button appears only on URLs containing "houseinfo". Any URL containing "map",
        // such as App/map, turns pull refresh off.
        if (url.contains("houseinfo")){
            share_v.setVisibility(View.VISIBLE);
        }else {
            share_v.setVisibility(View.GONE);
        }
        if (url.contains("map")){
            srl.setEnabled(false);
        }else {
            srl.setEnabled(true);
        }
    }

    /**
     * A null share_media means a custom board entry was tapped rather than a platform. Otherwise
     * it shares the app icon, shrunk by BitmapUtil.small, the page title, or "随心所寓" when the title
     * is empty, and the current page URL.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("11")) {
                    Toast.makeText(MainActivity.this, "add button success", Toast.LENGTH_LONG).show();
                }
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.mipmap.icon);
                bmp = BitmapUtil.small(bmp);
                UMImage image = new UMImage(MainActivity.this,bmp);
                Log.d("title",String.valueOf(webapp.getTitle()));
                new ShareAction(MainActivity.this).setPlatform(share_media)
                        .withText(TextUtils.isEmpty(webapp.getTitle())?"随心所寓":webapp.getTitle())
                        .withMedia(image)
                        .withTargetUrl(webapp.getUrl())
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {

                                Log.i("share_success",share_media.toString());
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                Log.e("share_error",share_media.toString()+" , "+throwable.getMessage());

                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                Log.d("share_cancel",share_media.toString());

                            }
                        })
                        .share();
            }
        }
    };


    private void openShare() {
        //去除默认Evernote面板
        Config.OpenEditor = false;
        // The board offers exactly these three platforms, and the tapped one reaches
        // shareBoardlistener.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA};

        new ShareAction(MainActivity.this).setDisplayList(displaylist)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    /**
     * Back first steps back through WebView history. At the first page, one press shows the toast
     * and stores the time, and a second press within 2000 ms finishes. For example, presses at 0
     * and 1500 ms exit, while presses at 0 and 2500 ms show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!goBack()) {//回退不成功
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                }
            }

        }
        return false;
    }


    /**
     * Request code 2 matches the one used in chooseChannel. Only "success" with a pending order_id
     * redirects and clears the order; fail, cancel and invalid keep order_id, so the dialog can be
     * used again for the same order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                Log.d("result", result);
                // 处理支付结果
                if ("success".equals(result)) {
                    Toast.makeText(this, "支付成功  "+order_type, Toast.LENGTH_LONG).show();
                    Log.d("order ","success  ,"+order_id+","+order_type);
                    if (order_id!=null){
                        String redirect_url="";
                        if (order_type==1){
                            redirect_url = "http://app.rental.example/App/rentlist";
                        }else if (order_type==2){
                            redirect_url = "http://app.rental.example/App/hydropowerlist";

                        }
                        webapp.loadUrl(redirect_url);
                        order_id = null;
                        order_type = 0;
                    }
                } else if ("fail".equals(result)) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                } else if ("cancel".equals(result)) {
                    Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
                } else if ("invalid".equals(result)) {
                    Toast.makeText(this, "无法支付", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts the pending order_id and the chosen channel, "wx" or "alipay", to pingpay. The
     * response body is passed unchanged to PaymentActivity as the charge, and progress_v is hidden
     * on both success and failure.
     */
    @Override
    public void chooseChannel(String channel) {
        String url = "https://app.rental.example/App/pingpay";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("orderid", order_id);
        params.put("channel", channel);
        progress_v.setVisibility(View.VISIBLE);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress_v.setVisibility(View.GONE);
                String res = new String(responseBody);
                Log.d("res", res);
                Intent intent = new Intent(MainActivity.this, PaymentActivity.class);
                intent.putExtra(PaymentActivity.EXTRA_CHARGE, res);
                startActivityForResult(intent, 2);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progress_v.setVisibility(View.GONE);
                String res = responseBody == null ? "" : new String(responseBody);
                Log.d("error", statusCode+","+res);
                Toast.makeText(getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
