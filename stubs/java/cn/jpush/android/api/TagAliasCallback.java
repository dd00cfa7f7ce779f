// Stand-in for cn.jpush.android.api.TagAliasCallback (JPush SDK): the answer to setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
