/*
 * Shows a user's profile page, either another user's or the signed-in user's own, and drives the
 * relation actions on it: follow, friend request or acceptance, remark name, blacklist, delete and
 * report. onCreate starts a relation lookup and a user-info load. When the user-info load
 * succeeds, initData fills the header and the first page of photos and of dynamic posts is
 * requested. Every server reply comes back through onNetworkAction, which switches on the command
 * code, updates the shared relation field and reruns checkRelation so the label, the follow/friend
 * buttons and the popup menu stay in step. Some data reaches other screens through the global
 * Session map, under keys such as userel, imgs, chatEl and newMessage.
 */
package com.obvanor.sns.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.response.UserRelationResponse;
import com.obvanor.sns.sqlite.SqLiteBlackUserObject;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteNearMsgObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter.StringItem;
import com.obvanor.sns.ui.adapter.RecycleAdapter;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.map.OtherDynamicActivity;
import com.obvanor.sns.ui.map.OtherPhotoActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;
import com.obvanor.sns.ui.view.cardstack.CardStack;
import com.obvanor.sns.ui.view.cardstack.CardsDataAdapter;

import java.util.ArrayList;

/**
 * 类描述：好友主菜单
 */
public class FriendsHomeActivity extends SNavigationActivity {
	private SNSApplication app;
	private LinearLayout dynamicView, cardView;
	/**
	 * Starts as an empty element, is replaced from Session in onCreate and again by the server
	 * copy in the 3000 reply; initData and the click handlers read whichever value is current.
	 */
	private UserElement user = new UserElement();
	private CardsDataAdapter mCardAdapter;
	private ImageView userImg, sexImg;
	private TextView userNickName, userCity, userSignature, userFlow,
			userFriend, userH2, photoHint, dynamicHint;
	private RecyclerView recyclerView;
	/**
	 * The same list instance is handed to RecycleAdapter, so adding to it and notifying the
	 * adapter refreshes the bubbles.
	 */
	private ArrayList<DynamicElement> bubbleArr;
	/**
	 * relation holds the raw server relation code, compared against the constants below;
	 * relationStr is the display label written to userH2 and passed to OtherDynamicActivity.
	 */
	private String relation = "", relationStr = "";
	/**
	 * Comes from the intent extra, 200 when absent; only checkRelation reads it.
	 */
	private int sessionId;
	private static final String friend = "friend";
	private static final String blocked = "blocked";
	private static final String befriendingRequest = "befriendingRequest";
	private static final String attention = "attention";
	private static final String fans = "fans";
	private static final String beBlacklist = "beBlacklist";
	private static final String stranger = "stranger";
	private String userId;
	private PopupWindow popupWindow, popupWindowUpdate;
	private ListView listView;
	/**
	 * Filled by changeMenuArr and read by position in the popup's item click, so positions line up
	 * only because the popup adapter is built from this same list.
	 */
	private ArrayList<PopupMenuAdapter.StringItem> menuArr = new ArrayList<PopupMenuAdapter.StringItem>();
	private EditText contentEdt;
	/**
	 * Kept from submit until the 4180 reply so that handler can write the new remark into the
	 * local tables.
	 */
	private String userNewNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		// Falls back to 200 when the caller passed no sessionId extra.
		sessionId = getIntent()
				.getIntExtra("sessionId", 200);
		userId = getIntent().getStringExtra("userId");
		// Initial user taken from Session so the page has data before the server reply replaces
		// it.
		user = (UserElement) Session.getSession().get("userel");

		// The layout must be set before registerHeadComponent and registerComponent, since both
		// look views up by id.
		setContentView(R.layout.screen_friend_information);
		registerHeadComponent();
		setHeadTitle("用户信息详情");
		registerComponent();
		// Both requests go out at once; their replies may arrive in either order and are handled
		// independently in onNetworkAction.
		requestUserRelation();
		request();
	}

	@Override
	protected void onResume() {
		// On the user's own profile the avatar is reloaded from the app's user on every resume, so
		// a change made on another screen shows on return; calling equals here needs the userId
		// extra to be present.
		if (userId.equals(app.getUser_2().userId)) {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + app.getUser_2().headImg,
					userImg, options, animateFirstListener);
		}
		super.onResume();
	}

	@Override
	protected void onRightAction() {
		showPopWindow(getHeadBar());
	}

	private void registerComponent() {

		userNickName = (TextView) findViewById(R.id.friend_if_nickname);
		userCity = (TextView) findViewById(R.id.friend_if_city);
		userSignature = (TextView) findViewById(R.id.friend_if_signature);
		TextView sendChatTxt = (TextView) findViewById(R.id.friend_if_sendChat_txt);
		userFlow = (TextView) findViewById(R.id.friend_if_flow_txt);
		userFriend = (TextView) findViewById(R.id.friend_if_friend_txt);
		userH2 = (TextView) findViewById(R.id.friend_if_number);
		sexImg = (ImageView) findViewById(R.id.friend_if_sex);
		userImg = (ImageView) findViewById(R.id.friend_if_img);
		float radius = userImg.getCameraDistance();
		// Half the camera distance, truncated to int, is passed to initDisplayImageOption, which
		// prepares the options used by the ImageLoader calls in this class.
		initDisplayImageOption((int) radius / 2);

		View sendChat = findViewById(R.id.friend_if_sendchat_layout);

		// On the user's own profile the chat entry and the header's more-menu are hidden, since
		// relation actions do not apply to oneself.
		if (userId.equals(app.getUser_2().userId)) {
			sendChat.setVisibility(View.GONE);
			getRightPanel().setVisibility(View.GONE);
		} else {
			sendChat.setVisibility(View.VISIBLE);
			getRightPanel().setVisibility(View.VISIBLE);
			getRightImg().setImageResource(R.mipmap.icon_menu_more);
		}

		photoHint = (TextView) findViewById(R.id.friend_if_hint_photo);
		dynamicHint = (TextView) findViewById(R.id.friend_if_hint_dynamic);
		dynamicView = (LinearLayout) findViewById(R.id.friend_if_ifFlow_view);

		cardView = (LinearLayout) findViewById(R.id.friend_if_card_view);
		// 卡片墙
		CardStack mCardStack = (CardStack) findViewById(R.id.friend_if_card);
		mCardStack.setContentResource(R.layout.card_content);
		mCardAdapter = new CardsDataAdapter(getApplicationContext(), 0);
		mCardStack.setAdapter(mCardAdapter);

		// 最新动态气泡

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		bubbleArr = new ArrayList<DynamicElement>();
		// Every bubble opens the same dynamic list; the clicked position is ignored.
		RecycleAdapter recycleAdapter = new RecycleAdapter(this, bubbleArr);
		recycleAdapter
				.setOnItemClickLitener(new RecycleAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						gotoUserDynamic();
					}
				});
		recyclerView.setAdapter(recycleAdapter);
		// All of these views share clickListener, which dispatches on the view id.
		sendChatTxt.setOnClickListener(clickListener);
		userFlow.setOnClickListener(clickListener);
		userFriend.setOnClickListener(clickListener);
		userImg.setOnClickListener(clickListener);
		findViewById(R.id.friend_if_photo).setOnClickListener(clickListener);
	}

	private void initData() {
		FriendElement friend = SqLiteFriendsObject.getInstance(this,
				1).getFriend(userId,
				3);
		// A remark name from the local friend table wins over the server nickname when it is
		// non-empty; with remark "Wang" and nickname "w88" the page shows "Wang".
		userNickName
				.setText(StringTools.isNull(friend.name) ? user.nickName
						: friend.name);
		if (StringTools.isNull(user.userMood)) {
			userSignature.setText("该用户很懒，什么也没有留下~");
		} else {
			userSignature.setText(user.userMood);
		}
		// Any value other than "男", including an empty one, selects the lady icon; equals is
		// called on userSex, so it must be non-null.
		if (user.userSex.equals("男")) {
			sexImg.setImageResource(R.mipmap.icon_sex_man);
		} else {
			sexImg.setImageResource(R.mipmap.icon_sex_lady);
		}
		// The city shown is the app's current location city, not a field of the displayed user.
		userCity.setText(app.locaitonUtil.cityName);
		if (StringTools.isNull(user.headImgPreview)) {
			userImg.setImageResource(R.mipmap.icon_system);
		} else {
			ImageLoader.getInstance().displayImage(
					ConnectionManager.IMG_SERVER_HOST + user.headImgPreview,
					userImg, options, animateFirstListener);
		}
	}

	/**
	 * Serves both the page views and the remark popup's backdrop and submit button, which
	 * showPopWindowUpdatePwd attaches to this same listener.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.update_main_view:
				Log.i("roman", "click");
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// When the input service is available a backdrop tap only hides the keyboard; the
				// popup is dismissed only in the else branch.
				if (inputMethodManager != null) {
					Log.i("roman", "dismiss");
					inputMethodManager.hideSoftInputFromWindow(
							contentEdt.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					if (popupWindowUpdate.isShowing()) {
						Log.i("roman", "dismis");
						popupWindowUpdate.dismiss();
					}
				}
				break;
			case R.id.update_submit:

				// contentEdt exists only after showPopWindowUpdatePwd has built the popup, which
				// is also where this button receives the listener.
				userNewNickName = contentEdt.getText().toString();

				// An empty remark is rejected before any request is sent.
				if (StringTools.isNull(userNewNickName)) {
					showToast("备注名不能为空");
					return;
				}
				ConnectionManager.getInstance().requestUpdateFriendNote(
						app.getUser_2().sessionId, app.getUser_2().userId, userId,
						userNewNickName, true, FriendsHomeActivity.this);
				break;
			case R.id.friend_if_photo:
				gotoUserPhoto();
				break;
			case R.id.friend_if_sendChat_txt:
				// Unread messages for this user are handed to the chat screen through Session,
				// alongside the chatEl entry below.
				Session.getSession().put(
						"newMessage",
						SqLiteUnReadObject.getInstance(FriendsHomeActivity.this,
								1).selectUnReadMessage(
								user.userId));
				MessageUserElement message = new MessageUserElement(
						user.userId, user.nickName, user.headImg, "");

				Session.getSession().put("chatEl", message);
				Intent intent = new Intent(FriendsHomeActivity.this,
						ChatingActivity.class);
				// Records which user's conversation is now open before the chat screen starts.
				app.setChatUserId(message.userId);
				intent.putExtra("sessionId", 200);
				startActivity(intent);
				break;
			case R.id.friend_if_flow_txt:
				ConnectionManager.getInstance().requestAddFollowUser(
						app.getUser_2().sessionId, app.getUser_2().userId, userId,
						app.getUser_2().nickName, user.nickName, true,
						FriendsHomeActivity.this);
				break;
			case R.id.friend_if_friend_txt:
				// If the other user has already sent a request, tapping accepts it; otherwise a
				// new request is sent with a fixed greeting.
				if (relation.equals(befriendingRequest)) {
					ConnectionManager.getInstance().requestPassFriendApply(
							app.getUser_2().sessionId, app.getUser_2().userId,
							userId, true, FriendsHomeActivity.this);
				} else {
					ConnectionManager.getInstance().requestFriendApply(
							app.getUser_2().sessionId, app.getUser_2().userId,
							userId, "我要加你为好友！", true, FriendsHomeActivity.this);
				}
				break;
			case R.id.friend_if_img:
				// The own avatar opens the home container in self mode; anyone else's opens a
				// one-image pager.
				if (app.getUser_2().userId.equals(userId)) {
					Intent inte = new Intent(FriendsHomeActivity.this,
							HomeContainerActivity.class);
					inte.putExtra("auth", "self");
					startActivity(inte);
				} else {
					ArrayList<String> list = new ArrayList<String>();
					list.add(ConnectionManager.IMG_SERVER_HOST + user.headImg);
					Intent intentPhoto = new Intent(FriendsHomeActivity.this,
							ImagePagerActivity.class);

					intentPhoto.putExtra("image_index", 0);
					// The image list travels through Session under imgs; index 0 is its only
					// entry.
					Session.getSession().put("imgs", list);
					startActivity(intentPhoto);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 相册点击事件
	 */
	private void gotoUserPhoto() {
		// Navigation happens only while the empty hint is hidden; the 7000 reply shows that hint
		// when the photo list is empty.
		if (photoHint.getVisibility() != View.VISIBLE) {
			// The own album opens only when logged in and the ids match; otherwise the user is
			// stored under userel for OtherPhotoActivity to read.
			if (app.isLogin() && app.getUser_2().userId.equals(user.userId)) {
				startActivity(PhotoAlbumActivity.class);
			} else {
				Session.getSession().put("userel", user);
				startActivity(OtherPhotoActivity.class);
			}
		}
	}

	/**
	 * 动态气泡点击事件
	 */
	private void gotoUserDynamic() {
		// Same gate as gotoUserPhoto, but driven by dynamicHint, which the 7010 reply toggles.
		if (dynamicHint.getVisibility() != View.VISIBLE) {
			if (app.isLogin() && app.getUser_2().userId.equals(user.userId)) {
				Intent intent = new Intent(FriendsHomeActivity.this,
						InformationFlowActivity.class);
				intent.putExtra("auth", "fHome");
				startActivity(intent);
			} else {
				Session.getSession().put("userel", user);
				Intent intent = new Intent(FriendsHomeActivity.this,
						OtherDynamicActivity.class);
				// The current label, such as "好友", is passed so the next screen knows the
				// relation.
				intent.putExtra("relation", relationStr);
				startActivity(intent);
			}
		}
	}

	private void request() {
		// On success the 3000 branch chains on to the photo and dynamic requests.
		ConnectionManager.getInstance().requestLoadUserInfo(
				app.getUser_2().sessionId, userId, this);
	}

	/**
	 * 判断用户关系
	 */
	private void requestUserRelation() {
		ConnectionManager.getInstance().requestGetUserRelation(
				app.getUser_2().sessionId, userId, false, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Dispatches on the command code, and each branch casts the response to the type it
		// expects for that code, so the cast must match what the network layer delivers for that
		// command.
		if (cmd == 3000) {
			UserInfoResponse resp = (UserInfoResponse) response;
			if (resp.getStatusCode() == 0) {
				// The server copy replaces user before initData reads it; the photo and dynamic
				// requests go out only after this success.
				user = resp.userEl;
				initData();
				// 查询相册、动态
				ConnectionManager.getInstance().requestUserPhoto(userId, 1,
						this);
				ConnectionManager.getInstance().requestUserDynamicPhoto(userId,
						1, this);

			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4040) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				// popupWindow is null when the action came from the page buttons before the menu
				// was ever opened.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("添加好友请求已发送");
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4060) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("好友添加成功");
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4100) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("关注成功");
				// After a successful follow the relation is set locally, without a new query, and
				// checkRelation then hides the follow button.
				relation = attention;
				checkRelation(relation);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4120) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				showToast("取消关注成功");
				relation = stranger;
				checkRelation(relation);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4080) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				// The friend is changed in the local table before the page closes via
				// onBackAction(100).
				SqLiteFriendsObject.getInstance(this, 1)
						.changeFriendUser(userId, 6);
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
				showToast("拉黑成功");
				// Marks the user as blacklisted locally, so the menu switches to the
				// remove-from-blacklist set.
				relation = beBlacklist;
				checkRelation(relation);
			} else {
				showToast(resp.getMsg());
			}
		} else if (cmd == 4170) {
			UserRelationResponse resp = (UserRelationResponse) response;
			if (resp.getStatusCode() == 0) {
				relation = resp.getRelation();
				checkRelation(relation);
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

				// Rebuilds the local friend row with the new remark, using headImgPreview when
				// non-null and headImg otherwise.
				FriendElement f = new FriendElement(user.userId,
						userNewNickName,user.headImgPreview == null ? user.headImg : user.headImgPreview,
								user.userMood);
				SqLiteFriendsObject.getInstance(this, 1)
						.changeFriendUser(f, 7);
				// Also renames the user in the recent-message table, so conversation lists show
				// the remark.
				SqLiteNearMsgObject.getInstance(this, 1).updateNameNM(userId,
						userNewNickName);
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
				// Only the success case is handled here; a failure shows no toast. Afterwards the
				// relation is set to friend locally.
				SqLiteBlackUserObject.getInstance(this, 1).changeBlackUser(userId,3);
				showToast("黑名单移除成功");
				relation = friend;
				checkRelation(relation);
			}
		} else if (cmd == 7000) {
			PhotoResponse resp = (PhotoResponse) response;
			if (resp.getStatusCode() == 0) {
				// 更新相册item
				if (resp.photoArr.size() != 0) {
					photoHint.setVisibility(View.GONE);
					cardView.setVisibility(View.VISIBLE);
					mCardAdapter.setPhotoArr(resp.dataArr);
				} else {
					photoHint.setVisibility(View.VISIBLE);
					cardView.setVisibility(View.GONE);
				}

			}
		} else if (cmd == 7010) {
			DynamicResponse resp = (DynamicResponse) response;
			if (resp.getStatusCode() == 0) {
				// 更新最新动态item
				if (resp.bubbleArr.size() != 0) {
					dynamicHint.setVisibility(View.GONE);
					dynamicView.setVisibility(View.VISIBLE);
					// New bubbles are appended rather than swapped in, so a second 7010 success
					// adds to what is already shown.
					bubbleArr.addAll(resp.bubbleArr);
					recyclerView.getAdapter().notifyDataSetChanged();
				} else {
					dynamicHint.setVisibility(View.VISIBLE);
					dynamicView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void checkRelation(String relation) {
		// Maps a relation code to a label, the button visibility and a menu set. friend and
		// blocked give "好友", hide both buttons and use menu 2. attention gives "关注", hides both
		// buttons and uses menu 0. fans and stranger show only the follow button and use menu 1.
		// beBlacklist uses menu 3 and leaves the buttons as they were. befriendingRequest shows
		// both buttons but sets no label. An unknown code changes nothing.
		switch (relation) {
		case friend:
			relationStr = "好友";
			userFlow.setVisibility(View.GONE);
			userFriend.setVisibility(View.GONE);
			changeMenuArr(2);
			break;
		case blocked:
			relationStr = "好友";
			userFlow.setVisibility(View.GONE);
			userFriend.setVisibility(View.GONE);
			changeMenuArr(2);
			break;
		case befriendingRequest:
			userFlow.setVisibility(View.VISIBLE);
			userFriend.setVisibility(View.VISIBLE);
			changeMenuArr(1);
			break;
		case attention:
			relationStr = "关注";
			userFlow.setVisibility(View.GONE);
			userFriend
					.setVisibility(sessionId == 87 ? View.GONE
							: View.GONE);
			changeMenuArr(0);
			break;
		case fans:
			relationStr = "粉丝";
			userFlow.setVisibility(View.VISIBLE);
			userFriend.setVisibility(View.GONE);
			changeMenuArr(1);
			break;
		case beBlacklist:
			relationStr = "黑名单";
			changeMenuArr(3);
			break;
		case stranger:
			relationStr = "陌生人";
			userFlow.setVisibility(View.VISIBLE);
			userFriend.setVisibility(View.GONE);
			changeMenuArr(1);
			break;
		default:
			break;
		}
		// Runs for every code, so for befriendingRequest or an unknown code the previous
		// relationStr is written again; on the first call that is the empty string.
		userH2.setText(relationStr);
	}

	/**
	 * 更改弹窗menu内容
	 */
	private void changeMenuArr(int i) {
		// Clearing first means each call rebuilds the menu from scratch; a value outside 0..3
		// leaves it empty.
		menuArr.clear();
		if (i == 0) {// 关注-->拉黑，取关，举报
			// The second StringItem argument is the action id read by the popup's item click: 1
			// remark, 2 permission screen, 3 unfollow, 4 blacklist, 5 report, 6 delete, 7 remove
			// from blacklist.
			menuArr.add(new StringItem("移到黑名单",
					4,
					R.mipmap.icon_to_black));
			menuArr.add(new StringItem("取消关注",
					3,
					R.mipmap.icon_attetion));
			menuArr.add(new StringItem("举报",
					5, R.mipmap.icon_report));
		} else if (i == 1) {// 陌生人-->举报
			menuArr.add(new StringItem("举报",
					5, R.mipmap.icon_report));
		} else if (i == 2) {// 好友-->备注，查看流权限，拉黑，删除，举报
			menuArr.add(new StringItem("设置备注名",
					1,
					R.mipmap.icon_update));
			menuArr.add(new StringItem("查看信息流权限",
					2,
					R.mipmap.icon_right_add));
			menuArr.add(new StringItem("移到黑名单",
					4,
					R.mipmap.icon_to_black));
			menuArr.add(new StringItem("删除",
					6,
					R.mipmap.icon_delete_friend));
			menuArr.add(new StringItem("举报",
					5, R.mipmap.icon_report));
		} else if (i == 3) {// 黑名单-->移除黑名单，举报
			menuArr.add(new StringItem("移除黑名单",
					7,
					R.mipmap.icon_to_black));
			menuArr.add(new StringItem("举报",
					5, R.mipmap.icon_report));
		}
	}

	private void showPopWindow(View parentView) {

		// The popup and its item listener are built once and reused; the listener reads menuArr at
		// click time, so later checkRelation calls take effect.
		if (popupWindow == null) {
			View popupWindowView = inflate(R.layout.popupwindow_to_moreaction);
			popupWindow = new PopupWindow(popupWindowView, mWidth / 2,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			// A background drawable on a focusable popup lets a touch outside it close the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
						}
					});
			listView = (ListView) popupWindowView.findViewById(R.id.list_menu);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Every menu action requires login; when logged out, a tap opens the login
					// screen with request code 200.
					if (app.isLogin()) {
						StringItem item = menuArr.get(position);
						if (item.id == 1) {// 设置备注
							showPopWindowUpdatePwd();
						} else if (item.id == 2) {// 查看信息流权限
							Intent intents = new Intent(FriendsHomeActivity.this,
									SetPermissionActivity.class);
							intents.putExtra("userId", userId);
							startActivity(intents);
						} else if (item.id == 3) {// 取消关注
							ConnectionManager.getInstance()
									.requestRemoveFollowUser(
											app.getUser_2().sessionId,
											app.getUser_2().userId, userId, true,
											FriendsHomeActivity.this);
						} else if (item.id == 4) {// 拉黑
							ConnectionManager.getInstance()
									.requestAddDeFriend(app.getUser_2().sessionId,
											userId, true,
											FriendsHomeActivity.this);
						} else if (item.id == 5) {// 举报
							Intent intents = new Intent(FriendsHomeActivity.this,
									UserReportActivity.class);
							intents.putExtra("reportType", "777700");
							intents.putExtra("reportContentId", userId);
							intents.putExtra("reportedUserId", userId);
							startActivity(intents);
						} else if (item.id == 6) {// 删除
							ConnectionManager.getInstance().requestDeleteFriend(
									app.getUser_2().sessionId,
									app.getUser_2().userId, userId, true,
									FriendsHomeActivity.this);
						} else if (item.id == 7) {// 移除黑名单
							ConnectionManager.getInstance()
									.requestDeleteDeFriend(
											app.getUser_2().sessionId, userId,
											true, FriendsHomeActivity.this);
						}
					} else {
						startActivityForResult(UserLoginActivity.class,
								200);
					}
				}
			});
		}
		// A fresh adapter filled from the current menuArr is built on every show, so the menu
		// matches the latest relation.
		PopupMenuAdapter adapter = new PopupMenuAdapter(this);
		listView.setAdapter(adapter);
		adapter.addItems(menuArr);

		if (!popupWindow.isShowing()) {
			// With mWidth 1080, the popup sits 1080 - 360 - 5 = 715 px right of the header's left
			// edge and 5 px below it; mWidth / 3 is integer division.
			popupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
		}
	}

	private void showPopWindowUpdatePwd() {
		// Built once; later calls show the same view again, so text typed earlier remains in
		// contentEdt.
		if (popupWindowUpdate == null) {
			View popupWindowView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popupwindow_to_update, null);
			popupWindowUpdate = new PopupWindow(popupWindowView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, true);
			popupWindowUpdate.setBackgroundDrawable(new BitmapDrawable());
			popupWindowUpdate.setAnimationStyle(R.style.popupAnimation);

			RelativeLayout mainView = (RelativeLayout) popupWindowView
					.findViewById(R.id.update_main_view);
			// The backdrop and the submit button reuse the page's clickListener and are handled by
			// its update_main_view and update_submit cases.
			mainView.setOnClickListener(clickListener);
			contentEdt = (EditText) popupWindowView
					.findViewById(R.id.update_content);
			TextView submit = (TextView) popupWindowView
					.findViewById(R.id.update_submit);
			submit.setOnClickListener(clickListener);
		}

		// Anchored to the activity's decor view so that the popup is shown in the activity's window.
		popupWindowUpdate.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);

	}
}
