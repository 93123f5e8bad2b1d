package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android SDK (not served): the answer to an alias or tag change.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
