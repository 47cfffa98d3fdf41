/*
 * Shows the deposit amount and account passed in the intent and lets the user choose WeChat or
 * Alipay by toggling check icons. Buying starts PayActivity for a result, using a request code
 * that matches the chosen pay type. A successful payment returns RESULT_OK with a "pay" message
 * and closes the screen. A cancelled one logs the reason and opens a failure screen on top.
 */
package com.fendatix.evpop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;

import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseView;
import com.fendatix.evpop.R;
import com.fendatix.evpop.activity.failure.FailureActivity;
import com.fendatix.evpop.activity.pay.PayActivity;
import com.fendatix.evpop.app.App;

public class DepositChargingActivity extends DkBaseActivity<RxBaseView, BasePresenter> implements View.OnClickListener {


    private AppCompatTextView moneyText;
    private AppCompatTextView accountText;
    private View weChatPayView;
    private View aliPayView;
    private AppCompatImageView weChatCheck;
    private AppCompatImageView aliPayCheck;
    private AppCompatButton buyButton;
    private AppCompatTextView agreementText;
    /**
     * Amount read from the intent, then shown and passed to PayActivity; it is 0 if the extra is
     * absent.
     */
    private double money;

    public static Intent newIntent(String account, double money) {
        Intent intent = new Intent(App.getCoreApplication(), DepositChargingActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("money", money);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit_charging_layout;
    }

    /**
     * No presenter is used; this screen only hands off to PayActivity.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        AppCompatImageView backButton = (AppCompatImageView) findViewById(R.id.id_toolbar_left);
        backButton.setOnClickListener(view -> onBackClick(view));


        AppCompatTextView titleText = (AppCompatTextView) findViewById(R.id.id_toolbar_title);
        titleText.setText("保证金");

        initViews();
        String account = getIntent().getStringExtra("account");
        money = getIntent().getDoubleExtra("money", 0);
        accountText.setText(account);
        // Double concatenation formats the amount, e.g. 99.5 shows "¥99.5" and 100 shows "¥100.0".
        moneyText.setText("¥" + money);
    }

    final void onBackClick(View view) {
        finish();
    }

    private void initViews() {
        moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);
        accountText = (AppCompatTextView) findViewById(R.id.id_txt_account);
        weChatPayView = findViewById(R.id.id_view_we_chat_pay);
        weChatPayView.setOnClickListener(this);
        aliPayView = findViewById(R.id.id_view_ali_pay);
        aliPayView.setOnClickListener(this);
        // Both rows have a child with the same id, so each check icon is looked up inside its own
        // row.
        weChatCheck = (AppCompatImageView) weChatPayView.findViewById(R.id.id_img_right);
        aliPayCheck = (AppCompatImageView) aliPayView.findViewById(R.id.id_img_right);

        buyButton = (AppCompatButton) findViewById(R.id.id_btn_buy);
        buyButton.setOnClickListener(this);
        agreementText = (AppCompatTextView) findViewById(R.id.id_txt_agreement);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_view_we_chat_pay:
                selectWeChatPay();
                break;
            case R.id.id_view_ali_pay:
                selectAliPay();
                break;
            case R.id.id_btn_buy:
                goToPay();
                break;
            case R.id.id_txt_agreement:
                // Opens the user agreement page in UserAgreementActivity at a fixed address.
                startActivity(UserAgreementActivity
                                .newIntent(UserAgreementActivity.Companion.getUserAgreementType(), "http://api.rental.example/api/mob/protocol.html"));
                break;
            default:
                break;
        }
    }

    /**
     * The selected method exists only as check icon visibility, which goToPay reads back.
     */
    private void selectAliPay() {
        weChatCheck.setVisibility(View.GONE);
        aliPayCheck.setVisibility(View.VISIBLE);
    }

    private void selectWeChatPay() {
        aliPayCheck.setVisibility(View.GONE);
        weChatCheck.setVisibility(View.VISIBLE);
    }


    /**
     * Only a visible WeChat check gives pay type 2 with request code 2; any other state uses type
     * 1 with code 1, so onActivityResult can tell them apart.
     */
    private void goToPay() {
        if (weChatCheck.getVisibility() == View.VISIBLE) {
            startActivityForResult(PayActivity
                            .newIntent(money, 2, 0, -1, -1),
                    2);
        } else {
            startActivityForResult(PayActivity
                            .newIntent(money, 1, 0, -1, -1),
                    1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes share one path, and a null data intent is ignored even on cancel.
        if (requestCode == 1 || requestCode == 2) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "pay success");

                    // Returns RESULT_OK with a "pay" message to the caller and closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra("pay", "充值成功");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel, the reason is only logged; the failure screen opens over this
                    // one, which stays available for another try.
                    String result = data.getStringExtra("result");
                    Log.e(TAG, "pay failure:" + result);
                    startActivity(FailureActivity.Companion.newIntent());
                }
            }
        }
    }
}
