/*
 * Shows one user's profile: name, signature, sex icon, a photo pager with position dots, a
 * horizontal strip of that user's dynamic items, and a menu of actions that depends on the
 * relation. onCreate finds the user, builds the views, then calls request(). When logged in, the
 * user-info reply (3000) fills the header and then asks for photos (7000) and dynamics (7010).
 * When logged out, the header is filled at once and those two requests go out directly. Every
 * server reply comes back through onNetworkAction, keyed by command number. Action replies update
 * the local friend or blacklist tables and call checkRelation again, which rebuilds the relation
 * label, the button visibility and the menuArr list that showPopWindow shows.
 */
package com.obvanor.sns.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.PhotoElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter.StringItem;
import com.obvanor.sns.ui.adapter.RecycleAdapter;
import com.obvanor.sns.ui.map.OtherDynamicActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户详情
 * 
 */
public class UserInfoActivity extends SNavigationActivity {
	/**
	 * Gives the login state and, through getUser_2, the session id and user id of the signed-in
	 * account that every request sends.
	 */
	private SNSApplication app;
	/**
	 * relation is set only by checkRelation while logged in; the code compares it with "friend",
	 * "attention", "fans" and "stranger".
	 */
	private String userId, relation;
	private ImageView sexImg, userHintImg;
	private TextView userNickName, userSignature;
	private TextView userFollow, userChat, userRelation;
	private ViewPager mPager;
	private LinearLayout pointLayout;
	private GeneralPagerAdapter pagerAdapter;
	private ListView listView;
	protected DisplayImageOptions options;
	/**
	 * Fades in each image URI the first time it loads in this process, because the list it checks
	 * is static.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LinearLayout dynamicView;
	private TextView dynamicHint;
	private RecyclerView recyclerView;
	/**
	 * registerComponent replaces this with the list it hands to RecycleAdapter. 7010 replies clear
	 * and refill that same list in place, so the adapter sees the new items only if the field is
	 * never pointed at a new list.
	 */
	private ArrayList<DynamicElement> bubbleArr = new ArrayList<DynamicElement>();// 气泡

	/**
	 * Starts empty, and is replaced by the session element or by the 3000 reply; the chat, follow
	 * and note replies read its fields.
	 */
	private UserElement user = new UserElement();
	private PopupWindow popupWindow;
	/**
	 * relationStr is the label shown under the name and the relation sent to OtherDynamicActivity;
	 * userNewNickName keeps the note text from submit until the 4180 reply writes it locally.
	 */
	private String relationStr = "", userNewNickName;
	/**
	 * Rebuilt by every checkRelation call; each item's numeric id picks its branch in the menu
	 * click handler.
	 */
	private ArrayList<PopupMenuAdapter.StringItem> menuArr = new ArrayList<PopupMenuAdapter.StringItem>();
	/**
	 * Set only when logged in during onCreate, so while logged out it stays false.
	 */
	private boolean isSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();
		userId = getIntent().getStringExtra("userId");

		// The "userId" extra names the user. Only a caller that sends none hands the user over in
		// the session under "userel", so an element left there by an earlier screen is not used.
		if (userId == null) {
			user = (UserElement) Session.getSession().get("userel");
			userId = user.userId;
		}

		// The layout must be set before registerHeadComponent and registerComponent look up their
		// views.
		setContentView(R.layout.screen_user_information);
		registerHeadComponent();
		setHeadTitle("用户信息");
		if (app.isLogin()) {
			isSelf = userId.equals(app.getUser_2().userId);
		}
		// options must exist before any 7000 reply reaches initViewPager.
		initDisplayImageOption();
		registerComponent();
		// Requests go last because their replies write into the views found by registerComponent.
		request();
	}

	@Override
	protected void onRightAction() {
		if (app.isLogin()) {
			if (isSelf) {
				// 编辑自己的资料
				startActivityForResult(
						com.obvanor.sns.ui.ucenter.uinfo.UserInfoActivity.class,
						9);
			} else {
				showPopWindow(getHeadBar());
			}
		} else {
			showPopWindow(getHeadBar());
		}
	}

	private void request() {
		// Logged in, only the 3000 request goes out here; its success branch sends the photo and
		// dynamic requests, so the header is filled from server data first.
		if (app.isLogin()) {
			ConnectionManager.getInstance().requestLoadUserInfo(
					app.getUser_2().sessionId, userId, this);
		} else {
			// Logged out, the header is drawn from whatever user already holds, and page 1 of
			// photos and dynamics is requested straight away.
			initData();
			// 加载图片
			ConnectionManager.getInstance().requestUserPhoto(userId, 1, this);
			// 加载动态
			ConnectionManager.getInstance().requestUserDynamicPhoto(userId, 1,
					this);
		}

	}

	private EditText contentEdt;
	private PopupWindow popupWindowUpdate;

	// 设置好友备注名
	private void showPopWindowUpdatePwd() {
		if (popupWindowUpdate == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupWindowView = inflater.inflate(
					R.layout.popupwindow_to_update, null);
			popupWindowUpdate = new PopupWindow(popupWindowView,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, true);
			// PopupWindow needs a non-null background to close on back or outside touch on older
			// Android releases.
			popupWindowUpdate.setBackgroundDrawable(new BitmapDrawable());
			RelativeLayout mainView = (RelativeLayout) popupWindowView
					.findViewById(R.id.update_main_view);
			mainView.setOnClickListener(clickListener);

			contentEdt = (EditText) popupWindowView
					.findViewById(R.id.update_content);
			TextView submit = (TextView) popupWindowView
					.findViewById(R.id.update_submit);

			submit.setOnClickListener(clickListener);

		}
		// The note popup is built once and reused. Later calls only show it again, anchored on the
		// activity's window.
		popupWindowUpdate.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Shared by the note popup's backdrop and submit button and by the chat and follow buttons,
	 * told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_main_view:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					Log.i("roman", "dismiss");
					imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 2);
				}
				if (popupWindowUpdate.isShowing()) {
					popupWindowUpdate.dismiss();
				}
				break;
			case R.id.update_submit:
				// An empty note stops here with a toast, so no request is sent and the popup stays
				// open.
				userNewNickName = contentEdt.getText().toString();
				if (StringTools.isNull(userNewNickName)) {
					showToast("备注名不能为空");
					break;
				}
				ConnectionManager.getInstance().requestUpdateFriendNote(
						app.getUser_2().sessionId, app.getUser_2().userId,
						userId, userNewNickName, true, UserInfoActivity.this);
				break;
			case R.id.user_chat:
				if (app.isLogin()) {
					// 获得新增的聊天信息
					Session.getSession()
							.put("newMessage",
									SqLiteUnReadObject.getInstance(
											UserInfoActivity.this, 1)
											.selectUnReadMessage(user.userId));
					MessageUserElement message = new MessageUserElement(
							user.userId, user.nickName, user.headImg, "");
					Session.getSession().put("chatEl", message);
					Intent intent = new Intent(UserInfoActivity.this,
							ChatingActivity.class);
					app.setChatUserId(message.userId);
					// The one-to-one chat is opened with sessionId 200, while the group chat
					// opened from onActivityResult uses 100.
					intent.putExtra("sessionId", 200);
					// 聊天设置里建了群时，聊天以 111 返回
					startActivityForResult(intent, 111);
				} else {
					startActivityForResult(UserLoginActivity.class, 200);
				}
				break;
			case R.id.user_follow:
				if (app.isLogin()) {
					// The reply arrives as 4100. Logged out, the login screen opens with code 200,
					// and its result rebuilds the relation.
					ConnectionManager.getInstance().requestAddFollowUser(
							app.getUser_2().sessionId, app.getUser_2().userId,
							userId, app.getUser_2().nickName, user.nickName,
							true, UserInfoActivity.this);
				} else {
					startActivityForResult(UserLoginActivity.class, 200);
				}
				break;
			default:
				break;
			}
		}
	};

	private void registerComponent() {
		userHintImg = (ImageView) findViewById(R.id.user_hint_img);
		userNickName = (TextView) findViewById(R.id.user_nickname);
		userRelation = (TextView) findViewById(R.id.user_relation);
		sexImg = (ImageView) findViewById(R.id.user_sex);
		userSignature = (TextView) findViewById(R.id.user_signature);
		userChat = (TextView) findViewById(R.id.user_chat);
		userFollow = (TextView) findViewById(R.id.user_follow);
		userChat.setOnClickListener(clickListener);
		userFollow.setOnClickListener(clickListener);
		// 照片区域
		mPager = (ViewPager) findViewById(R.id.user_vPager);
		// The dots in pointLayout are added in the same loop as the pages, so child i of
		// pointLayout always matches page i.
		pointLayout = (LinearLayout) findViewById(R.id.user_point_layout);
		pagerAdapter = new GeneralPagerAdapter();
		mPager.setOnPageChangeListener(pagerListener);
		mPager.setAdapter(pagerAdapter);
		// 动态部分
		dynamicHint = (TextView) findViewById(R.id.user_hint_dynamic);
		dynamicView = (LinearLayout) findViewById(R.id.user_ifFlow_view);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Horizontal list; every item tap leads to the same dynamic screen whatever the position.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		bubbleArr = new ArrayList<DynamicElement>();
		RecycleAdapter recycleAdapter = new RecycleAdapter(this, bubbleArr);
		recycleAdapter
				.setOnItemClickLitener(new RecycleAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						if (app.isLogin()) {
							gotoUserDynamic();
						} else {
							startActivityForResult(UserLoginActivity.class,
									200);
						}
					}
				});
		recyclerView.setAdapter(recycleAdapter);
		// Runs last because it sets the visibility of userFollow, userChat and userRelation, which
		// are looked up above.
		checkRelation();
	}

	/**
	 * 进入用户动态
	 */
	private void gotoUserDynamic() {
		// Items exist only after a non-empty 7010 reply, which hides dynamicHint; while the hint
		// shows, taps do nothing.
		if (dynamicHint.getVisibility() != View.VISIBLE) {
			// Your own dynamics open with request code 10, and their return fetches page 1 of
			// dynamics again. Anyone else's get the user element in the session under "userel" and
			// the current relation label.
			if (app.isLogin() && isSelf) {
				Intent intent = new Intent(UserInfoActivity.this,
						InformationFlowActivity.class);
				intent.putExtra("auth", "uInfo");
				startActivityForResult(intent, 10);
			} else {
				Session.getSession().put("userel", user);
				Intent intent = new Intent(UserInfoActivity.this,
						OtherDynamicActivity.class);
				intent.putExtra("relation", relationStr);
				startActivity(intent);
			}
		}
	}

	private void initData() {
		// 用户基本信息
		FriendElement friend = new FriendElement();
		if (app.isLogin()) {
			friend = SqLiteFriendsObject.getInstance(this, 1).getFriend(userId,
					3);
		}
		String name;
		if (!StringTools.isNull(friend.name)) {
			if (StringTools.isNull(friend.name)) {
				name = user.nickName;
			} else {
				name = friend.name;
			}
		} else {
			name = user.nickName;
		}
		// Longer names are cut to 8 characters plus an ellipsis: "ABCDEFGHIJ" (10) shows as
		// "ABCDEFGH...".
		if (name.length() > 8) {
			name = name.substring(0, 8) + "...";
		}
		userNickName.setText(name);
		// The literal text "null" is treated like an empty signature and gets the placeholder
		// line.
		if (StringTools.isNull(user.userMood) || user.userMood.equals("null")) {
			userSignature.setText("该用户很懒，什么也没有留下~");
		} else {
			userSignature.setText(user.userMood);
		}

		// Any value other than "男" shows the female icon.
		if (user.userSex.equals("男")) {
			sexImg.setImageResource(R.mipmap.icon_sex_man);
		} else {
			sexImg.setImageResource(R.mipmap.icon_sex_lady);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After login, the menu is closed and rebuilt for the new account, because its items
		// depend on the signed-in state.
		if (requestCode == 200) {// 用户登录后的返回码
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			checkRelation();
		} else if (requestCode == 9) {// 修改信息后的返回码
			initData();
			ConnectionManager.getInstance().requestUserPhoto(userId, 1, this);
		} else if (requestCode == 10) {// 从个人动态返回
			ConnectionManager.getInstance().requestUserDynamicPhoto(userId, 1,
					this);
		} else if (requestCode == 111 && resultCode == 111) {// 新建的群聊，直接进入聊天界面
			GroupChatElement group = (GroupChatElement) Session.getSession().get("newGroup");
			MessageUserElement el = new MessageUserElement(group.groupId,
					group.groupName, group.groupImg, "");
			Session.getSession().put("newMessage", SqLiteUnReadObject
					.getInstance(this, 1).selectUnReadMessage(el.userId));
			Session.getSession().put("chatEl", el);
			app.setChatUserId(el.userId);
			Intent intent = new Intent(this, ChatingActivity.class);
			intent.putExtra("sessionId", 100);
			startActivity(intent);
		}
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// 3000 is the user-info reply; on failure the message is shown and the screen closes,
		// since there is nothing to display.
		if (cmd == 3000) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				user = resp.userEl;
				initData();// 数据
				ConnectionManager.getInstance().requestUserPhoto(userId, 1,
						this);
				ConnectionManager.getInstance().requestUserDynamicPhoto(userId,
						1, this);
			} else {
				showToast(resp.getMsg());
				finish();
			}
		} else if (cmd == 7000) {
			PhotoResponse resp = (PhotoResponse) response;
			if (resp.getStatusCode() == 0) {
				// The hint image shows when the user has no photos or the request failed;
				// otherwise it is hidden and the pager is filled.
				if (resp.photoArr.size() != 0) {
					userHintImg.setVisibility(View.GONE);
					initViewPager(resp.dataArr);
				} else {
					userHintImg.setVisibility(View.VISIBLE);
				}
			} else {
				userHintImg.setVisibility(View.VISIBLE);
			}
		} else if (cmd == 7010) {
			DynamicResponse resp = (DynamicResponse) response;
			// On a non-zero status the strip and the hint stay as they were.
			if (resp.getStatusCode() == 0) {
				if (resp.bubbleArr.size() != 0) {
					dynamicHint.setVisibility(View.GONE);
					dynamicView.setVisibility(View.VISIBLE);
					bubbleArr.clear();
					bubbleArr.addAll(resp.bubbleArr);
					recyclerView.getAdapter().notifyDataSetChanged();
				} else {
					dynamicHint.setVisibility(View.VISIBLE);
					dynamicView.setVisibility(View.GONE);
				}
			}
		} else if (cmd == 4100) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("关注成功");
				FriendElement friendElement = new FriendElement(user.userId,
						user.nickName,
						(user.headImgPreview == null ? user.headImg
								: user.headImgPreview), user.userMood, 1);
				SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(
						friendElement, 1);
				Intent intent = new Intent();
				intent.setAction("com.user.friend.notify");
				sendBroadcast(intent);
				checkRelation();// 修改检验后的的Relation
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4120) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// relation still holds the value from before the unfollow, as set by the last
				// checkRelation. A friend row is updated with 6 and an attention row with 3, and
				// any other relation changes nothing locally.
				if (relation.equals("friend")) {
					SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(
							userId, 6);
				} else if (relation.equals("attention")) {
					SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(
							userId, 3);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("取消关注成功");
				checkRelation();// 修改检验后的的Relation
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4080) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(
						userId, 6);
				showToast("删除成功");
				onBackAction(100);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4130) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Before the 3000 reply user is still empty: the id is the extra's, and the
				// row's name (its sort key) falls back to the id.
				FriendElement f = new FriendElement(userId, StringTools.isNull(user.nickName) ? userId : user.nickName,
						user.headImgPreview, user.locationDesc);
				// Adds the user to the local blacklist so the next checkRelation offers "移除黑名单"
				// instead of "移到黑名单".
				SqLiteBlackUserObject.getInstance(this, 1).changeBlackUser(f, 1);
				showToast("拉黑成功");
				checkRelation();// 修改检验后的Relation
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4180) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindowUpdate != null) {
					popupWindowUpdate.dismiss();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				FriendElement f = new FriendElement(user.userId,
						userNewNickName,
						(user.headImgPreview == null ? user.headImg
								: user.headImgPreview), user.userMood);
				// The note is saved both in the friend row and as the name in the conversation
				// list, then the screen leaves.
				SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(f,
						7);
				SqLiteNearMsgObject.getInstance(this, 1).updateNameNM(userId,
						userNewNickName);// 更新该用户在会话界面的name
				showToast("设置成功");
				onBackAction(100);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4190) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindowUpdate != null) {
					popupWindowUpdate.dismiss();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				SqLiteBlackUserObject.getInstance(this, 1).changeBlackUser(
						userId, 3);
				showToast("黑名单移除成功");
				checkRelation();// 修改检验后的Relation
				finish();
			}
		}
	}

	/**
	 * 检验关系
	 */
	private void checkRelation() {
		// The menu is rebuilt from scratch on each call, so items never pile up across relation
		// changes.
		menuArr.clear();
		if (app.isLogin()) {
			// relation comes from the local friend table and isBlackFriend from the blacklist
			// table, so the result reflects local data only.
			relation = SqLiteFriendsObject.getInstance(this, 1)
					.getFriendRelation(userId);
			String isBlackFriend = SqLiteBlackUserObject.getInstance(this, 1)
					.getBlackUserRelation(userId);
			if (app.getUser_2().userId.equals(userId)) {
				relationStr = "自己";
				userFollow.setVisibility(View.GONE);
				userChat.setVisibility(View.GONE);
				getRightLabel().setText("编辑");
			} else {
				getRightLabel().setText("操作");
				// For a friend who is not blacklisted, the final menu ids are 1, 2, 3, 6, 4, 5. A
				// relation outside the four checked values adds no relation items and leaves
				// relationStr as it was.
				if (relation.equals("friend")) {
					relationStr = "好友";
					menuArr.add(new StringItem("设置备注名", 1, R.mipmap.icon_update));
					menuArr.add(new StringItem("查看信息流权限", 2,
							R.mipmap.icon_right_add));
					menuArr.add(new StringItem("取消关注", 3,
							R.mipmap.icon_attetion));
					menuArr.add(new StringItem("删除好友", 6,
							R.mipmap.icon_delete_friend));
					userFollow.setVisibility(View.GONE);
				}
				if (relation.equals("attention")) {
					relationStr = "关注";
					menuArr.add(new StringItem("取消关注", 3,
							R.mipmap.icon_attetion));
					userFollow.setVisibility(View.GONE);
				}
				if (relation.equals("fans")) {
					relationStr = "粉丝";
					userFollow.setVisibility(View.VISIBLE);
				}
				if (relation.equals("stranger")) {
					userFollow.setVisibility(View.VISIBLE);
					if (isBlackFriend.equals("beBlacklist")) {
						relationStr = "黑名单";
					} else {
						relationStr = "陌生人";
					}
				}
				// Every other user gets exactly one blacklist toggle, chosen by the blacklist
				// status rather than by relation.
				if (isBlackFriend.equals("beBlacklist")) {
					menuArr.add(new StringItem("移除黑名单", 7,
							R.mipmap.icon_to_black));
				} else {
					menuArr.add(new StringItem("移到黑名单", 4,
							R.mipmap.icon_to_black));
				}
			}
		} else {
			// Logged out, the menu has only blacklist (4) and report (5), and tapping either leads
			// to login.
			relationStr = "陌生人";
			userFollow.setVisibility(View.VISIBLE);
			userChat.setVisibility(View.VISIBLE);
			getRightLabel().setText("操作");
			menuArr.add(new StringItem("移到黑名单", 4, R.mipmap.icon_to_black));
		}
		// 举报对所有用户可用
		menuArr.add(new StringItem("举报", 5, R.mipmap.icon_report));
		// 显示关系
		userRelation.setText(relationStr);
	}

	/**
	 * Clears the old pages and dots, then builds at most 9 of each: 12 photos give 9 pages.
	 */
	private void initViewPager(ArrayList<PhotoElement> photoArr) {
		View v;
		if (mPager != null) {
			mPager.removeAllViews();
		}
		if (pagerAdapter != null) {
			pagerAdapter.clear();
		}
		if (pointLayout != null) {
			pointLayout.removeAllViews();
		}
		for (int i = 0; i < photoArr.size(); i++) {
			if (i < 9) {
				v = inflate(R.layout.page_preview_image);
				PhotoElement photoEl = photoArr.get(i);
				ImageView img = (ImageView) v.findViewById(R.id.title_img);
				// Videos use the preview URL and all other types the full URL, both prefixed with
				// IMG_SERVER_HOST; when both URLs are empty the default icon is set instead.
				if (!StringTools.isNull(photoEl.photoPreviewUrl)
						|| !StringTools.isNull(photoEl.photoUrl)) {
					ImageLoader.getInstance().displayImage(
							photoEl.photoType.equals("video") ? ConnectionManager.IMG_SERVER_HOST
									+ photoEl.photoPreviewUrl
									: ConnectionManager.IMG_SERVER_HOST
											+ photoEl.photoUrl, img, options,
							animateFirstListener);
				} else {
					img.setImageResource(R.mipmap.icon_default_big);
				}
				ImageView iv = new ImageView(this);
				// The first dot starts selected, matching setCurrentItem(0) below.
				if (i == 0) {
					iv.setImageResource(R.mipmap.point_ic_s);
				} else {
					iv.setImageResource(R.mipmap.point_ic);
				}
				// 动态设置坐标点距离
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 0, 5, 5);
				pointLayout.addView(iv, params);
				pagerAdapter.addView(v);
			}
		}
		if (mPager != null) {
			mPager.setCurrentItem(0);
		}
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Highlights only the dot whose index equals the selected page and resets the rest.
			int size = pagerAdapter.getCount();
			for (int i = 0; i < size; i++) {
				ImageView imgView = (ImageView) pointLayout.getChildAt(i);
				if (i == index) {
					imgView.setImageResource(R.mipmap.point_ic_s);
				} else {
					imgView.setImageResource(R.mipmap.point_ic);
				}
			}
		}
	};

	/**
	 * 用户操作弹窗
	 * 
	 * @param parentView
	 */
	private void showPopWindow(View parentView) {
		// The window and click handler are built once. A new adapter is filled from menuArr on
		// every call, so the menu always reflects the latest checkRelation.
		if (popupWindow == null) {
			// 参数初始化
			View popupWindowView = inflate(R.layout.popupwindow_to_moreaction);
			// Half of mWidth wide; the drop-down x offset is mWidth - mWidth/3 - 5, so 1080 gives
			// 1080 - 360 - 5 = 715.
			popupWindow = new PopupWindow(popupWindowView, mWidth / 2,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {// 监听弹窗的消失事件
				}
			});
			listView = (ListView) popupWindowView.findViewById(R.id.list_menu);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (app.isLogin()) {
								// Position indexes menuArr directly, and this works because the
								// adapter was filled from that list in the same order.
								StringItem item = menuArr.get(position);
								if (item.id == 1) {// 设置备注名
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									// Shows the note popup, then toggles the keyboard so the note
									// field can be typed into.
									showPopWindowUpdatePwd();// 设置好友备注名Pop
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								} else if (item.id == 2) {
									Intent intents = new Intent(
											UserInfoActivity.this,
											SetPermissionActivity.class);
									intents.putExtra("userId", userId);
									startActivity(intents);
								} else if (item.id == 3) {
									// 取消关注.....
									ConnectionManager.getInstance()
											.requestRemoveFollowUser(
													app.getUser_2().sessionId,
													app.getUser_2().userId,
													userId, true,
													UserInfoActivity.this);
								} else if (item.id == 4) {
									// Blacklisting asks for confirmation first; "对对对" sends the
									// request answered as 4130, and "再想想" closes the dialog.
									PopupDialog infoDialog = new PopupDialog(
											UserInfoActivity.this);
									infoDialog.setGravity(Gravity.CENTER);
									infoDialog
											.setPositiveButton(
													"对对对",
													new PopupDialog.DialogOnClickListener() {
														@Override
														public void onClick(
																View v) {
															ConnectionManager
																	.getInstance()
																	.requestAddDeFriend(
																			app.getUser_2().sessionId,
																			userId,
																			true,
																			UserInfoActivity.this);
														}
													});
									infoDialog
											.setNegativeButton(
													"再想想",
													new PopupDialog.DialogOnClickListener() {
														@Override
														public void onClick(
																View v) {
															infoDialog.close();
														}
													});
									infoDialog.setMessage("现在就封杀ta？");
									// The dialog is shown only while the activity is not
									// finishing, because it attaches to this window's decor view.
									if (!isFinishing()) {
										infoDialog
												.show(getWindow()
														.getDecorView(), -1, -1);
									}
								} else if (item.id == 5) {
									Intent intents = new Intent(
											UserInfoActivity.this,
											UserReportActivity.class);
									intents.putExtra("reportType", "777700");
									intents.putExtra("reportContentId", userId);
									intents.putExtra("reportedUserId", userId);
									startActivity(intents);
								} else if (item.id == 6) {// 删除好友
									ConnectionManager
											.getInstance()
											.requestDeleteFriend(
													app.getUser_2().sessionId,
													app.getUser_2().userId,
													userId, true,
													UserInfoActivity.this);
								} else if (item.id == 7) {// 移除黑名单
									ConnectionManager
											.getInstance()
											.requestDeleteDeFriend(
													app.getUser_2().sessionId,
													userId, true,
													UserInfoActivity.this);
								}
							} else {
								startActivityForResult(UserLoginActivity.class,
										200);
							}
							// Runs after every tap, including the login redirect, so the menu
							// never stays open behind another screen.
							popupWindow.dismiss();
						}
					});
		}
		PopupMenuAdapter adapter = new PopupMenuAdapter(this);
		listView.setAdapter(adapter);
		adapter.addItems(menuArr);
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
		}
	}

	protected void initDisplayImageOption() {
		// The same default image covers loading, empty URI and failure, and results are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_default_big)
				.showImageForEmptyUri(R.mipmap.icon_default_big)
				.showImageOnFail(R.mipmap.icon_default_big).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one record of shown URIs is shared by every listener in the
		 * process and is never cleared.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only a successful bitmap counts; a URI is added after its first 500 ms fade, so
			// later loads of it show without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
