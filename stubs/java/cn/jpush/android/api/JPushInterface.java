package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK (not served; push is a device service): keeps the alias that
 * the app registers for this device and answers the callback with success.
 */
public class JPushInterface {

    private static String alias;

    /**
     * Answers at once with code 0, where the JPush SDK answers asynchronously.
     */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            callback.gotResult(0, newAlias, null);
        }
    }

    public static String getAlias() {
        return alias;
    }
}
