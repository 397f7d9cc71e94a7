/*
 * Stand-in: the answer callback of the channel's single-player SDK (see DKPlatform); answers are JSON text.
 */
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack {

    void onResponse(String response);
}
