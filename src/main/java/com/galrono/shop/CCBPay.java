/*
 * Shows an order's number and amount taken from the starting intent and, when the pay button is
 * pressed, asks BankGateway.pay to pay that order, then reports the outcome in a result line and a
 * toast. onCreate has to run first because it fills orderId and price, which the click handler
 * passes on unchanged.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import bank.BankGateway;

/**
 * 订单支付：显示订单号(orderId)和金额(price)，点支付向银行支付。
 */
@ContentView(R.layout.ccb_pay)
public class CCBPay extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.pay_order_id)
	private TextView orderText;
	@ViewInject(R.id.pay_price)
	private TextView priceText;
	@ViewInject(R.id.pay_btn)
	private Button payBtn;
	@ViewInject(R.id.pay_result)
	private TextView resultText;

	private String orderId;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("订单支付");
		// A missing extra leaves the field null, so it is shown as "null" and passed to the
		// gateway as null.
		orderId = getIntent().getStringExtra("orderId");
		price = getIntent().getStringExtra("price");
		orderText.setText("订单号：" + orderId);
		priceText.setText("金额：￥" + price);
	}

	@OnClick(R.id.pay_btn)
	public void payClick(View v) {
		boolean paid = BankGateway.pay(orderId, price);
		LogUtils.d("pay " + orderId + " " + price + " == " + paid);
		resultText.setVisibility(View.VISIBLE);
		if (paid) {
			resultText.setText("支付成功");
			// Only a successful payment disables the button, so the same order can't be sent
			// twice; after a failure the button stays enabled for another try.
			payBtn.setEnabled(false);
			showToast("支付成功");
		} else {
			resultText.setText("支付未成功，订单仍为待付款");
			showToast("支付未成功，订单仍为待付款");
		}
	}
}
