/* Stand-in for Aliyun SLS's log switch, not the real SDK: keeps the level it is given. */
package com.aliyun.sls.android.core;

public class SLSLog {
    public static int level = -1;

    public static void setLevel(int level) {
        SLSLog.level = level;
    }
}
