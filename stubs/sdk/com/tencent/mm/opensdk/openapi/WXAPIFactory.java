// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat as a billing service, with no
// WeChat app behind it. sendReq of a PayReq answers the way WeChat does: later, on the main thread,
// it starts the app's <package>.wxapi.WXPayEntryActivity with an Intent that handleIntent turns
// into a payment BaseResp (getType() 5) for the handler's onResp. The answer is errCode -2, the
// user cancelled, so nothing is paid; only a test may change the next answer, with setPayAnswer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicReference;

public class WXAPIFactory {
    private static final int ERR_USER_CANCEL = -2;
    private static final int COMMAND_PAY_BY_WX = 5;
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static final AtomicReference<Integer> nextPayAnswer = new AtomicReference<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is ignored here; the SDK's link is tied to it.
        return new WXApi(context.getApplicationContext());
    }

    /**
     * For tests only: the errCode (0 paid, -2 cancelled, -1 failed) of the answer to the next
     * PayReq sent. Later requests are answered -2 again.
     */
    public static void setPayAnswer(int errCode) {
        nextPayAnswer.set(errCode);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // The request's fields are not checked: a PayReq with empty fields is still answered,
            // where the SDK refuses it and returns false.
            if (!(req instanceof PayReq))
                return false;
            Integer answer = nextPayAnswer.getAndSet(null);
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_ERR_CODE, answer != null ? answer : ERR_USER_CANCEL);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            handler.post(() -> context.startActivity(intent));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_PAY_BY_WX)
                return false;
            PayResp resp = new PayResp();
            // Only errCode is carried into the response; the prepay id put in the Intent is not
            // read back.
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            eventHandler.onResp(resp);
            return true;
        }
    }
}
