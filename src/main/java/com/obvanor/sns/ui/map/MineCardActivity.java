/*
 * Shows one user's profile card for the UserElement stored in Session under "userel": avatar,
 * nickname or local remark name, sex icon, mood text, city, a photo card stack and a horizontal
 * strip of dynamics. onCreate fires several ConnectionManager requests with this activity as the
 * callback, and onNetworkAction dispatches each reply by command number, updating shared fields
 * such as userEl, relation and the page counters. The relation string from the server drives
 * checkRelation, which toggles the follow and friend buttons and rebuilds menuArr, the list the
 * overflow popup shows. Actions that need a login start UserLoginActivity with request code 200,
 * and onActivityResult re-queries the relation when it returns.
 */
package com.obvanor.sns.ui.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.ui.adapter.PopupMenuAdapter;
import com.obvanor.sns.ui.adapter.RecycleAdapter;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.SetPermissionActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.PhotoAlbumActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InformationFlowActivity;
import com.obvanor.sns.ui.view.ImageSlidePanel;
import com.obvanor.sns.ui.view.cardstack.CardStack;
import com.obvanor.sns.ui.view.cardstack.CardsDataAdapter;

import java.util.ArrayList;

/**
 * The two interfaces bring in taps on the dynamics strip, handled by onItemClick, and the
 * ImageSlidePanel.LoadMore callback, handled by loadMore, which fetches the next photo page.
 */
public class MineCardActivity extends SNavigationActivity implements RecycleAdapter.OnItemClickLitener,
                                                                     ImageSlidePanel.LoadMore {

    /**
     * Possible relation values; checkRelation and the friend button compare them against the
     * string the server returns, and a String switch matches by equals.
     */
    private static final String friend = "friend";
    private static final String fans = "fans";
    private static final String attention = "attention";
    private static final String beBlacklist = "beBlacklist";
    private static final String stranger = "stranger";
    private static final String befriendingRequest = "befriendingRequest"; //接收到别人加好友的请求，还没通过验证
    /**
     * The profile being shown; a successful 3000 reply replaces it with the server's copy.
     */
    private UserElement userEl;
    private ImageView userIcon;
    private ImageView sexImg;
    private TextView userNick;
    private TextView userSign;
    private TextView userCity;
    private TextView userH2;
    private TextView userFlow;
    private TextView userFriend;
    private TextView dynamicHint;
    /**
     * Backing list shared by reference with the RecycleAdapter; each dynamics page is appended to
     * it and nothing here clears it.
     */
    private ArrayList< DynamicElement > bubbleArr;
    private LinearLayout cardView;
    private RelativeLayout photoView;
    private RecyclerView recyclerView;
    private LinearLayout sendChat;

    /**
     * Receives the photo list from the 7000 reply and feeds the CardStack.
     */
    private CardsDataAdapter mCardAdapter;
    private SNSApplication mApp;

    /**
     * Created lazily on the first showMenuPopup call, so handlers that run before then see null.
     */
    private PopupWindow mPopupWindow;
    private ListView listView;
    private PopupWindow popupWindowUpdate;
    private EditText contentEdt;
    /**
     * Held between the submit click and the 4180 reply so the reply handler can write the new
     * remark name to the local friends table.
     */
    private String userNewNickName;

    private boolean hasMeasured = false;
    /**
     * Current overflow menu items; changeMenuArr replaces its contents and the popup click handler
     * indexes into it by list position.
     */
    private ArrayList< PopupMenuAdapter.StringItem > menuArr = new ArrayList<>();

    /**
     * Starts empty, so the String switch in checkRelation matches no case and the friend button
     * sends a new request until the server's relation arrives.
     */
    private String relation = "";
    private String relationStr = "";

    /**
     * Page numbers start at 1; curPage advances on each successful dynamics reply, curPhotoPage is
     * pre-incremented in loadMore.
     */
    private int curPage = 1;
    private int curPhotoPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_card_mine);
        mApp = (SNSApplication) getApplication();
        // The caller must put a UserElement here before starting the activity; a null value would
        // fail at the first userEl.userId access below.
        userEl = (UserElement) Session.getSession().get("userel");
        registerHeadComponent();
        setHeadTitle("我的资料");
        getRightImg().setImageResource(R.mipmap.icon_menu_more);
        registerComponent();
        // When logged in, the header is filled only after the 3000 reply calls initData; otherwise
        // the Session copy is shown at once.
        if (mApp.isLogin()) {
            ConnectionManager.getInstance().requestLoadUserInfo(mApp.getUser_2().sessionId, userEl.userId, this);
        } else {
            initData();
        }
        // Photos and dynamics are requested whether or not the user is logged in; only the
        // relation query needs a session.
        ConnectionManager.getInstance().requestUserPhoto(userEl.userId, curPhotoPage, this);
        ConnectionManager.getInstance().requestUserDynamicPhoto(userEl.userId, curPage, this);
        requestUserRelation();
    }

    @Override
    protected void onResume() {
        // User info is fetched again on every resume, so on the first start onCreate and onResume
        // each send one request.
        if (mApp.isLogin()) {
            ConnectionManager.getInstance().requestLoadUserInfo(mApp.getUser_2().sessionId, userEl.userId, this);
            // On the user's own profile the header is refreshed at once from the in-memory
            // logged-in user, so edits made on other screens show before the server reply.
            if (userEl.userId.equals(mApp.getUser_2().userId)) {
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + mApp.getUser_2().headImg,
                        userIcon, options, animateFirstListener);
                // Any value other than "男" gets the lady icon, including an empty string.
                if (mApp.getUser_2().userSex.equals("男")) {
                    sexImg.setImageResource(R.mipmap.icon_sex_man);
                } else {
                    sexImg.setImageResource(R.mipmap.icon_sex_lady);
                }
                userNick.setText(mApp.getUser_2().nickName);
                // A mood that is empty or the literal text "null" falls back to the placeholder
                // sentence.
                userSign.setText(StringTools.isNull(mApp.getUser_2().userMood) || mApp.getUser_2().userMood.equals("null")
                                 ? "该用户很懒，什么也没有留下~"
                                 : mApp.getUser_2().userMood);
            }
        }
        super.onResume();
    }

    @Override
    public void onRightAction() {
        // The overflow menu drops down from the header bar and shows whatever menuArr holds at
        // that moment.
        showMenuPopup(getHeadBar());
    }

    /**
     * Binds views and installs every click listener; it must run before any network reply arrives,
     * since the reply handlers use these fields.
     */
    private void registerComponent() {
        userIcon = (ImageView) findViewById(R.id.user_icon);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal layout makes the dynamics list a sideways strip.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        bubbleArr = new ArrayList<>();
        // The adapter holds the same bubbleArr instance, so the addAll in the 7010 branch plus
        // notifyDataSetChanged is enough to show new items.
        RecycleAdapter adapter = new RecycleAdapter(this, bubbleArr);
        adapter.setOnItemClickLitener(this);
        recyclerView.setAdapter(adapter);

        // Only the adapter is kept in a field; the stack itself is reached again only through its
        // layout.
        CardStack mCardStack = (CardStack) findViewById(R.id.friend_if_card);
        mCardStack.setContentResource(R.layout.card_content);
        mCardAdapter = new CardsDataAdapter(getApplicationContext(), 0);
        mCardStack.setAdapter(mCardAdapter);

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping one's own avatar opens HomeContainerActivity with auth "self"; any other
                // case, logged out included, opens the avatar full screen.
                if (mApp.isLogin()) {
                    if (mApp.getUser_2().userId.equals(userEl.userId)) {
                        Intent inte = new Intent(MineCardActivity.this, HomeContainerActivity.class);
                        inte.putExtra("auth", "self");
                        startActivity(inte);
                    } else {
                        bigHeadPhotoAction();
                    }
                } else {
                    bigHeadPhotoAction();
                }
            }
        });
        userNick = (TextView) findViewById(R.id.user_nickname);
        userSign = (TextView) findViewById(R.id.user_sign);
        userH2 = (TextView) findViewById(R.id.user_h2);
        sexImg = (ImageView) findViewById(R.id.user_sex);
        userCity = (TextView) findViewById(R.id.friend_if_city);
        photoView = (RelativeLayout) findViewById(R.id.friend_if_photo_view);
        dynamicHint = (TextView) findViewById(R.id.friend_if_hint_dynamic);
        cardView = (LinearLayout) findViewById(R.id.friend_if_card_view);
        View layoutInfo = findViewById(R.id.friend_if_photo);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo pages open only for logged-in users; others are sent to login with code
                // 200.
                if (mApp.isLogin()) {
                    gotoUserPhoto();
                } else {
                    startActivityForResult(UserLoginActivity.class, 200);
                }
            }
        });

        sendChat = (LinearLayout) findViewById(R.id.friend_if_sendchat_layout);
        View chat = findViewById(R.id.friend_if_sendChat_txt);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin()) {
                    // The unread messages for this user and a MessageUserElement are handed to
                    // ChatingActivity through the Session entries "newMessage" and "chatEl".
                    Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(MineCardActivity.this, 1).selectUnReadMessage(userEl.userId));
                    MessageUserElement message = new MessageUserElement(userEl.userId, userEl.nickName, userEl.headImg, "");
                    Session.getSession().put("chatEl", message);
                    Intent intent = new Intent(MineCardActivity.this, ChatingActivity.class);
                    mApp.setChatUserId(message.userId);
                    intent.putExtra("sessionId", 200);
                    startActivity(intent);
                } else {
                    startActivityForResult(UserLoginActivity.class, 200);
                }
            }
        });
        userFlow = (TextView) findViewById(R.id.friend_if_flow_txt);
        userFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin()) {
                    // Sends a follow request; its outcome reaches onNetworkAction rather than this
                    // listener.
                    ConnectionManager.getInstance().requestAddFollowUser(mApp.getUser_2().sessionId, mApp.getUser_2().userId, userEl.userId, mApp.getUser_2().nickName, userEl.nickName, true, MineCardActivity.this);
                } else {
                    startActivityForResult(UserLoginActivity.class, 200);
                }
            }
        });

        userFriend = (TextView) findViewById(R.id.friend_if_friend_txt);
        userFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLogin()) {
                    // When the other user has already asked to be friends, this button accepts
                    // that request instead of sending a new one with the fixed greeting text.
                    if (relation.equals(befriendingRequest)) {
                        ConnectionManager.getInstance().requestPassFriendApply(mApp.getUser_2().sessionId, mApp.getUser_2().userId, userEl.userId, true, MineCardActivity.this);
                    } else {
                        ConnectionManager.getInstance().requestFriendApply(mApp.getUser_2().sessionId,
                                mApp.getUser_2().userId, userEl.userId, "我希望加你为好友", true, MineCardActivity.this);
                    }
                } else {
                    startActivityForResult(UserLoginActivity.class, 200);
                }

            }
        });
    }

    /**
     * Fills the header from userEl; runs from onCreate when logged out and after each successful
     * 3000 reply when logged in.
     */
    private void initData() {
        // The value handed to initDisplayImageOption is half of the avatar view's camera distance,
        // truncated to an int.
        int radius = (int) userIcon.getCameraDistance();
        initDisplayImageOption(radius / 2);
        ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + userEl.headImg,
                userIcon, options, animateFirstListener);
        if (mApp.isLogin()) {
            // A remark name stored in the local friends table wins over the server nickname;
            // friend is dereferenced without a null check.
            FriendElement friend = SqLiteFriendsObject.getInstance(this, 1).getFriend(userEl.userId, 3);
            userNick.setText(StringTools.isNull(friend.name) ? userEl.nickName : friend.name);
        } else {
            userNick.setText(userEl.nickName);
        }

        if (userEl.userSex.equals("男")) {
            sexImg.setImageResource(R.mipmap.icon_sex_man);
        } else {
            sexImg.setImageResource(R.mipmap.icon_sex_lady);
        }
        // Same placeholder rule as onResume: empty or literal "null" mood shows the fallback text.
        userSign.setText(StringTools.isNull(userEl.userMood) || userEl.userMood.equals("null")
                         ? "该用户很懒，什么也没有留下~"
                         : userEl.userMood);
        userCity.setText(userEl.locationDesc);
        if (mApp.isLogin()) {
            // On one's own profile the chat bar and right menu button are hidden; for anyone else
            // both are shown and the title changes.
            if (userEl.userId.equals(mApp.getUser_2().userId)) {
                sendChat.setVisibility(View.GONE);
                getRightPanel().setVisibility(View.GONE);
            } else {
                sendChat.setVisibility(View.VISIBLE);
                getRightPanel().setVisibility(View.VISIBLE);
            }
            if (mApp.getUser_2().userId.equals(userEl.userId)) {
                getRightPanel().setVisibility(View.GONE);
            } else {
                setHeadTitle("个人资料");
            }
        } else {
            // Logged-out viewers get the report-only menu here, because requestUserRelation sends
            // nothing without a login and checkRelation never runs.
            setHeadTitle("个人资料");
            changeMenuArr(1);
        }
    }

    /**
     * The avatar is passed to ImagePagerActivity as a one-element list in Session under "imgs",
     * starting at index 0.
     */
    private void bigHeadPhotoAction() {
        ArrayList< String > list = new ArrayList<>();
        list.add(ConnectionManager.IMG_SERVER_HOST + userEl.headImg);
        Intent intent = new Intent(MineCardActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_index", 0);
        Session.getSession().put("imgs", list);
        startActivity(intent);
    }

    private void requestUserRelation() {
        // Without a login no request is sent, so relation keeps its current value.
        if (mApp.isLogin()) {
            ConnectionManager.getInstance().requestGetUserRelation(mApp.getUser_2().sessionId, userEl.userId, false, this);
        }
    }

    private void gotoUserPhoto() {
        // The placeholder view is visible only when the last photo reply had no photos, so
        // navigation happens only when photos exist.
        if (photoView.getVisibility() != View.VISIBLE) {
            if (mApp.isLogin() && mApp.getUser_2().userId
                    .equals(userEl.userId)) {
                startActivity(PhotoAlbumActivity.class);
            } else {
                // Writing "userel" replaces the Session entry this activity itself read in
                // onCreate with the current userEl.
                Session.getSession().put("userel", userEl);
                startActivity(OtherPhotoActivity.class);
            }
        }
    }

    private void gotoUserDynamic() {
        // Same gate as gotoUserPhoto, using the empty-dynamics hint.
        if (dynamicHint.getVisibility() != View.VISIBLE) {
            if (mApp.isLogin() && mApp.getUser_2().userId
                    .equals(userEl.userId)) {
                Intent intent = new Intent(MineCardActivity.this, InformationFlowActivity.class);
                intent.putExtra("auth", "fHome");
                startActivity(intent);
            } else {
                Session.getSession().put("userel", userEl);
                Intent intent = new Intent(MineCardActivity.this, OtherDynamicActivity.class);
                // Passes the display label built by checkRelation, which is still empty if no
                // relation has arrived yet.
                intent.putExtra("relation", relationStr);
                startActivity(intent);
            }
        }
    }

    /**
     * Maps the relation string to a label, the visibility of the follow and friend buttons, and a
     * menu variant. Example: "fans" sets its label, shows the follow button, hides the friend
     * button and picks menu 1, report only. A value matching no case changes neither buttons nor
     * menu, and the existing label is written again.
     */
    private void checkRelation() {
        switch (relation) {
            case attention:
                relationStr = "关注";
                userFlow.setVisibility(View.GONE);
                userFriend.setVisibility(View.GONE);
                changeMenuArr(0);
                break;
            // Button visibility is left as it was; only the label and menu change.
            case beBlacklist:
                relationStr = "黑名单";
                changeMenuArr(3);
                break;
            case friend:
                relationStr = "好友";
                userFlow.setVisibility(View.GONE);
                userFriend.setVisibility(View.GONE);
                changeMenuArr(2);
                break;
            case stranger:
                relationStr = "陌生人";
                userFlow.setVisibility(View.VISIBLE);
                userFriend.setVisibility(View.GONE);
                changeMenuArr(1);
                break;
            case fans:
                relationStr = "粉丝";
                userFlow.setVisibility(View.VISIBLE);
                userFriend.setVisibility(View.GONE);
                changeMenuArr(1);
                break;
            // This is the only case that shows the friend button, whose click then accepts the
            // pending request.
            case befriendingRequest:
                userFlow.setVisibility(View.VISIBLE);
                userFriend.setVisibility(View.VISIBLE);
                changeMenuArr(1);
                break;
        }
        userH2.setText(relationStr);
    }

    /**
     * Index 0 builds three items, 1 builds one, 2 builds five and 3 builds two; any other index
     * leaves the menu empty. Each item's second argument is the id the popup click handler
     * dispatches on: 1 remark name, 2 feed permission page, 3 unfollow, 4 blacklist, 5 report, 6
     * delete friend, 7 remove from blacklist.
     */
    private void changeMenuArr(int index) {
        menuArr.clear();
        if (index == 0) {
            menuArr.add(new PopupMenuAdapter.StringItem("移到黑名单",
                    4, R.mipmap.icon_to_black));
            menuArr.add(new PopupMenuAdapter.StringItem("取消关注",
                    3, R.mipmap.icon_attetion));
            menuArr.add(new PopupMenuAdapter.StringItem("举报",
                    5, R.mipmap.icon_report));
        } else if (index == 1) {
            menuArr.add(new PopupMenuAdapter.StringItem("举报",
                    5, R.mipmap.icon_report));
        } else if (index == 2) {
            menuArr.add(new PopupMenuAdapter.StringItem("设置备注名",
                    1, R.mipmap.icon_update));
            menuArr.add(new PopupMenuAdapter.StringItem("查看信息流权限",
                    2, R.mipmap.icon_right_add));
            menuArr.add(new PopupMenuAdapter.StringItem("移到黑名单",
                    4, R.mipmap.icon_to_black));
            menuArr.add(new PopupMenuAdapter.StringItem("删除",
                    6, R.mipmap.icon_delete_friend));
            menuArr.add(new PopupMenuAdapter.StringItem("举报",
                    5, R.mipmap.icon_report));
        } else if (index == 3) {
            menuArr.add(new PopupMenuAdapter.StringItem("移除黑名单",
                    7, R.mipmap.icon_to_black));
            menuArr.add(new PopupMenuAdapter.StringItem("举报",
                    5, R.mipmap.icon_report));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code of every login launch here; on return the menu is closed and the
        // relation fetched again, now that a session may exist.
        if (requestCode == 200) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            requestUserRelation();
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 7000) {
            PhotoResponse resp = (PhotoResponse) response;
            if (resp.getStatusCode() == 0) {
                // Any photos shown hide the empty placeholder and reveal the card stack; an empty
                // list does the reverse.
                if (resp.photoArr.size() != 0) {
                    photoView.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                    mCardAdapter.setPhotoArr(resp.dataArr);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.GONE);
                }
            }
        } else if (cmd == 4170) {
            UserRelationResponse resp = (UserRelationResponse) response;
            if (resp.getStatusCode() == 0) {
                // The server's relation string replaces the current one, and checkRelation redraws
                // buttons, label and menu.
                relation = resp.getRelation();
                checkRelation();
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4100) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                showToast("关注成功");
                // Sets relation to attention so the menu switches to the unfollow variant.
                relation = attention;
                checkRelation();
                userFlow.setVisibility(View.GONE);
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4120) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                showToast("取消关注成功");
                // Going back to stranger shows the follow button again and reduces the menu to
                // report only.
                relation = stranger;
                checkRelation();
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4040) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Only a toast; relation stays as it was until the next relation query.
                showToast("添加好友请求已发送");
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4130) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                showToast("拉黑成功");
                // Switches the menu to the remove-from-blacklist variant.
                relation = beBlacklist;
                checkRelation();
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4180) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                if (popupWindowUpdate != null) {
                    popupWindowUpdate.dismiss();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // The new remark name is written to the local friends table with the preview
                // avatar when one exists, then the activity closes.
                FriendElement f = new FriendElement(userEl.userId, userNewNickName, userEl.headImgPreview == null ? userEl.headImg : userEl.headImgPreview, userEl.userMood);
                SqLiteFriendsObject.getInstance(this, 1).changeFriendUser(f, 7);
                showToast("设置成功");
                onBackAction();
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 4190) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            // A non-zero status is not reported in this branch.
            if (resp.getStatusCode() == 0) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                showToast("黑名单移除成功");
                onBackAction();
            }
        } else if (cmd == 7010) {
            DynamicResponse resp = (DynamicResponse) response;
            if (resp.getStatusCode() == 0) {
                // The page counter advances on every successful reply, even an empty one.
                curPage++;
                if (resp.bubbleArr.size() != 0) {
                    dynamicHint.setVisibility(View.GONE);
                    bubbleArr.addAll(resp.bubbleArr);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    dynamicHint.setVisibility(View.VISIBLE);
                }
            }
        } else if (cmd == 3000) {
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                // Takes the server's copy of the profile and redraws the header from it.
                userEl = resp.userEl;
                initData();
            }
        }
    }

    /**
     * The popup and its item listener are built once; after that only the adapter is rebuilt from
     * menuArr on each call, so menu changes made since the last show appear.
     */
    private void showMenuPopup(View parentView) {
        if (mPopupWindow == null) {
            View view = inflate(R.layout.popupwindow_to_moreaction);
            // Half the screen width wide and focusable; the background drawable lets outside
            // touches dismiss it.
            mPopupWindow = new PopupWindow(view, mWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            listView = (ListView) view.findViewById(R.id.list_menu);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
                    if (mApp.isLogin()) {
                        // Position indexes menuArr directly, since the adapter was filled from
                        // that same list.
                        PopupMenuAdapter.StringItem item = menuArr.get(position);
                        if (item.id == 1) {
                            showPopWindowUpdatePwd();
                        } else if (item.id == 2) {
                            Intent intents = new Intent(MineCardActivity.this,
                                    SetPermissionActivity.class);
                            intents.putExtra("userId", userEl.userId);
                            startActivity(intents);
                        } else if (item.id == 3) {
                            ConnectionManager.getInstance().requestRemoveFollowUser(mApp.getUser_2().sessionId, mApp.getUser_2().userId, userEl.userId, true, MineCardActivity.this);
                        } else if (item.id == 4) {
                            ConnectionManager.getInstance().requestAddDeFriend(mApp.getUser_2().sessionId, userEl.userId, true, MineCardActivity.this);
                        } else if (item.id == 5) {
                            Intent intents = new Intent(MineCardActivity.this,
                                    UserReportActivity.class); //跳转到举报页面
                            intents.putExtra("reportType", "777700");
                            intents.putExtra("reportContentId", userEl.userId);
                            intents.putExtra("reportedUserId", userEl.userId);
                            startActivity(intents);
                        } else if (item.id == 6) {
                            ConnectionManager.getInstance().requestDeleteFriend(mApp.getUser_2().sessionId, mApp.getUser_2().userId, userEl.userId, true, MineCardActivity.this);
                        } else if (item.id == 7) {
                            ConnectionManager.getInstance().requestDeleteDeFriend(mApp.getUser_2().sessionId, userEl.userId, true, MineCardActivity.this);
                        }
                    } else {
                        // Logged-out users get only report in the menu, and picking it sends them
                        // to login instead.
                        startActivityForResult(UserLoginActivity.class, 200);
                    }
                }
            });
        }
        PopupMenuAdapter adapter = new PopupMenuAdapter(this);
        listView.setAdapter(adapter);
        adapter.addItems(menuArr);
        if (!mPopupWindow.isShowing()) {
            // The x offset puts the popup near the right edge; with mWidth 1080 it is 1080 - 360 -
            // 5 = 715.
            mPopupWindow.showAsDropDown(parentView, mWidth - mWidth / 3 - 5, 5);
        }
    }

    private void showPopWindowUpdatePwd() {
        // A full-screen popup for entering a remark name, created once, so the EditText keeps its
        // text between openings.
        if (popupWindowUpdate == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = mLayoutInflater.inflate(R.layout.popupwindow_to_addgroup, null);
            popupWindowUpdate = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowUpdate.setBackgroundDrawable(new BitmapDrawable());
            popupWindowUpdate.setAnimationStyle(R.style.popupAnimation);
            contentEdt = (EditText) popupWindowView.findViewById(R.id.add_tag_name);
            TextView cancle = (TextView) popupWindowView.findViewById(R.id.add_tag_cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindowUpdate.isShowing()) {
                        popupWindowUpdate.dismiss();
                    }
                }
            });
            TextView submit = (TextView) popupWindowView.findViewById(R.id.add_tag_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userNewNickName = contentEdt.getText().toString();
                    // An empty remark name is refused locally with a toast and no request is sent.
                    if (StringTools.isNull(userNewNickName)) {
                        showToast("备注名不能为空");
                    } else {
                        ConnectionManager.getInstance().requestUpdateFriendNote(mApp.getUser_2().sessionId, mApp.getUser_2().userId, userEl.userId, userNewNickName, true, MineCardActivity.this);
                    }
                }
            });
            TextView title = (TextView) popupWindowView.findViewById(R.id.add_tag_text);
            title.setText("设置备注名");
        }
        // Shown over the decor view; each call shows the same popup instance again.
        popupWindowUpdate.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Every item in the strip opens the same dynamics list; the tapped position is not used.
        if (mApp.isLogin()) {
            gotoUserDynamic();
        } else {
            startActivityForResult(UserLoginActivity.class, 200);
        }
    }

    @Override
    public void loadMore() {
        // Pre-increment means the first call asks for page 2, and the counter advances even if
        // that request fails.
        ConnectionManager.getInstance().requestUserPhoto(userEl.userId, ++curPhotoPage, this);
    }
}
