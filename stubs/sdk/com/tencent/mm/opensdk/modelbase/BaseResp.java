// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat's answer to a request: its type
// (5 for a payment) and error code (0 done, -2 cancelled by the user).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /**
     * Only errCode is kept; the SDK's also carries errStr, transaction and openId.
     */
    public int errCode;

    public abstract int getType();
}
