/*
 * Shows the driver's balance, takes a top-up amount and a payment choice (WeChat or Alipay), and
 * runs a two-step deposit return. init reads the extras from newIntent, shows the balance, and
 * only when userType is 0 and margin is above 0 wires a toolbar action that sends the apply
 * request (mode 1). Each request builder records depositMode while the presenter call's argument
 * is built, so onDepositResult knows which step answered. A successful apply opens a confirm
 * dialog, which sends mode 0, and a mode-0 answer opens a success or failure dialog. submitCharge
 * checks the amount and starts PayActivity for a result; onActivityResult hands success back to
 * the caller.
 */
package com.zalrarel.driver.activity.userinfo;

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
import com.google.gson.Gson;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.failure.FailureActivity;
import com.zalrarel.driver.activity.pay.PayActivity;
import com.zalrarel.driver.app.App;
import com.zalrarel.driver.presenter.userinfo.AccountPresenter;
import com.zalrarel.driver.view.userinfo.AccountView;

import java.util.HashMap;

/**
 * 账户（充值）
 */
public class AccountActivity extends DkBaseActivity implements View.OnClickListener, AccountView {
    /**
     * The selected method decides both the request code and the arguments that submitCharge passes
     * to PayActivity.
     */
    public enum PaymentMethod {AliPay, WxPay}

    private AppCompatTextView moneyText;
    private AppCompatEditText moneyInput;

    private View moneyView;
    private View weChatPayView, aliPayView;

    private AppCompatImageView weChatCheckIcon, aliPayCheckIcon;
    private AppCompatButton chargeButton;

    /**
     * WeChat is the selection until selectAliPay runs.
     */
    private PaymentMethod paymentMethod = PaymentMethod.WxPay;

    // 1: deposit return requested, 0: deposit return confirmed
    private int depositMode = 1;

    /**
     * The intent is built from the application context. money becomes the balance text, while
     * margin and userType decide in init whether the deposit-return action appears.
     */
    public static Intent newIntent(String money, final int userType, String margin) {
        Intent intent = new Intent(App.getCoreApplication(), AccountActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("margin", margin);
        intent.putExtra("userType", userType);
        return intent;
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_layout;
    }

    protected AccountPresenter newPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The default of -1 keeps the deposit-return action hidden unless the caller passed
        // userType 0.
        int userType = getIntent().getIntExtra("userType", -1);

        ((AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left)).setOnClickListener(v -> finish());
        AppCompatTextView titleText = (AppCompatTextView) findViewById(com.fendatix.base.R.id.id_toolbar_title);
        titleText.setText("我的账户");

        String marginStr = getIntent().getStringExtra("margin");
        // An empty or unparsable margin stays 0 and hides the action. For example, "0.00" gives
        // 0.0 and hides it, while "500" gives 500.0 and shows it.
        double margin = 0;
        if (!TextUtils.isEmpty(marginStr)) {
            try {
                margin = Double.valueOf(marginStr);
            } catch (Exception e) {
            }
        }

        if (userType == 0 && margin > 0) {
            AppCompatTextView returnText = (AppCompatTextView) findViewById(com.fendatix.base.R.id.id_toolbar_right);
            returnText.setText(getStringResource(R.string.deposit_return));
            // The request is built at click time, so depositMode is set to 1 just before the
            // presenter sends it.
            returnText.setOnClickListener(view -> ((AccountPresenter) presenter).depositReturn(buildDepositApplyRequest()));
        }

        bindViews();

        final String moneyStr = getIntent().getStringExtra("money");
        // The string is shown as given after a ¥ sign, with no parsing; a missing extra shows ¥0.
        moneyText.setText(TextUtils.isEmpty(moneyStr) ? "¥0" : "¥" + moneyStr);
    }

    private void bindViews() {
        moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);
        moneyInput = (AppCompatEditText) findViewById(R.id.id_edit_money);
        moneyView = findViewById(R.id.id_view_money);
        // All four clickable views share onClick, which dispatches on the view id.
        moneyView.setOnClickListener(this);

        weChatPayView = findViewById(R.id.id_view_we_chat_pay);
        weChatPayView.setOnClickListener(this);
        weChatCheckIcon = (AppCompatImageView) weChatPayView.findViewById(R.id.id_img_right);

        aliPayView = findViewById(R.id.id_view_ali_pay);
        aliPayView.setOnClickListener(this);
        aliPayCheckIcon = (AppCompatImageView) aliPayView.findViewById(R.id.id_img_right);

        chargeButton = (AppCompatButton) findViewById(R.id.id_btn_charge);
        chargeButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_txt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.setTitle("退还保证金");
        // The menu item sends the same mode-1 apply request as the toolbar action.
        switch (item.getItemId()) {
            case R.id.id_menu_txt:
                ((AccountPresenter) presenter).depositReturn(buildDepositApplyRequest());

                break;
        }
        return true;
    }

    /**
     * Shown after a successful apply. Only the confirm button sends the mode-0 request; the other
     * button just closes the dialog.
     */
    private void showReturnDepositDialog() {
        View dialogLayoutView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_layout, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogLayoutView, false)
                .build();
        dialog.show();

        dialogLayoutView.findViewById(R.id.id_not_return_deposit).setOnClickListener(v -> dialog.dismiss());
        dialogLayoutView.findViewById(R.id.id_return_deposit).setOnClickListener(v -> {
            ((AccountPresenter) presenter).depositReturn(buildDepositReturnRequest());
            dialog.dismiss();
        });
    }

    /**
     * Shown when the apply fails, with the server message, or with an empty text when the model is
     * null. One button dials a fixed number before closing, and the other only closes.
     */
    private void showReturnSuccessDialog(String message) {
        View dialogLayoutView = LayoutInflater.from(this).inflate(R.layout.dialog_return_success_layout, null);
        ((AppCompatTextView) dialogLayoutView.findViewById(R.id.id_txt_dialog_message)).setText(message);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogLayoutView, false)
                .build();
        dialog.show();
        dialogLayoutView.findViewById(R.id.id_not_return_deposit).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dialog.dismiss();
        });
        dialogLayoutView.findViewById(R.id.id_return_deposit).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Serializes {"mode":0} with Gson and passes it to URLHelper.depositReturn. It differs from
     * buildDepositApplyRequest only in the mode and in the depositMode it records.
     */
    private HashMap<String, Object> buildDepositReturnRequest() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mode", 0);
        String params = new Gson().toJson(map);
        depositMode = 0;
        return URLHelper.depositReturn(params);
    }

    /**
     * Same as buildDepositReturnRequest but with {"mode":1}. Recording depositMode 1 routes the
     * next result to the apply branch.
     */
    private HashMap<String, Object> buildDepositApplyRequest() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mode", 1);
        String params = new Gson().toJson(map);
        depositMode = 1;
        return URLHelper.depositReturn(params);
    }

    @Override
    public void onDepositResult(CommonDataModel model) {
        // A null model counts as a failure in both branches. Any depositMode other than 0 or 1
        // would show nothing, but only those two values are ever assigned.
        if (depositMode == 1) {
            if (model != null && model.success) {
                showReturnDepositDialog();
            } else {
                showReturnSuccessDialog(model != null ? model.message : "");
            }
        } else if (depositMode == 0) {
            if (model != null && model.success) {
                showReturnDepositSuccessDialog();
            } else {
                showReturnDepositFailureDialog();
            }
        }
    }

    /**
     * 归还成功
     */
    private void showReturnDepositSuccessDialog() {
        View dialogLayoutView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_success_layout, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogLayoutView, false)
                .build();
        dialog.show();
        dialogLayoutView.findViewById(R.id.id_know).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * 归还失败
     */
    private void showReturnDepositFailureDialog() {
        View dialogLayoutView = LayoutInflater.from(this).inflate(R.layout.dialog_return_deposit_failure_layout, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogLayoutView, false)
                .build();
        dialog.show();
        dialogLayoutView.findViewById(R.id.id_know).setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_view_money:
                startActivity(BillingDetailListActivity.Companion.newIntent());
                break;
            case R.id.id_view_we_chat_pay:
                selectWeChatPay();
                break;
            case R.id.id_view_ali_pay:
                selectAliPay();
                break;
            case R.id.id_btn_charge:
                submitCharge();
                break;
        }
    }

    /**
     * Shows only the WeChat check icon and sets the button label, so icon, label and paymentMethod
     * stay in step.
     */
    private void selectWeChatPay() {
        paymentMethod = PaymentMethod.WxPay;
        aliPayCheckIcon.setVisibility(View.GONE);
        weChatCheckIcon.setVisibility(View.VISIBLE);
        setChargeButtonText(getStringResource(R.string.charge_by_wechat));
    }

    /**
     * Mirror of selectWeChatPay for Alipay.
     */
    private void selectAliPay() {
        paymentMethod = PaymentMethod.AliPay;
        aliPayCheckIcon.setVisibility(View.VISIBLE);
        weChatCheckIcon.setVisibility(View.GONE);
        setChargeButtonText(getStringResource(R.string.charge_by_alipay));
    }

    private void setChargeButtonText(String methodName) {
        chargeButton.setText(methodName);
    }

    /**
     * Checks run in order: empty, unparsable, at most 0, above 10000. For example, "abc" shows the
     * invalid tip and "0" shows the lower-limit tip. "10000" passes, while "10000.01" shows the
     * upper-limit tip.
     */
    private void submitCharge() {
        String inputMoney = moneyInput.getText().toString();
        if (TextUtils.isEmpty(inputMoney)) {
            T.showShort(this, getStringResource(R.string.input_money_empty_tip));
        } else {
            double money = 0;
            try {
                money = Double.valueOf(inputMoney);
            } catch (Exception e) {
                T.showShort(this, getStringResource(R.string.input_valid_money_tip));
                return;
            }

            if (money <= 0) {
                T.showShort(this, getStringResource(R.string.input_money_down_limit));
            } else if (money > 10000) {
                T.showShort(this, getStringResource(R.string.input_money_up_limit));
            } else {
                // Request code 2 is used for WeChat and 1 for Alipay; onActivityResult accepts
                // only these two codes.
                if (paymentMethod == PaymentMethod.WxPay) {
                    // The input is parsed again, which gives the same value already checked in
                    // money.
                    startActivityForResult(PayActivity.createIntent(Double.valueOf(inputMoney), 2, 1, -1, -1), 2);
                } else {
                    startActivityForResult(PayActivity.createIntent(Double.valueOf(inputMoney), 1, 1, -1, -1), 1);
                }
            }
        }
    }

    /**
     * On RESULT_OK the caller receives RESULT_OK with a "pay" extra and this screen closes. On
     * RESULT_CANCELED, FailureActivity opens on top and this screen stays open. Other result codes
     * do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored even when payment succeeded.
        if ((requestCode == 1 || requestCode == 2) && data != null) {
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "pay success");
                Intent intent = new Intent();
                intent.putExtra("pay", "充值成功");
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                String result = data.getStringExtra("result");
                Log.e(TAG, "pay failure:" + result);
                startActivity(FailureActivity.Companion.newIntent());
            }
        }
    }

}
