/*
 * Shows the user's account balance, lets the user top up by WeChat Pay or Alipay, and for
 * qualifying users runs a two-step deposit refund. The intent extras set by createIntent drive the
 * header: they set the balance text and, when userType is 0 and margin parses above zero, add a
 * toolbar action that starts the refund. Refund requests go through the DepositReturnPresenter.
 * Before each call, the request builder records depositMode, and showCommonData reads that field
 * to pick the dialog that answers the reply. A top-up validates the typed amount, opens
 * PayActivity for a result, and on success finishes with RESULT_OK.
 */
package com.fendatix.evpop.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.support.helper.URLHelper;
import com.fendatix.base.support.utils.T;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.pay.PayActivity;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.presenter.userinfo.DepositReturnPresenter;
import com.fendatix.evpop.view.userinfo.CommonDataView;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 账户页
 */
public class AccountActivity extends DkBaseActivity implements View.OnClickListener, CommonDataView {

    // 充值方式 枚举
    public enum PayType {
        AliPay, WxPay;
    }

    /**
     * Payment method read by charge(); it starts as WeChat Pay and changes only through
     * selectWeChatPay and selectAliPay.
     */
    private PayType payType = PayType.WxPay;
    /**
     * Records which refund request was sent last: 1 after buildApplyReturnRequest, 0 after
     * buildConfirmReturnRequest. showCommonData branches on it, so it must be set before the
     * presenter call whose reply it describes; any other value makes a reply do nothing.
     */
    private int depositMode = 1;

    /**
     * 创建Presenter
     *
     * @return Presenter实例
     */
    @Override
    protected BasePresenter createPresenter() {
        // The casts of presenter to DepositReturnPresenter elsewhere in this class rely on this
        // returning newPresenter's instance.
        return newPresenter();
    }

    /**
     * Builds the launch intent from the application context; money and margin travel as strings
     * that init parses or shows, and userType travels as an int.
     */
    public static Intent createIntent(String money, int userType, String margin) {
        Intent intent = new Intent(App.getCoreApplication(), AccountActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("margin", margin);
        intent.putExtra("userType", userType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_layout;
    }

    /**
     * An override must still return a DepositReturnPresenter, because the refund calls cast
     * presenter to that type.
     */
    protected DepositReturnPresenter newPresenter() {
        return new DepositReturnPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // Defaults to -1 when the extra is missing, which never matches the 0 the refund action
        // requires.
        final int userType = getIntent().getIntExtra("userType", -1);

        AppCompatImageView leftView = (AppCompatImageView) findViewById(R.id.id_toolbar_left);
        leftView.setOnClickListener(v -> onBackClick(v));
        AppCompatTextView titleView = (AppCompatTextView) findViewById(R.id.id_toolbar_title);
        titleView.setText("我的账户");
        String marginStr = getIntent().getStringExtra("margin");
        // margin stays 0 when the extra is empty or not a number, so the refund action is not
        // offered; for example "12.5" gives 12.5 and shows it, while "abc" throws, the exception
        // is swallowed and 0 remains.
        double margin = 0;
        if (!TextUtils.isEmpty(marginStr)) {
            try {
                margin = Double.valueOf(marginStr);
            } catch (Exception e) {

            }
        }
        // Only in this case does the toolbar's right text become the refund entry; otherwise it
        // keeps its layout text and gets no click handler.
        if (userType == 0 && margin > 0){
            AppCompatTextView rightView = (AppCompatTextView) findViewById(R.id.id_toolbar_right);
            rightView.setText(getStringResource(R.string.deposit_return));
            rightView.setOnClickListener(v -> onDepositReturnClick(v));
        }

        // Must run before moneyText is set below.
        bindViews();

        String moneyStr = getIntent().getStringExtra("money");
        // A missing or empty money extra shows "¥0"; otherwise the raw string gets the prefix, so
        // "35.20" shows "¥35.20".
        moneyText.setText(TextUtils.isEmpty(moneyStr) ? "¥0" : "¥" + moneyStr);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Sends the apply step (mode 1); the reply arrives through showCommonData.
     */
    private void onDepositReturnClick(View v) {
        ((DepositReturnPresenter) presenter).depositReturn(buildApplyReturnRequest());
    }

    private AppCompatTextView moneyText;
    private AppCompatEditText moneyInput;
    private View moneyView;
    private View weChatPayView;
    private View aliPayView;
    private AppCompatImageView weChatCheck;
    private AppCompatImageView aliPayCheck;
    private AppCompatButton chargeButton;

    /**
     * Registers this activity as click listener for the balance row, both payment rows and the
     * charge button. Each payment row has its own check mark under the same id, so the mark is
     * looked up inside that row rather than in the whole layout.
     */
    private void bindViews() {
        moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);
        moneyInput = (AppCompatEditText) findViewById(R.id.id_edit_money);
        moneyView = findViewById(R.id.id_view_money);
        moneyView.setOnClickListener(this);
        weChatPayView = findViewById(R.id.id_view_we_chat_pay);
        weChatPayView.setOnClickListener(this);
        weChatCheck = (AppCompatImageView) weChatPayView.findViewById(R.id.id_img_right);
        aliPayView = findViewById(R.id.id_view_ali_pay);
        aliPayView.setOnClickListener(this);
        aliPayCheck = (AppCompatImageView) aliPayView.findViewById(R.id.id_img_right);
        chargeButton = (AppCompatButton) findViewById(R.id.id_btn_charge);
        chargeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_txt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setTitle("退还保证金");
        int id = item.getItemId();
        switch (id) {
            // The single menu item starts the same apply step as the toolbar action.
            case R.id.id_menu_txt:
                ((DepositReturnPresenter) presenter).depositReturn(buildApplyReturnRequest());
                break;
        }
        return true;
    }

    // 确认退还保证金的对话框
    private void showReturnDepositDialog(){
        // Asks the user to confirm after a successful apply step; confirming sends the mode 0
        // request and closes the dialog, while declining only closes it.
        View returnDepositView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_layout, null);
        MaterialDialog returnDepositDialog = new MaterialDialog.Builder(this)
                .customView(returnDepositView, false)
                .build();
        returnDepositDialog.show();

        returnDepositView.findViewById(R.id.id_not_return_deposit).setOnClickListener(v1 -> returnDepositDialog.dismiss());
        returnDepositView.findViewById(R.id.id_return_deposit).setOnClickListener(v -> {
            ((DepositReturnPresenter) presenter).depositReturn(buildConfirmReturnRequest());
            returnDepositDialog.dismiss();
        });
    }

    /**
     * Shown when the apply step fails or returns no model; text is the server message, or null
     * when the model itself was null. One button opens the phone dialer at a fixed service number
     * in a new task and closes the dialog, and the other only closes it.
     */
    private void showReturnSuccessDialog(String text){
        View successReturnReturnDepositView = LayoutInflater.from(this).inflate(R.layout.dialog_return_success_layout, null);
        AppCompatTextView contentText = (AppCompatTextView) successReturnReturnDepositView.findViewById(R.id.id_txt_dialog_message);
        contentText.setText(text);
        MaterialDialog successReturnReturnDepositDialog = new MaterialDialog.Builder(this)
                .customView(successReturnReturnDepositView, false)
                .build();
        successReturnReturnDepositDialog.show();
        successReturnReturnDepositView.findViewById(R.id.id_not_return_deposit).setOnClickListener(v1 -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            successReturnReturnDepositDialog.dismiss();

        });
        successReturnReturnDepositView.findViewById(R.id.id_return_deposit).setOnClickListener(v -> successReturnReturnDepositDialog.dismiss());
    }

    // 构造保证金退还请求 提交退还保证金接口
    private HashMap<String, Object> buildConfirmReturnRequest() {
        // Serializes {"mode":0} with Gson and passes it to URLHelper.depositReturn to get the
        // request map; as a side effect it sets depositMode so the reply goes to the final-result
        // dialogs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mode", 0);
        String strEntity = new Gson().toJson(params);
        HashMap<String, Object> currentUrl = URLHelper.depositReturn(strEntity);
        depositMode = 0;
        return currentUrl;
    }

    // 构造保证金退还请求 申请退还保证金接口
    private HashMap<String, Object> buildApplyReturnRequest(){
        // Same as buildConfirmReturnRequest but with {"mode":1}, so a successful reply leads to
        // the confirmation dialog.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mode", 1);
        String strEntity = new Gson().toJson(params);
        HashMap<String, Object> currentUrl = URLHelper.depositReturn(strEntity);
        depositMode = 1;
        return currentUrl;
    }

    @Override
    public void showCommonData(CommonDataModel model) {
        // After mode 1, success opens the confirmation dialog and anything else opens the message
        // dialog; after mode 0, success opens the success dialog and anything else opens the
        // failure dialog. A null model counts as failure in both modes.
        if (depositMode == 1){
            if (model != null && model.success) {
                showReturnDepositDialog();
            }else {
                showReturnSuccessDialog(model != null ? model.message : null);
            }
        }else if (depositMode == 0){
            if (model != null && model.success) {
                showDepositReturnSuccess();
            }else {
                showDepositReturnFailure();
            }
        }
    }

    private void showDepositReturnSuccess(){
        View depositReturnSuccessView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_success_layout, null);
        MaterialDialog depositReturnSuccessDialog = new MaterialDialog.Builder(this)
                .customView(depositReturnSuccessView, false)
                .build();
        depositReturnSuccessDialog.show();

        depositReturnSuccessView.findViewById(R.id.id_know).setOnClickListener(v -> depositReturnSuccessDialog.dismiss());
    }

    private void showDepositReturnFailure(){
        View depositReturnFailureView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_failure_layout, null);
        MaterialDialog depositReturnFailureDialog = new MaterialDialog.Builder(this)
                .customView(depositReturnFailureView, false)
                .build();
        depositReturnFailureDialog.show();

        depositReturnFailureView.findViewById(R.id.id_know).setOnClickListener(v -> depositReturnFailureDialog.dismiss());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed reach default and do nothing.
        switch (v.getId()){
            case R.id.id_view_money:    // 充值明细
                startActivity(BillingDetailListActivity.Companion.newIntent());
                break;
            case R.id.id_view_we_chat_pay:
                selectWeChatPay();
                break;
            case R.id.id_view_ali_pay:
                selectAliPay();
                break;
            case R.id.id_btn_charge:
                charge();
                break;
            default:
                break;
        }
    }

    // 选择微信
    private void selectWeChatPay() {
        // Updates payType and both check marks together, so afterwards only the WeChat mark is
        // visible, then relabels the charge button to match.
        payType = PayType.WxPay;
        aliPayCheck.setVisibility(View.GONE);
        weChatCheck.setVisibility(View.VISIBLE);
        setChargeButtonText(getStringResource(R.string.charge_by_wechat));
    }

    // 选择支付宝
    private void selectAliPay() {
        // Mirror of selectWeChatPay: afterwards only the Alipay mark is visible.
        payType = PayType.AliPay;
        aliPayCheck.setVisibility(View.VISIBLE);
        weChatCheck.setVisibility(View.GONE);
        setChargeButtonText(getStringResource(R.string.charge_by_alipay));
    }

    // 设置文字
    private void setChargeButtonText(String text) {
        chargeButton.setText(text);
    }

    // 立即支付
    private void charge() {
        // Rejects input in this order: empty text, text Double.valueOf cannot parse, an amount at
        // or below 0, then an amount above 10000. For example "0" hits the lower limit, "10000"
        // passes, "10000.5" hits the upper limit, and "12a" shows the invalid-amount tip.
        String inputMoney = moneyInput.getText().toString();
        if (TextUtils.isEmpty(inputMoney)) {
            T.showShort(this, getStringResource(R.string.input_money_empty_tip));
            return;
        }
        double amount;
        try {
            amount = Double.valueOf(inputMoney);
        } catch (Exception e) {
            T.showShort(this, getStringResource(R.string.input_valid_money_tip));
            return;
        }
        if (amount <= 0) {
            // 小于等于0
            T.showShort(this, getStringResource(R.string.input_money_down_limit));
            return;
        }
        if (amount > 10000) {
            T.showShort(this, getStringResource(R.string.input_money_up_limit));
            return;
        }
        // WeChat passes 2 as PayActivity's second argument and uses request code 2; Alipay passes
        // 1 and request code 1. The text is parsed again here instead of reusing amount, which
        // gives the same value because it already parsed once.
        if (payType == PayType.WxPay) {
            // 微信支付
            Intent intent = PayActivity.newIntent(Double.valueOf(inputMoney), 2, 1, -1L, -1L);
            startActivityForResult(intent, 2);
        } else {
            // 支付宝支付
            startActivityForResult(PayActivity.newIntent(Double.valueOf(inputMoney), 1, 1, -1L, -1L), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only these two request codes, and only when PayActivity returned an intent; a
        // null data intent is ignored even with RESULT_OK.
        if ((requestCode == 1 || requestCode == 2) && data != null) {
            // On success this activity passes RESULT_OK with a "pay" extra to its own caller and
            // closes. On cancel it logs the "result" extra and opens the failure screen while
            // staying open. Other result codes do nothing.
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "pay success");
                Intent intent = new Intent();
                intent.putExtra("pay", "充值成功");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                String error = data.getStringExtra("result");
                Log.e(TAG, "pay failure:" + error);
                startActivity(FailureActivity.Companion.newIntent());
            }
        }
    }

}
