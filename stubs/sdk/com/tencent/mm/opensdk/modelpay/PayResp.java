// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat's answer to a payment request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        // Carries no prepayId, returnKey or extData, which the SDK's PayResp has.
        return 5;
    }
}
