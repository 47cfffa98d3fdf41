/*
 * Runs one payment and hands its outcome back through setResult. onCreate checks the intent
 * extras. For Alipay, it asks the backend for an order string, runs the Alipay SDK on a worker
 * thread, and gets the status back on the main thread through PayHandler. For WeChat, it fetches
 * prepay fields, sends a PayReq, and waits for a local ACTION_DEAD broadcast carrying a code.
 * Every path ends in finishWithResult (RESULT_CANCELED) or finishWithSuccess (RESULT_OK) with a
 * "result" extra. All network calls share one CompositeSubscription, which onDestroy releases
 * along with the receiver and the handler.
 */
package com.fendatix.evpop.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.fendatix.base.data.MainService;
import com.fendatix.base.model.AliPayModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.ResultStringModel;
import com.fendatix.base.model.WxPayModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.NetUtils;
import com.fendatix.base.support.utils.T;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.evpop.app.App;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends AppCompatActivity {

    /**
     * 支付宝 支付类型
     */
    public static final int TYPE_ALIPAY = 1;

    /**
     * 微信 支付类型
     */
    public static final int TYPE_WXPAY = 2;

    /**
     * Message.what code sent by runAliPay and matched in PayHandler. It is separate from the TYPE_
     * constants that choose the channel.
     */
    private static final int PAYMENT_ALIPAY = 1;
    private static final int PAYMENT_WXPAY = 2;

    private static final String TAG = PayActivity.class.getSimpleName();
    /**
     * The action the WeChat branch listens for through LocalBroadcastManager. The intent's "code"
     * extra decides success or cancel.
     */
    public static String ACTION_DEAD = "ACTIVITY_DEAD";

    private double money;

    /**
     * -1 means absent. The param builders include order and coupon only when they differ from -1.
     */
    private int paymentType = -1;
    private long orderId = -1;
    private long couponId = -1;
    private MainService mainService;
    private MaterialDialog progressDialog;
    private PayHandler handler;
    private IWXAPI wxApi;
    private DeadBroadcastReceiver deadReceiver;
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Holds the Alipay result text that PayHandler sets before it is forwarded to the backend
     * callback.
     */
    private String result = "";

    /**
     * 启动Pay
     *
     * @param money       支付金额
     * @param type        支付类型： 1 支付宝 2 微信
     * @param paymentType 支付用途
     * @param orderId     充值时不需要传
     * @param couponId    支付优惠券id
     */
    public static Intent newIntent(double money, int type, int paymentType, long orderId, long couponId) {
        // Built against the application context, so it can be created without an Activity. The
        // caller must use startActivityForResult to receive the outcome, and the extra keys must
        // match the ones onCreate reads.
        Intent intent = new Intent(App.getCoreApplication(), PayActivity.class);

        intent.putExtra("money", money);
        intent.putExtra("type", type);
        intent.putExtra("paymentType", paymentType);
        intent.putExtra("orderId", orderId);
        intent.putExtra("couponId", couponId);

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The defaults are chosen to fail validation: money -1 fails money <= 0, and type 0 fails
        // the channel check.
        money = intent.getDoubleExtra("money", -1);
        int payType = intent.getIntExtra("type", 0);

        // Checks run in this order: channel, paymentType in {0, 1, 2}, order id for paymentType 2,
        // then money > 0. For example, newIntent(10.0, TYPE_WXPAY, 2, -1, -1) stops at the
        // order-id check with an empty canceled result.
        if (payType != TYPE_ALIPAY && payType != TYPE_WXPAY) {

            finishWithResult("");
            // finish() does not end onCreate, so each failure returns to skip the network setup
            // below.
            return;
        }

        paymentType = intent.getIntExtra("paymentType", -1);
        if (paymentType != 1 &&
                paymentType != 0 &&
                paymentType != 2) {

            finishWithResult("");
            return;
        }

        orderId = intent.getLongExtra("orderId", -1);

        // 订单支付必须带订单id
        if (paymentType == 2 && orderId == -1) {
            finishWithResult("");
            return;
        }

        couponId = intent.getLongExtra("couponId", -1);

        if (money <= 0) {

            finishWithResult("");
            return;
        }

        // The handler and service exist only once validation passes. On an early finish they stay
        // null, which onDestroy tolerates.
        handler = new PayHandler(this);
        mainService = ManagerFactory.getFactory().getManager(MainService.class);
        if (payType == TYPE_ALIPAY) {

            requestAliPay(buildAliPayParams(money));
        } else if (payType == TYPE_WXPAY) {

            wxApi = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WX_APP_ID");
            // Registered only in the WeChat branch, so deadReceiver stays null for Alipay and
            // onDestroy skips unregistering it.
            registerDeadReceiver();
            requestWxPay(buildWxPayParams(money));
        }

    }

    private void registerDeadReceiver() {
        deadReceiver = new DeadBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DEAD);
        LocalBroadcastManager.getInstance(this).registerReceiver(deadReceiver, intentFilter);
    }

    /**
     * 支付宝充值参数
     */
    private Map<String, Object> buildAliPayParams(double money) {
        // String concatenation renders the double, so 12.5 becomes "12.5".
        String amount = "" + money;
        Map<String, Object> map = new HashMap<>();
        map.put("type", paymentType);
        // An order id takes precedence: when it is set, the amount is omitted from the request.
        if (orderId != -1) {
            map.put("order", orderId);
        } else {
            map.put("amount", amount);
        }
        if (couponId != -1) {

            map.put("coupon", couponId);
        }

        Log.e(TAG, "支付宝请求串的参数：" + map);
        // Passes HashMap.toString() output such as {type=1, amount=12.5}, not JSON. The callback
        // and WeChat builders use Gson instead, and the entry order is whatever HashMap yields.
        return URLHelper.getAliPayRequestMap(map.toString());
    }

    /**
     * 支付宝充值回调的参数
     */
    private Map<String, Object> buildAliPayCallbackParams(String resultInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("resultInfo", resultInfo);
        Log.e(TAG, "支付宝resultInfo:" + resultInfo);
        return URLHelper.getAliPayCallBackMap(new Gson().toJson(map));
    }

    public void requestAliPay(Map<String, Object> params) {
        showProgress();

        // The request runs on the io scheduler and delivers on the main thread, so the callbacks
        // can dismiss dialogs and call finish().
        subscriptions.add(mainService.aliPayRequest(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonDataModel<ResultStringModel>>() {
                    @Override
                    public void onNext(CommonDataModel<ResultStringModel> model) {
                        Log.e(TAG, "getAliPayInfo onNext:" + model.toString());
                        handleAliPayInfo(model);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "getAliPayInfo onCompleted");
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        Log.e(TAG, "getAliPayInfo onError:" + errorMessage);
                        hideProgress();
                        handleAliPayError(errorMessage);
                    }
                }));
    }

    private void handleAliPayInfo(CommonDataModel<ResultStringModel> model) {
        // Requires the success flag, non-null data and a non-empty order string. Anything else
        // finishes canceled with no message.
        if (model != null && model.success && model.data != null
                && !TextUtils.isEmpty(model.data.result)) {
            startAliPayThread(model.data.result);
        } else {
            finishAliPayCancelled();
        }
    }

    private void finishAliPayCancelled() {
        finishWithResult("");
    }

    private void handleAliPayError(Throwable errorThrowable) {
        finishWithResult("");
    }

    /**
     * Called only after Alipay reports status 9000. Both outcomes end with RESULT_OK because the
     * charge already went through. A failed callback only adds an error message to the result.
     */
    public void requestAliPayCallback(Map<String, Object> params) {
        showProgress();
        subscriptions.add(mainService.aliPayCallBack(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonDataModel<ResultStringModel>>() {
                    @Override
                    public void onNext(CommonDataModel<ResultStringModel> model) {
                        Log.e(TAG, "aliPayCallBack success:" + model.toString());
                        // onNext does not check model.success, so any delivered response counts as
                        // success.
                        finishWithSuccess("");
                    }

                    @Override
                    public void onCompleted() {
                        hideProgress();
                        Log.e(TAG, "aliPayCallBack onCompleted");
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        hideProgress();
                        Log.e(TAG, "aliPayCallBack onError:" + errorMessage);
                        String message = "charge success but callback error:" + errorMessage;
                        finishWithSuccess(message);
                    }
                }));
    }

    /**
     * Runs the SDK call on a new thread through PayInfoRunnable, which calls runAliPay. The
     * outcome returns through the handler rather than directly.
     */
    private void startAliPayThread(String info) {
        Log.e(TAG, "payInfo------------>" + info);
        Runnable mPayInfoRunnable = PayInfoRunnable.create(this, info);

        Thread payThread = new Thread(mPayInfoRunnable);
        payThread.start();

    }

    /**
     * Runs on the worker thread. The raw SDK result string travels as msg.obj to PayHandler, which
     * was created on the main thread in onCreate, so handleMessage runs there.
     */
    final void runAliPay(String payInfo) {
        PayTask alipay = new PayTask(PayActivity.this);
        alipay.checkAccountIfExist();
        String result = alipay.pay(payInfo);
        Message msg = new Message();
        msg.what = PAYMENT_ALIPAY;
        msg.obj = result;
        // onDestroy nulls the handler, so a result that arrives after the activity is gone is
        // dropped.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages don't keep a
     * destroyed activity reachable.
     */
    private static class PayHandler extends Handler {

        private WeakReference<PayActivity> activityRef;

        public PayHandler(PayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef != null) {
                PayActivity activity = activityRef.get();
                if (activity != null) {
                    switch (msg.what) {
                        case PAYMENT_ALIPAY: {
                            // Parses the SDK string into result text and resultStatus. "9000"
                            // triggers the backend callback, "8000" ends canceled with a pending
                            // message, and any other value ends canceled with a failure message.
                            AliPayModel payResult = new AliPayModel((String) msg.obj);
                            activity.result = payResult.getResult();

                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {

                                activity.requestAliPayCallback(activity.buildAliPayCallbackParams(activity.result));
                            } else {
                                // “8000”代表支付结果还在等待确认
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    Toast.makeText(activity, "支付结果确认中",
                                            Toast.LENGTH_SHORT).show();
                                    activity.finishWithResult("支付结果确认中");
                                } else {
                                    // 其他值就判断为支付失败
                                    Toast.makeText(activity, "支付失败，请重试",
                                            Toast.LENGTH_SHORT).show();
                                    activity.finishWithResult("支付失败，请重试");
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 微信充值参数
     */
    private Map<String, Object> buildWxPayParams(double money) {
        Map<String, Object> map = new HashMap<>();
        // Adds the device's local IP address, which the Alipay request does not send.
        map.put("ipaddress", NetUtils.getLocalIpAddress(App.getCoreApplication()));
        map.put("type", paymentType);
        if (orderId != -1) {

            map.put("order", orderId);
        } else {
            // The amount goes in as a double, so Gson writes it as a JSON number, unlike the
            // string used for Alipay.
            map.put("amount", money);
        }
        if (couponId != -1) {

            map.put("coupon", couponId);
        }

        return URLHelper.getWxPayParams(new Gson().toJson(map));
    }

    public void requestWxPay(Map<String, Object> body) {
        showProgress();

        subscriptions.add(mainService.wxPayRequest(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonDataModel<WxPayModel>>() {
                    @Override
                    public void onNext(CommonDataModel<WxPayModel> model) {
                        Log.e(TAG, "getWxPayInfo onNext:" + model.toString());
                        handleWxPayInfo(model);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "getWxPayInfo onCompleted");
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        Log.e(TAG, "getWxPayInfo onError:" + errorMessage);
                        hideProgress();
                        handleWxPayError(errorMessage);
                    }
                }));
    }

    private void handleWxPayInfo(CommonDataModel<WxPayModel> model) {
        // Only requires the success flag and non-null data. Individual prepay fields are not
        // checked before they are copied.
        if (model != null && model.success && model.data != null) {
            launchWxPay(model.data);
        } else {
            finishWxPayCancelled();
        }
    }

    private void finishWxPayCancelled() {
        finishWithResult("");
    }

    private void handleWxPayError(Throwable errorThrowable) {
        finishWithResult("");
    }

    /**
     * Copies the backend's prepay fields into a PayReq and sends it. The activity then stays open
     * until DeadBroadcastReceiver finishes it.
     */
    private void launchWxPay(WxPayModel model) {
        try {

            PayReq request = new PayReq();
            request.appId = model.getAppid();
            request.partnerId = model.getPartnerid();
            request.prepayId = model.getPrepayid();
            request.nonceStr = model.getNoncestr();
            request.timeStamp = model.getTimestamp();
            request.packageValue = model.getPackageX();
            request.sign = model.getSign();

            T.showShort(PayActivity.this, "正在打开微信支付...");
            wxApi.sendReq(request);
        } catch (Error e) {

            e.printStackTrace();
            finishWithResult("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops pending request callbacks from running against a finished activity.
        if (subscriptions != null) {
            if (!subscriptions.isUnsubscribed()) {
                subscriptions.unsubscribe();
            }
        }

        if (deadReceiver != null) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(deadReceiver);
        }

        if (handler != null) {
            // Clears queued messages, and the null assignment makes runAliPay skip sending any
            // later result.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    public void showProgress() {
        // The dialog is built once, and the builder's show() displays it at once. Later calls
        // reuse the instance and re-show it if it was dismissed.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog
                    .Builder(this)
                    .content("请稍候...")
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .show();
        }

        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Dismisses but keeps the instance, so the Alipay callback request can show the same
        // dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 结束，返回值
     * resultCode: RESULT_CANCELED
     */
    private void finishWithResult(String result) {
        // Non-empty text is also shown as a toast. An empty string is still returned as the
        // "result" extra.
        if (!TextUtils.isEmpty(result)) {

            T.showShort(PayActivity.this, result);
        }

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 成功结束，返回值
     * resultCode: RESULT_OK
     */
    private void finishWithSuccess(String result) {
        // Shows no toast. The caller receives the text only as the "result" extra.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * An inner, non-static class, so it can call the activity's finish methods directly. A code of
     * "0" means success, and any other or missing code ends canceled. A null intent is ignored.
     */
    private class DeadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, "Pay Activity DeadBroadcast");

            if (intent != null) {

                Log.e(TAG, "Pay Activity DeadBroadcast111");

                String code = intent.getStringExtra("code");
                if (!TextUtils.isEmpty(code) && code.equals("0")) {

                    Log.e(TAG, "Pay Activity DeadBroadcast2222");

                    finishWithSuccess("");
                } else {
                    finishWithResult("");
                }
            }

        }
    }


}
