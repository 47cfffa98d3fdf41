/*
 * A test screen for the payment flow. It reads an amount from a text field and starts PayActivity
 * for Alipay or WeChat with no order or coupon. When the payment screen returns a canceled result
 * with data, it shows that screen's "result" text. It also holds a helper that shifts a coordinate
 * by the opposite of the GPS conversion offset.
 */
package com.fendatix.evpop.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.fendatix.base.support.utils.T;
import com.fendatix.evpop.R;

import java.math.BigDecimal;

public class DemoPayActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton aliPayButton;
    private AppCompatButton wxPayButton;
    public AppCompatEditText amountEdit;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_pay_layout);

        amountEdit = (AppCompatEditText) findViewById(R.id.id_edit);
        aliPayButton = (AppCompatButton) findViewById(R.id.id_btn_ali_pay);
        wxPayButton = (AppCompatButton) findViewById(R.id.id_btn_wx_pay);

        aliPayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
    }

    public void startAliPay() {
        // The amount field must hold a parseable number, otherwise Double.valueOf throws before
        // PayActivity is started.
        double mMoney = Double.valueOf(amountEdit.getText().toString());
        int mType = PayActivity.TYPE_ALIPAY;
        // Payment type 1 with order id -1 passes PayActivity's checks, because only payment type 2
        // requires an order id.
        int mPaymentType = 1;
        long mCouponId = -1;
        long mOrderId = -1;
        // The request code is mPaymentType, which is 1 and equals PayActivity.TYPE_ALIPAY, so
        // onActivityResult's type check still matches.
        startActivityForResult(PayActivity.newIntent(mMoney, mType, mPaymentType, mOrderId, mCouponId), mPaymentType);
    }

    public void wxPay() {
        double mMoney = Double.valueOf(amountEdit.getText().toString());
        int mType = PayActivity.TYPE_WXPAY;
        int mPaymentType = 1;
        long mCouponId = -1;
        long mOrderId = -1;
        // Here the request code is mType, which is TYPE_WXPAY (2), so each button's result can be
        // told apart in onActivityResult.
        startActivityForResult(PayActivity.newIntent(mMoney, mType, mPaymentType, mOrderId, mCouponId), mType);
    }

    /**
     * Converts the point as GPS, then reflects it back by the same offset, so result = 2 * source
     * - converted. For example, a source latitude of 30.000000 that converts to 30.002000 gives
     * 29.998000.
     */
    public LatLng convertLatLng(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(getApplicationContext());
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(latLng);
        // 执行转换操作
        LatLng desLatLng = converter.convert();
        double convertLat = 2 * latLng.latitude - desLatLng.latitude;
        double convertLng = 2 * latLng.longitude - desLatLng.longitude;
        BigDecimal bd1 = new BigDecimal(convertLat);
        BigDecimal bd2 = new BigDecimal(convertLng);
        // Rounds both values half-up to six decimal places before building the result.
        convertLat = bd1.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        convertLng = bd2.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

        return new LatLng(convertLat, convertLng);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PayActivity.TYPE_ALIPAY || requestCode == PayActivity.TYPE_WXPAY) {
            // Only a canceled result with data is shown. PayActivity uses RESULT_CANCELED for
            // every failure or pending outcome, and RESULT_OK results are not shown here.
            if (data != null && requestCode != Activity.RESULT_OK && resultCode == Activity.RESULT_CANCELED) {
                T.showShort(DemoPayActivity.this, data.getStringExtra("result"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the two payment starters. Other views fall through without
        // action.
        switch (v.getId()) {

            case R.id.id_btn_ali_pay:

                startAliPay();
                break;
            case R.id.id_btn_wx_pay:

                wxPay();
                break;
        }

    }
}
