/*
 * Loads the user's unused coupons once, in onCreate, and shows either the list or the hint. The
 * adapter is attached empty and filled only when a 5016 reply arrives with status 0 and at least
 * one coupon. Any other reply hides the list.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CouponListResponse;
import com.obvanor.sns.ui.adapter.ChooseCouponAdapter;

/**
 * 我的积分劵：未使用的积分劵列表（5016）。
 */
public class UserCouponActivity extends SNavigationActivity {
	private ListView couponList;
	private TextView hintTxt;
	private ChooseCouponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept local, because the application is needed only for the session id of the single
		// request.
		SNSApplication app = (SNSApplication) getApplication();
		setContentView(R.layout.screen_user_coupon);
		registerHeadComponent();
		setHeadTitle("我的积分劵");
		getRightPanel().setVisibility(View.GONE);
		hintTxt = (TextView) findViewById(R.id.user_coupon_hint);
		couponList = (ListView) findViewById(R.id.user_coupon_list);
		// Attached before the request, so the list is ready when the reply fills it.
		adapter = new ChooseCouponAdapter(this);
		couponList.setAdapter(adapter);
		ConnectionManager.getInstance().requestGetUnUsedCoupon(app.getUser_2().sessionId, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 5016) {
			CouponListResponse resp = (CouponListResponse) response;
			// An empty list, or a failure such as "暂无数据", shows the hint in place of the list.
			if (resp.getStatusCode() == 0 && resp.couponArr.size() > 0) {
				hintTxt.setVisibility(View.GONE);
				couponList.setVisibility(View.VISIBLE);
				// Filled only here; the screen never reloads after this first reply.
				adapter.setDataSource(resp.couponArr);
			} else {
				hintTxt.setVisibility(View.VISIBLE);
				couponList.setVisibility(View.GONE);
			}
		}
	}
}
