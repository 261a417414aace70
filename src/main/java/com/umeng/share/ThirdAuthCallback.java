/*
 * Receives the login details built after a successful third-party authorization.
 */
package com.umeng.share;

import com.app.model.protocol.bean.ThirdAuthB;

public interface ThirdAuthCallback {
    public void onAuthComplete(ThirdAuthB thirdAuth);
}
