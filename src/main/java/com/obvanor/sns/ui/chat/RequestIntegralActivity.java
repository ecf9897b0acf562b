/*
 * Shows one coupon taken from the Session and sends a request for its matching half when the
 * button is pressed. toMyCoupon turns either accepted coupon class into a MyCouponElement, so the
 * view code and the request deal with that one type only. A 5015 reply with status 0 closes the
 * screen; any other status shows the server message and keeps the screen open.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.network.ConnectionManager;

/**
 * 索要积分劵：向拥有另一半积分劵的用户发送请求（5015）。积分劵由 Session "couponEl" 传入，
 * 可能是 MyCouponElement，也可能是 CouponElement。请求成功后以 RESULT_OK 返回。
 */
public class RequestIntegralActivity extends SNavigationActivity {
	private SNSApplication app;
	private MyCouponElement couponEl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_request_integral);
		registerHeadComponent();
		setHeadTitle("索要积分劵");
		getRightPanel().setVisibility(View.GONE);
		couponEl = toMyCoupon(Session.getSession().get("couponEl"));
		registerComponent();
	}

	/**
	 * Copies each field of a CouponElement into a new MyCouponElement. Any other object is cast as
	 * it is, so a null Session entry gives a null couponEl, and a different type throws
	 * ClassCastException.
	 */
	private MyCouponElement toMyCoupon(Object obj) {
		if (obj instanceof CouponElement) {
			CouponElement cel = (CouponElement) obj;
			MyCouponElement me = new MyCouponElement();
			me.setCouponsName(cel.mCouponName);
			me.setCouponsValue(cel.mCouponValue);
			me.setCouponsType(cel.mCouponType);
			me.setCouponsExt(cel.mCouponExt);
			me.setCouponsId(cel.mCouponId);
			me.setmCouponTypeStr(cel.mCouponTypeStr);
			me.setmCouponExtStr(cel.mCouponExtStr);
			me.setHisId(cel.hisId);
			return me;
		}
		return (MyCouponElement) obj;
	}

	private void registerComponent() {
		((TextView) findViewById(R.id.integral_coupon_name)).setText(couponEl.getCouponsName());
		((TextView) findViewById(R.id.integral_coupon_value)).setText(couponEl.getCouponsValue());
		((TextView) findViewById(R.id.integral_coupon_type)).setText(couponEl.getmCouponTypeStr() + " " + couponEl.getmCouponExtStr());
		findViewById(R.id.integral_request_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the coupon with the current position from the application's location
				// helper; the coordinates are turned into text by string concatenation.
				ConnectionManager.getInstance().requestGetMatchUsers(couponEl, app.locaitonUtil.latitude + "",
						app.locaitonUtil.longitude + "", "", RequestIntegralActivity.this);
			}
		});
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5015) {
			if (response.getStatusCode() == 0) {
				showToast("已向拥有另一半积分劵用户发送请求");
				// RESULT_OK comes only on success, so the caller can tell a sent request from a
				// plain back press.
				onBackAction(RESULT_OK);
			} else {
				showToast(response.getMsg());
			}
		}
	}
}
