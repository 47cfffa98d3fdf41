package com.fendatix.evpop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fendatix.evpop.activity.pay.PayActivity;
import com.tencent.a.a.h.b_2;
import com.tencent.a.a.h.d_2;

public class WXPayEntryActivity extends Activity implements b_2 {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private com.tencent.a.a.h.a_2 wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = d_2.a(this, "YOUR_WX_APP_ID");
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.tencent.a.a.d.a_2 baseReq) {

    }

    @Override
    public void a(com.tencent.a.a.d.b_2 resp) {
        // Only when resp.a() returns 5 does it toast, broadcast and finish; other responses leave
        // the activity open.
        if (resp.a() == 5) {
            if (resp.a == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }

            Intent intent = new Intent();
            intent.setAction(PayActivity.ACTION_WX_PAY_RESULT);
            // Limits the broadcast to receivers in this app.
            intent.setPackage(getPackageName());
            // The code is sent as a String, not an int.
            intent.putExtra("code", "" + resp.a);
            WXPayEntryActivity.this.sendBroadcast(intent);

            finish();
        }
    }
}
