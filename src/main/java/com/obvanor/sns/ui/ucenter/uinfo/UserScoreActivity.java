/*
 * Lists the user's coupons from command 5016, with a header that shows the user's points. Each
 * coupon can show its rules in a popup or start a request to another user. One click listener
 * serves the header's text view and the adapter's rules and find_another buttons, and reads the
 * coupon from the view's tag. Pull-to-refresh and any return from the request screens (request
 * code 123) reload the list.
 */
package com.obvanor.sns.ui.ucenter.uinfo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CouponListResponse;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.ui.adapter.ScoreAdapter;
import com.obvanor.sns.ui.chat.RequestIntegralActivity;
import com.obvanor.sns.ui.map.AnimationActivity;
import com.obvanor.sns.ui.ucenter.ipublish.CouponRulesActivity;

import java.util.ArrayList;
import java.util.List;

public class UserScoreActivity extends SNavigationActivity {

	private SNSApplication app;
	private RefreshListView listView;
	private ScoreAdapter adapter;
	private TextView headToday;
	private TextView headAdd;
	private LinearLayout emptylayout;
	private TextView headUseful;
	/**
	 * This list is shared with the adapter. The response handler clears and refills it in place
	 * and then notifies the adapter.
	 */
	private List<CouponElement> datas = new ArrayList<CouponElement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_user_score);
		registerHeadComponent();
		setHeadTitle("我的金币");
		getRightImg().setImageResource(R.mipmap.icon_score_right);
		app = (SNSApplication) getApplication();
		registerComponent();
		loadData(true);
	}

	private void registerComponent() {
		listView = (RefreshListView) findViewById(R.id.listView_score_id);
		View headView = inflate(R.layout.head_user_score);
		headUseful = (TextView) headView.findViewById(R.id.score_text);
		emptylayout = (LinearLayout) findViewById(R.id.empty_layout);
		listView.addHeaderView(headView);
		headView.findViewById(R.id.text).setOnClickListener(listener);
		listView.setEmptyView(emptylayout);
		// The empty view is hidden until the first response decides whether the list is empty.
		emptylayout.setVisibility(View.GONE);
		adapter = new ScoreAdapter(this, datas);
		adapter.setListener(listener);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onRefresh() {
				// While the adapter reports a load in progress, the refresh indicator is closed
				// instead of sending a second request.
				if (!adapter.isloading) {
					loadData(false);
				} else {
					listView.onRefreshComplete();
				}
			}
		});
	}

	private void loadData(boolean firstLoad) {
		// firstLoad is true only for the request sent from onCreate; refreshes and returns from
		// other screens pass false.
		ConnectionManager.getInstance().requestgetUsedCoupons(
				app.getUser_2().sessionId, firstLoad, this);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is read before the switch. The header's text view needs no coupon, so a
			// missing tag does not matter in that case.
			CouponElement cel = (CouponElement) v.getTag();
			switch (v.getId()) {
			case R.id.rules:
				// Here v itself has the id rules, so findViewById returns v.
				TextView tv = (TextView) v.findViewById(R.id.rules);
				showRulesAction(cel, tv);
				break;
			case R.id.find_another:
				// 找他人换取积分
				findAnotherAction(cel);
				break;
			case R.id.text:
				startActivity(CouponRulesActivity.class);
				break;
			default:
				break;
			}
		}
	};

	private void findAnotherAction(CouponElement cel) {
		// The coupon is handed to the next screen through the Session map, not the Intent.
		MyCouponElement me = new MyCouponElement();
		me.setCouponsName(cel.mCouponName);
		me.setCouponsValue(cel.mCouponValue);
		me.setCouponsType(cel.mCouponType);
		me.setCouponsExt(cel.mCouponExt);
		me.setCouponsId(cel.mCouponId);
		me.setmCouponTypeStr(cel.mCouponTypeStr);
		me.setmCouponExtStr(cel.mCouponExtStr);
		me.setHisId(cel.hisId);

		// 男性用户直接进入请求界面，其他用户跳转到动画界面
		if (app.getUser_2().userSex.equals("男")) {
			// The "男" branch passes a full copy under "couponEl". The other branch puts type 2
			// under "type" and a copy with only name, value, type and ext under "couponElement".
			Session.getSession().put("couponEl", me);
			startActivityForResult(RequestIntegralActivity.class, 123);
		} else {
			/* 跳转到动画界面传参类型 */
			Session.getSession().put("type", 2);
			MyCouponElement couponElement = new MyCouponElement();
			couponElement.setCouponsName(cel.mCouponName);
			couponElement.setCouponsValue(cel.mCouponValue);
			couponElement.setCouponsType(cel.mCouponType);
			couponElement.setCouponsExt(cel.mCouponExt);
			Session.getSession().put("couponElement", couponElement);
			// Both branches use request code 123, which onActivityResult checks before reloading.
			startActivityForResult(AnimationActivity.class, 123);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored, so the list reloads even if the other screen was cancelled.
		if (requestCode == 123) {
			loadData(false);
		}
	}

	/**
	 * 展示规则
	 */
	private void showRulesAction(CouponElement cel, final TextView tv) {
		// The arrow points down while the popup is open; the dismiss listener puts the right arrow
		// back.
		Drawable bd = getResources().getDrawable(R.mipmap.boult_down);
		bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
		tv.setCompoundDrawables(null, null, bd, null);
		TextView textView = new TextView(UserScoreActivity.this);
		textView.setBackgroundResource(R.drawable.btn_area_frame_selector);
		textView.setPadding(30, 30, 30, 30);
		final PopupWindow popWindow = new PopupWindow(textView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable bd = getResources()
						.getDrawable(R.mipmap.boult_right);
				bd.setBounds(0, 0, bd.getMinimumWidth(),
						bd.getMinimumHeight());
				tv.setCompoundDrawables(null, null, bd, null);
			}
		});
		// A background drawable is set so the focusable popup can be dismissed by a touch outside
		// it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// Each literal backslash-n in the description becomes two newline-plus-return pairs. For
		// example, the text A\nB shows A, an empty line, then B.
		String str = cel.mCouponDesc.replace("\\n", "\n\r\n\r");
		textView.setText(str);
		// The popup is offset 60 px left and 10 px down from the rules label.
		popWindow.showAsDropDown(tv, -60, 10);
	}

	@Override
	protected void onRightAction() {
		startActivity(UserScoreDetailActivity.class);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {

		if (cmd == 5016) {
			CouponListResponse resp = (CouponListResponse) response;
			// The refresh indicator is closed before the status check, so it also stops when the
			// request fails.
			listView.onRefreshComplete();
			if (resp.getStatusCode() == 0) {
				datas.clear();
				headUseful.setText(resp.userPoints);
				datas.addAll(resp.couponArr);
				adapter.notifyDataSetChanged();

				emptylayout.setVisibility(View.GONE);
				// For an empty result, a blank CouponElement is handed to the adapter and the
				// empty layout is shown.
				if (datas.size() == 0) {
					adapter.addItem(new CouponElement());
					emptylayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A failure whose message contains "没有优惠券" is not shown as a toast.
				if(!(resp.getMsg()).contains("没有优惠券")){
					showToast(resp.getMsg());
				}
			}

		} else if (cmd == 5015) {
			// A 5015 reply only reports the outcome of a request sent to other users, as a toast.
			FollowUserListResponse resp = (FollowUserListResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("已向拥有另一半积分劵用户发送请求");
			} else {
				showToast(resp.getMsg());
			}
		}
	}
}
