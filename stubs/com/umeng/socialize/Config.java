// Stand-in for the Umeng share SDK (not served): Config.
package com.umeng.socialize;

public class Config {
    /** Umeng's own share editor; the stand-in has none. */
    public static boolean OpenEditor = true;
}
