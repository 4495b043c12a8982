/*
 * Swallows any touch-down that comes less than 300 ms after the previous one, so the WebView never
 * gets the second press of a double tap.
 */
package com.welverel.apartment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    long last_time =0 ;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if (d_time < 300) { //双击了，吞掉这次按下
                    last_time = current_time;
                    r=true;
                    break;
                }
                last_time = current_time;
            // A first press falls through to here after its time is stored. For example, presses
            // at 1000 and 1200 ms: the second is consumed and moves last_time to 1200.
            default:
                r= super.onTouchEvent(event);
        }
        return r;
    }
}
