/*
 * Receives payment results from the WeChat SDK: each incoming intent, whether at creation or when
 * the activity is reused, goes to the IWXAPI, which calls back onResp. A pay response shows a
 * success or failure toast. It then passes the error code to PayActivity through a local broadcast
 * and closes the activity.
 */
package com.fendatix.evpop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.fendatix.evpop.activity.pay.PayActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before the SDK parses it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay response (type 5) toasts, broadcasts and finishes; other responses leave
        // the activity open.
        if (resp.getType() == 5) {
            // errCode 0 counts as success; any other code shows the failure toast.
            if (resp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent();
            intent.setAction(PayActivity.ACTION_DEAD);
            intent.setPackage(getPackageName());
            // The code is sent as a String, so errCode -2 becomes "-2".
            intent.putExtra("code", "" + resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();
        }
    }
}
