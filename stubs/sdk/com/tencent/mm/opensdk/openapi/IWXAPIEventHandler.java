// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): receives WeChat's requests and answers
// that IWXAPI.handleIntent finds in an Intent.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
