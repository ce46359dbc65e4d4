// Stand-in for the JPush Android SDK's TagAliasCallback (old 2.x/3.0.x API): the result callback of
// JPushInterface.setAlias, as this app implements it.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
