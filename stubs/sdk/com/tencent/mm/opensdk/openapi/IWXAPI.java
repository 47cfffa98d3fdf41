// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Two methods only; the SDK's IWXAPI also has registerApp and isWXAppInstalled.
 */
public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
