package com.obvanor.sns.ui.map.question;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.PubQuestionElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.adapter.CirclePicAdapter;
import com.obvanor.sns.ui.adapter.QuestionRecycleAdapter;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.chat.RequestIntegralActivity;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.map.AnimationActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.ui.view.RedPacketRain.RainView;
import com.obvanor.sns.utils.BitmapUtil;
import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerActivity extends SNavigationActivity implements MediaView.MediaCallback, Circle2DView.CircleCallback {
	private AlertDialog articleDialog;
	private TextView message, articleShang, dialogR1;
	private RelativeLayout shangLayout, articleView;
	private DiscreteSeekBar progress;
	private Layout layout;
	private TextView couponOperation;
	private ImageView addImage;
	
	private ArrayList<View> viewList;
	private ArrayList<PubQuestionElement> quesArr;
	private QuestionRecycleAdapter recycleAdapter;
	private String canAskNum;
	private PopupWindow mPopupWindowCoupon;
	private RainView rainView;
	private View couponContentView;
	private TextView couponHint, couponCongratulate;
	private Button couponFind;
	private CouponElement registCouponElement;
	protected SNSApplication mApp;
	private boolean getRegistCoupon = false;
	
	/**
	 * Type 1 builds one page per question in quesArr, and type 2 shows the ask-nearby dialog. Any
	 * other value does nothing.
	 */
	private void initRecyclePager(int type) {
		if (type == 1) {
			for (int i = 0; i < quesArr.size(); i++) {
				PubQuestionElement pe = quesArr.get(i);
				View v = inflate(R.layout.item_question_recycleview);
				TextView quesTv = (TextView) v.findViewById(R.id.ques_content);
				TextView ansyesTv = (TextView) v.findViewById(R.id.ques_ansyes);
				TextView ansnoTv = (TextView) v.findViewById(R.id.ques_ansno);
				quesTv.setText(pe.questContent);
				// The two answers are shown in random order. Both views get the same tag: 1 means
				// answerYes is in the first view, and 2 means the answers are swapped.
				if (Math.random() > 0.5) {
					ansyesTv.setText(pe.answerYes);
					ansyesTv.setTag(1);
					ansnoTv.setText(pe.answerNo);
					ansnoTv.setTag(1);
				}else {
					ansyesTv.setText(pe.answerNo);
					ansyesTv.setTag(2);
					ansnoTv.setText(pe.answerYes);
					ansnoTv.setTag(2);
				}
				v.setTag(pe);
				viewList.add(v);
				recycleAdapter.notifyDataSetChanged();
			}
		}else if (type == 2) {
			// The remaining count is shown before canAskNum is cleared, so these two lines must
			// keep this order.
			dialogR1.setText("恭喜你获得一次对附近人发起问题的机会，对方答案相同即可自动成为好友哦。今日剩余次数为"+canAskNum+"次。");
			canAskNum = "";
			showOfficerQue(addImage, 2);
		}
	}
	
	private void showCouponPopup(View parentView, View view) {
		// The window and its child views are created only on the first call and reused afterwards.
		// If the user is not logged in, or userSex matches neither value, couponOperation keeps
		// its previous text.
		if (mPopupWindowCoupon == null) {
			mPopupWindowCoupon = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPopupWindowCoupon.setOutsideTouchable(true);
			// A non-null background lets outside touches and the back key dismiss the window on
			// older platform versions.
			mPopupWindowCoupon.setBackgroundDrawable( new BitmapDrawable() );
			View couponMainView = view.findViewById(R.id.pop_coupon_open);
			rainView = (RainView)view.findViewById(R.id.view_rainview);
			couponMainView.setOnClickListener(couponClickListener);
			
			couponContentView = view.findViewById(R.id.pop_coupon_content_view);
			couponHint = (TextView) view.findViewById(R.id.pop_coupon_content_hint);
			couponFind = (Button) view.findViewById(R.id.pop_coupon_content_find);
			couponFind.setOnClickListener(couponClickListener);
			couponCongratulate = (TextView) view.findViewById(R.id.pop_coupon_congratulate);
			
			couponOperation = (TextView) view.findViewById(R.id.pop_coupon_operation);
		}
		if (mApp.isLogin()) {
			if (mApp.getUser_2().userSex.equals("男")) {
				couponOperation.setText("真霸道，你捡到了本宝宝！");
			}else if (mApp.getUser_2().userSex.equals("女")) {
				couponOperation.setText("太棒了，你捡到了本宝宝！");
			}
		}
		mPopupWindowCoupon.setFocusable(true);
		// The reset and slide-in run only when the window is not already showing, so repeated
		// calls do not restart the animation.
		if (!mPopupWindowCoupon.isShowing()) {
			couponInit(false);
			mPopupWindowCoupon.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			
			// The content falls from 1000 px above its place to its layout position in 300 ms,
			// speeding up as it goes.
			PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("translationY", -1000f, 0);
			ObjectAnimator anim =  ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.pop_coupon_content_view), pvh3);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setDuration(300);
			anim.start();
		}
	}

	private PopupWindow sexPopWin;
	private PopupWindow womanPopWin;

	private void showSexGuide(View parentView, View view) {
		if (sexPopWin != null) {
			sexPopWin = null;
		}
		// A new window is built on every call, and the click listener is bound again to the passed
		// view.
		sexPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		sexPopWin.setOutsideTouchable(true);
		sexPopWin.setFocusable(false);
		sexPopWin.setBackgroundDrawable( new BitmapDrawable() );
		view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexPopWin.dismiss();
				// iv_img must carry an Integer tag, because a missing tag throws on unboxing. Only
				// tag 1 goes on to a coupon screen.
				if ((Integer)v.getTag() == 1) {
					if (mApp.getUser_2().userSex.equals("男")) {
						// The coupon is passed on only after the registration coupon has been
						// received; otherwise the click just closes the window.
						if (getRegistCoupon && registCouponElement != null) {
							// This copies the coupon into a MyCouponElement under the "couponEl"
							// key. The other branch passes the original object under
							// "couponElement", so each target screen reads its own key.
							MyCouponElement me = new MyCouponElement();
							me.setCouponsName(registCouponElement.mCouponName);
							me.setCouponsValue(registCouponElement.mCouponValue);
							me.setCouponsType(registCouponElement.mCouponType);
							me.setCouponsExt(registCouponElement.mCouponExt);
							me.setCouponsId(registCouponElement.mCouponId);
							me.setmCouponTypeStr(registCouponElement.mCouponTypeStr);
							me.setmCouponExtStr(registCouponElement.mCouponExtStr);
							me.setHisId(registCouponElement.hisId);
							Session.getSession().put("type", 1);
							Session.getSession().put("couponEl", me);
							startActivity(RequestIntegralActivity.class);
						}
					}else {
						if (getRegistCoupon && registCouponElement != null) {
							sexPopWin.dismiss();
							Session.getSession().put("type", 1);
							Session.getSession().put("couponElement", registCouponElement);
							startActivity(AnimationActivity.class);
						}
					}
				}else {
					sexPopWin.dismiss();
				}
			}
		});
		if (!sexPopWin.isShowing()) {
			sexPopWin.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}

	}

	private void showWomanGuide(View parentView, View view) {
		// Unlike showSexGuide, this window and its listener are created only once.
		if (womanPopWin == null) {
			womanPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			womanPopWin.setOutsideTouchable(true);
			womanPopWin.setFocusable(false);
			womanPopWin.setBackgroundDrawable( new BitmapDrawable() );
			view.findViewById(R.id.pop_coupon_content_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					womanPopWin.dismiss();
					if (mApp.getUser_2().userSex.equals("男")) {
						Intent intent = new Intent(QuestionAnswerActivity.this, RequestIntegralActivity.class);
						// Fixed coupon values are handed to RequestIntegralActivity under the same
						// "couponEl" key.
						MyCouponElement me = new MyCouponElement();
						me.setCouponsName("坑比的红包");
						me.setCouponsValue("65423");
						me.setCouponsType(1);
						me.setCouponsExt(2);
						me.setCouponsId("51336e25-7ec4-4dd9-a645-db67112225b4");
						me.setmCouponTypeStr("积分劵");
						me.setmCouponExtStr("B");
						Session.getSession().put("couponEl", me);
						startActivity(RequestIntegralActivity.class);
					}else {
						startActivity(AnimationActivity.class);
					}
				}
			});
		}
		if (!womanPopWin.isShowing()) {
			womanPopWin.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	private void showArticleAction(final NewDynamicElement.HomeDataMapEntity del) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		articleView = (RelativeLayout) inflate(R.layout.home_read_article);
		builder.setView(articleView);
		articleDialog = builder.show();
		articleDialog.setCanceledOnTouchOutside(true);
		articleDialog.show();
		articleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the reward panel is open, a tap anywhere only closes it. Most handlers
				// below follow the same rule and do their own action only when the panel is
				// hidden.
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				}
			}
		});
		TextView name = (TextView) articleView.findViewById(R.id.item_circle_name);
		final TextView proMin = (TextView) articleView.findViewById(R.id.pro_min);
		final TextView proMax = (TextView) articleView.findViewById(R.id.pro_max);
		ImageView icon = (ImageView) articleView.findViewById(R.id.item_circle_icon);
		// Only the value "1" shows the creator's avatar and name. Every other value shows the
		// anonymous placeholder.
		if (del.getIsAnonymous().equals("1")) {
			// The corner radius is half of 50 dp, which draws the avatar as a circle.
			initDisplayImageOption(BitmapUtil.dip2px(this, 50f) / 2);
			if (del.getCreateUser() != null) {
				if (!StringTools.isNull(del.getCreateUser().headImgPreview)) {
					ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + del.getCreateUser().getHeadImgPreview(), icon, options);
				}else {
					icon.setImageResource(R.mipmap.icon_system);
				}
				name.setText(del.getCreateUser().getNickName());
			} else {
				Log.e("info", "没有用户");
			}
		} else {
			icon.setImageResource(R.mipmap.icon_anonymity);
			name.setText("匿名");
		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					// Every value except "0" opens the creator's profile.
					if (!del.getIsAnonymous().equals("0")) {
						Session.getSession().put("userel", del.getCreateUser());
						startActivity(UserInfoActivity.class);
					}
				}
			}
		});
		ImageView exit = (ImageView) articleView.findViewById(R.id.exit_btn);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					if (articleDialog != null) {
						articleDialog.dismiss();
					}
				}
			}
		});
		TextView time = (TextView) articleView.findViewById(R.id.item_circle_rel);
		time.setText(del.getCreateTime());
		final TextView all = (TextView) articleView.findViewById(R.id.look_all);
		message = (TextView) articleView.findViewById(R.id.item_circle_message);
		message.setText(del.getDynamicContent());
		ViewTreeObserver vto = message.getViewTreeObserver();
		// The line count is only known after layout. This listener is never removed, so it runs
		// again on each layout pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				layout = message.getLayout();
				if (layout != null) {
					// "Look all" is shown only when the text needs more than four lines.
					if (layout.getLineCount() > 4) {
						all.setVisibility(View.VISIBLE);
					} else {
						all.setVisibility(View.GONE);
					}
				}
			}
		});
		TextView location = (TextView) articleView.findViewById(R.id.item_circle_location);
		location.setText(del.getLocationDesc());
		articleShang = (TextView) articleView.findViewById(R.id.item_circle_img);
		articleShang.setText("" + del.getPraisePoint());
		articleShang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shangLayout.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
			}
		});
		TextView si = (TextView) articleView.findViewById(R.id.item_circle_si);
		si.setText("" + del.getUnlikeCount());
		si.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					ConnectionManager.getInstance().requestUnLike(del.getDynamicId(), QuestionAnswerActivity.this);
				}
			}
		});
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(QuestionAnswerActivity.this, InfoFlowDetailActivity.class);
					intent.putExtra("auth", "home");
					intent.putExtra("dymicId", del.getDynamicId());
					intent.putExtra("userId", del.getCreateUser().getUserId());
					intent.putExtra("type", "0");
					startActivity(intent);
				}
			}
		});
		TextView report = (TextView) articleView.findViewById(R.id.report_tv);
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					if (!mApp.isLogin()) {
						startActivity(UserLoginActivity.class);
					} else {
						Intent intents = new Intent(QuestionAnswerActivity.this, UserReportActivity.class);
						intents.putExtra("reportType", "777722");
						intents.putExtra("reportContentId", del.getDynamicId());
						intents.putExtra("reportedUserId", del.getCreateUser().getUserId());
						startActivity(intents);
					}
				}
			}
		});
		TextView ok = (TextView) articleView.findViewById(R.id.btn_ok);
		// Unlike the other handlers, this one closes the panel and still sends the request. The
		// slider's current value is sent as the point amount.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				}
				if (!mApp.isLogin()) {
					startActivity(UserLoginActivity.class);
				}else {
					ConnectionManager.getInstance().requestThumbUp(mApp.getUser_2().sessionId, del.getDynamicId(), "" + progress.getProgress(), mApp.getUser_2().userId, del.getIsAnonymous(), QuestionAnswerActivity.this);
				}
			}
		});
		RelativeLayout gridLayout = (RelativeLayout) articleView.findViewById(R.id.grid_layout);
		UnScrollGridView gridview = (UnScrollGridView) articleView.findViewById(R.id.item_circle_grid);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridview.getLayoutParams();
		// The picture grid takes two thirds of mWidth.
		params.width = mWidth * 2 / 3;
		gridview.setLayoutParams(params);
		CirclePicAdapter adapter = new CirclePicAdapter(del.getPicPreviewUrls(), this, gridview.getWidth());
		gridview.setAdapter(adapter);
		// With no pictures the whole grid area is hidden. One picture uses 1 column, two or four
		// use 2 columns so four form a 2x2 block, and any other count uses 3.
		if (del.getPicPreviewUrls().size() == 0) {
			gridLayout.setVisibility(View.GONE);
		}
		if (del.getPicPreviewUrls().size() == 1) {
			gridview.setNumColumns(1);
		} else if (del.getPicPreviewUrls().size() == 4) {
			gridview.setNumColumns(2);
		} else if (del.getPicPreviewUrls().size() == 2) {
			gridview.setNumColumns(2);
		} else {
			gridview.setNumColumns(3);
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (shangLayout.getVisibility() == View.VISIBLE) {
					shangLayout.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(QuestionAnswerActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_index", position);
					List<String> list = new ArrayList<String>();
					// The pager gets full-size URLs built from getPicUrls, not the preview URLs
					// shown in the grid.
					for (String string : del.getPicUrls()) {
						list.add(ConnectionManager.IMG_SERVER_HOST + string);
					}
					Session.getSession().put("imgs", list);
					startActivity(intent);
				}
			}
		});
		// These fields are assigned after the listeners above are registered. That works because
		// the listeners read the fields only when clicked, which happens after this method
		// returns.
		shangLayout = (RelativeLayout) articleView.findViewById(R.id.shang_layout);
		progress = (DiscreteSeekBar) articleView.findViewById(R.id.progress_id);
		// The slider's maximum is the user's points when there are fewer than 1000, and 1000
		// otherwise. For example, 350 points gives a maximum of 350, while 2500 points or an empty
		// value gives 1000. userPoints must be numeric when it is not empty, because
		// Integer.valueOf throws on anything else.
		if (!StringTools.isNull(mApp.getUser_2().userPoints) && Integer.valueOf(mApp.getUser_2().userPoints) < 1000) {
			proMax.setText(mApp.getUser_2().userPoints);
			progress.setMax(Integer.valueOf(mApp.getUser_2().userPoints));
		} else {
			proMax.setText("1000");
			progress.setMax(1000);
		}
		// 此方法是拖动滑块时监听数值的变化的
		progress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				proMin.setText("" + value);
			}
		});

	}

	// 弹出引导 A
	private void showGuideOnePopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindowView = inflater.inflate(R.layout.popupwindow_guide_one, null);
		// 创建PopupWindow实例
		final PopupWindow guidePopWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		guidePopWindow.setBackgroundDrawable( new BitmapDrawable() );
		// 控件处理
		RelativeLayout mainView = (RelativeLayout) popupWindowView.findViewById(R.id.guide_main_view);
		popupWindowView.findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guidePopWindow.dismiss();
			}
		});

		guidePopWindow.showAtLocation(mainView, Gravity.CENTER_VERTICAL, 0, 0);
	}
}
