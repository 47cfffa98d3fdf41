/*
 * Shows the deposit amount and account passed in the intent and lets the user pay it with WeChat
 * or Alipay. The chosen method is stored only as which check image is visible, and the buy button
 * reads that to launch PayActivity with a type and request code of 2 for WeChat or 1 for Alipay.
 * When the payment returns, RESULT_OK sends a "pay" extra back to this activity's caller and
 * finishes, while RESULT_CANCELED opens FailureActivity and leaves this screen open.
 */
package com.zalrarel.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;

import com.fendatix.base.activity.DkBaseActivity;
import com.fendatix.common.base.BasePresenter;
import com.zalrarel.driver.R;
import com.zalrarel.driver.activity.failure.FailureActivity;
import com.zalrarel.driver.activity.pay.PayActivity;
import com.zalrarel.driver.app.App;

public class DepositChargingActivity extends DkBaseActivity implements View.OnClickListener {

  private AppCompatTextView moneyText;
  private AppCompatTextView accountText;
  private View weChatPayView;
  private View aliPayView;
  private AppCompatImageView weChatCheck;
  private AppCompatImageView aliPayCheck;
  private AppCompatButton buyButton;
  private AppCompatTextView agreementText;
  /**
   * Read from the "money" extra, defaulting to 0; it is both displayed and passed on to
   * PayActivity.
   */
  private double money;

  public static Intent createIntent(String phone, double money) {
    Intent intent = new Intent(App.getCoreApplication(), DepositChargingActivity.class);
    intent.putExtra("account", phone);
    intent.putExtra("money", money);
    return intent;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_deposit_charging_layout;
  }

  /**
   * No presenter: this screen only shows intent data and starts other activities.
   */
  @Override protected BasePresenter createPresenter() {
    return null;
  }

  @Override protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);

    AppCompatImageView leftImage = (AppCompatImageView) findViewById(com.fendatix.base.R.id.id_toolbar_left);
    leftImage.setOnClickListener( v -> finish());

    AppCompatTextView title = (AppCompatTextView) findViewById(com.fendatix.base.R.id.id_toolbar_title);
    title.setText("保证金");

    initViews();

    String phone = getIntent().getStringExtra("account");

    money = getIntent().getDoubleExtra("money", 0);

    accountText.setText(phone);
    // The double is joined as is, so 100 is shown as "¥100.0".
    moneyText.setText("¥" + money);
  }

  private void initViews() {

    moneyText = (AppCompatTextView) findViewById(R.id.id_txt_money);

    accountText = (AppCompatTextView) findViewById(com.fendatix.evpop.R.id.id_txt_account);

    weChatPayView = findViewById(R.id.id_view_we_chat_pay);
    weChatPayView.setOnClickListener(this);

    aliPayView = findViewById(R.id.id_view_ali_pay);
    aliPayView.setOnClickListener(this);

    // Both payment rows hold a child with the same id, so each lookup is made inside its own row
    // to get that row's check image.
    weChatCheck = (AppCompatImageView) weChatPayView.findViewById(R.id.id_img_right);
    aliPayCheck = (AppCompatImageView) aliPayView.findViewById(R.id.id_img_right);

    buyButton = (AppCompatButton) findViewById(R.id.id_btn_buy);
    buyButton.setOnClickListener(this);

    agreementText = (AppCompatTextView) findViewById(R.id.id_txt_agreement);

    agreementText.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {

      case R.id.id_view_we_chat_pay:
        selectWeChatPay();
        break;
      case R.id.id_view_ali_pay:
        selectAliPay();
        break;
      case R.id.id_btn_buy:
        submitPayment();
        break;
      case R.id.id_txt_agreement:
        startActivity(UserAgreementActivity.Companion.newIntent(
          UserAgreementActivity.Companion.getUSER_AGREEMENT_TYPE(), "http://api.carshare.example/api/mob/protocol.html"));
        break;
    }
  }

  /**
   * Only visibility changes, and submitPayment reads this state back.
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
   * type, 类型：1：支付宝；2：微信支付
   */
  private void submitPayment() {

    // Any state other than the WeChat check being visible goes to Alipay, including when neither
    // check is shown.
    if (weChatCheck.getVisibility() == View.VISIBLE) {//微信支付

      // The request code is set equal to the type code so onActivityResult can accept both 1 and
      // 2.
      startActivityForResult(PayActivity.createIntent(money, 2, 0, -1, -1), 2);
    } else {//支付宝支付

      startActivityForResult(PayActivity.createIntent(money, 1, 0, -1, -1), 1);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1 || requestCode == 2) {
      // A null result intent is ignored, even with RESULT_OK, so nothing is set and the screen
      // stays open.
      if (data != null) {
        if (resultCode == Activity.RESULT_OK) {
          Log.e(TAG, "pay success");

          Intent result = new Intent();
          // The caller receives this fixed message under the "pay" key together with RESULT_OK.
          result.putExtra("pay", "充值成功");
          setResult(Activity.RESULT_OK, result);
          finish();
        } else if (resultCode == Activity.RESULT_CANCELED) {
          // The "result" extra is only logged; the failure screen is opened without it.
          String pay = data.getStringExtra("result");
          Log.e(TAG, "pay failure:" + pay);

          startActivity(FailureActivity.Companion.newIntent());
        }
      }
    }
  }

}
