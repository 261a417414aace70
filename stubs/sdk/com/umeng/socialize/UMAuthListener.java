/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.UMAuthListener: the outcome of a third-party
 * authorization or of its removal. The int is the action (0 authorize, 1 delete). UMShareAPI calls it
 * on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
