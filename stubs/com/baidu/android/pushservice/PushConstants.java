// Stand-in for Baidu's push SDK (not served): PushConstants.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
