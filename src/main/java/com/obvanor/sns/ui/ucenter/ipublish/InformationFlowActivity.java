package com.obvanor.sns.ui.ucenter.ipublish;

import android.app.AlertDialog;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.PermissionUtil;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CommentNotifyElement;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.sqlite.SqLiteCommentNotifyObject;
import com.obvanor.sns.sqlite.SqLiteDynamicObject;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.adapter.FlowAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed screen listing dynamics in pages of 10. It first shows the locally cached page, then loads
 * from the server, and offers filter, publish, collect, copy and reward actions.
 */
public class InformationFlowActivity extends SNavigationActivity {

    private RefreshListView listView;
    private AlertDialog dialog;

    private FlowAdapter adapter;
    private ArrayList<DynamicElement> mlist = new ArrayList<DynamicElement>();

    private View footView;
    private View headView;
    private ProgressBar progress;
    private LinearLayout emptylayout;
    private ImageView notifyImg;
    private TextView notifyText;
    private TextView thubTv;
    private RelativeLayout notifyLayout;
    private int position = -1;
    private static final int START_DETAIL = 256;
    private List<String> picUrls = new ArrayList<String>();

    private boolean hasNext = true;
    private String str = "attention,friend,userself,scene,";

    private String senidstr = "";
    private PopupWindow cPopupWindow;
    private PopupWindow mPopupWindow;
    private PopupWindow proPopupWindow;

    private ShowMeBroadcastReceiver mShowmeReceiver;
    private String lastDynamicId;
    private SNSApplication app;

    private boolean isLoading = false;
    private String auth = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.screen_information_flow);
        registerHeadComponent();
        this.getHeadBar().setBackgroundColor(Color.rgb(42, 42, 42));
        setHeadTitle("信息流");
        this.getRightTwoPanel().setVisibility(View.VISIBLE);

        this.getRightImg().setImageResource(R.mipmap.publish_info);

        auth = getIntent().getStringExtra("auth");
        app = (SNSApplication) this.getApplication();
        initFilterStr();
        registerComponent();
        // Produces "id1,id2," with a trailing comma, or stays empty when there is no user or no
        // stored scenes.
        if (app.getUser_2() != null) {
            ArrayList<ScenceElement> sences = SqliteSceneObject.getInstance(this).select(app.getUser_2().userId);
            for (ScenceElement se : sences) {
                senidstr += se.sceneId + ",";

            }
        }
        mShowmeReceiver = new ShowMeBroadcastReceiver();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("notify");
        registerReceiver(mShowmeReceiver, myFilter);
    }

    private boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first load runs once, on the first window focus rather than in onCreate, and passes
        // no scene ids; later loads send senidstr.
        if (hasFocus && isFirst) {
            progress.setVisibility(View.VISIBLE);
            loadData(10, 1, 1, str, null);
            isFirst = false;
        }

    }

    //scene,friend,attention,userself
    private void initFilterStr() {

        // Builds the filter from stored flags, starting from the full default. With ONLY_SELF
        // "true" the string becomes "userself," and the later replacements find nothing to remove.
        // With only SCENE "false", "attention,friend,userself,scene," becomes
        // "attention,friend,userself,,", since the comma is left in place.
        if (!StringTools.isNull(app.getValue("ONLY_SELF")) && app.getValue("ONLY_SELF").equals("true")) {
            str = "userself,";
        }
        if (!StringTools.isNull(app.getValue("SCENE")) && app.getValue("SCENE").equals("false")) {
            str = str.replace("scene", "");
        }
        if (!StringTools.isNull(app.getValue("ATTENTION")) && app.getValue("ATTENTION").equals("false")) {
            str = str.replace("attention", "");
        }
        if (!StringTools.isNull(app.getValue("FRIEND")) && app.getValue("FRIEND").equals("false")) {
            str = str.replace("friend", "");
        }
    }

    private void registerComponent() {
        progress = (ProgressBar) this.findViewById(R.id.progress_Id);

        footView = inflate(R.layout.list_foot_add);
        footView.setVisibility(View.GONE);
        emptylayout = (LinearLayout) this.findViewById(R.id.empty_layout);
        listView = (RefreshListView) findViewById(R.id.listView_id);
        listView.setNotRefresh();
        headView = inflate(R.layout.head_info_flow);

        ImageView view1 = (ImageView) headView.findViewById(R.id.bg_image);
        ImageView icon = (ImageView) headView.findViewById(R.id.circle_icon);
        TextView name = (TextView) headView.findViewById(R.id.circle_name);
        TextView mood = (TextView) headView.findViewById(R.id.circle_mood);
        if (app.isLogin()) {
            name.setText(app.getUser_2().nickName);
            mood.setText(app.getUser_2().userMood);
            float radui = BitmapUtil.dip2px(this, 80);
            initDisplayImageOption((int) radui / 2);
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST +
                            app.getUser_2().headImgPreview, icon, options,
                    animateFirstListener);
        }
        icon.setOnClickListener(clickListener);
        notifyLayout = (RelativeLayout) headView.findViewById(R.id.notify_layout);
        notifyLayout.setOnClickListener(clickListener);

        notifyImg = (ImageView) headView.findViewById(R.id.notify_image);
        notifyText = (TextView) headView.findViewById(R.id.notify_text);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posit, long id) {
                if (id != -1) {
                    // The row position is shifted down by two to get the mlist index that
                    // onActivityResult later replaces. The element itself is read from the tag on
                    // the reward view, not looked up by that index.
                    position = posit - 2;
                    TextView tv = (TextView) view.findViewById(R.id.item_circle_shang);
                    DynamicElement el = (DynamicElement) tv.getTag();
                    Intent intent = new Intent(InformationFlowActivity.this, InfoFlowDetailActivity.class);
                    intent.putExtra("dymicId", el.dynamicId);
                    intent.putExtra("userId", el.createUser.userId);
                    intent.putExtra("type", "0");
                    intent.putExtra("auth", "1");
                    startActivityForResult(intent, START_DETAIL);
                }
            }
        });
        listView.addFooterView(footView);
        listView.addHeaderView(headView);
        listView.setEmptyView(emptylayout);

        adapter = new FlowAdapter(InformationFlowActivity.this, mlist, mWidth);
        adapter.setApp(app);
        adapter.setClickListener(clickListener);
        adapter.setLongClickListener(longClickListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setItemLongClickListener(itemLongClickListener);
        listView.setAdapter(adapter);
        mlist.addAll(SqLiteDynamicObject.getInstance(getApplicationContext(), 1).selectDynamicTb(false));
        adapter.notifyDataSetChanged();
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running, a pull-to-refresh is ended at once rather than starting
                // a second request.
                if (!adapter.isloading) {
                    progress.setVisibility(View.VISIBLE);
                    loadData(10, 1, 1, str, senidstr);
                } else {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is SCROLL_STATE_IDLE. The next page is requested only once
                // scrolling stops on the last row, no load is running and the server said more
                // exist; the page number is one past the last page requested.
                if (scrollState == 0 && !adapter.isloading && view.getLastVisiblePosition() ==
                        (view.getCount() - 1) && hasNext) {
                    footView.setVisibility(View.VISIBLE);
                    adapter.curPage = adapter.nowPage + 1;
                    loadData(10, adapter.curPage, adapter.curPage, str, senidstr);
                }
            }
        });
    }

    private class ShowMeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            // Only "notify" broadcasts with type "13" refresh the header banner; any other type is
            // ignored.
            if (intent.getAction().equals("notify") && intent.getStringExtra("type").equals("13")) {
                CommentNotifyElement b = (CommentNotifyElement) intent.getExtras().getSerializable("element");
                showNotifyAction(b);
            }

        }
    }

    private void showNotifyAction(CommentNotifyElement cel) {
        notifyLayout.setVisibility(View.VISIBLE);
        float radui = BitmapUtil.dip2px(this, 30);
        ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST +
                        cel.headImgPreview, notifyImg,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.icon_system) // resource or drawable
                        .showImageForEmptyUri(R.mipmap.icon_system) // resource or drawable
                        .showImageOnFail(R.mipmap.icon_system) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer((int) radui / 2))
                        .build());
        // The count comes from the local table, not from the broadcast element.
        notifyText.setText(SqLiteCommentNotifyObject.getInstance(this, 1).selectUnReadNum() + "条未读消息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever the unread count is not "0", the header banner shows the last entry of the
        // unread list.
        if (!SqLiteCommentNotifyObject.getInstance(this, 1).selectUnReadNum().equals("0")) {
            ArrayList<CommentNotifyElement> list = SqLiteCommentNotifyObject.getInstance(this, 1).selectUnReadTb(false);
            showNotifyAction(list.get(list.size() - 1));
        }
    }

    @Override
    protected void onRightAction() {
        // 发布的选择框（照片或视频），存在 dialog 中；视频先要相机和麦克风权限（111）
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = inflate(R.layout.popupwindow_add_photo);
        builder.setView(v);
        dialog = builder.show();
        v.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                publishPhoto();
            }
        });
        v.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.getInstance(InformationFlowActivity.this).requestPermission(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PermissionUtil.PERMISSION_REQUEST_CAMERA)) {
                    startRecodeVideo();
                }
            }
        });
    }

    private void publishPhoto() {
        if (app.isLogin()) {
            Intent intent = new Intent(this, InfoPublishActivity.class);
            intent.putExtra("auth", "photo");
            startActivityForResult(intent, 546);
        } else {
            startActivity(UserLoginActivity.class);
        }
    }

    public void startRecodeVideo() {
        dialog.dismiss();
        if (app.isLogin()) {
            Intent intent = new Intent(this, InfoPublishActivity.class);
            intent.putExtra("auth", "TV");
            startActivityForResult(intent, 546);
        } else {
            startActivity(UserLoginActivity.class);
        }
    }

    private void showCollectonDialog(final String content, final String uid, final String did, final String dtype, final String preview) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = inflate(R.layout.popupwindow_menu_circle_collection);
        View copy = v.findViewById(R.id.circle_copy);
        // The copy entry is kept only for the "444444" type, the one used for text content by the
        // long-click listener.
        if (!dtype.equals("444444")) {
            copy.setVisibility(View.GONE);
        }
        builder.setView(v);
        // builder.show() has already displayed the dialog; the local dialog shadows the field so
        // the click handlers below dismiss this instance.
        final AlertDialog dialog = builder.show();
        dialog.show();
        View view = v.findViewById(R.id.circle_collection);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ConnectionManager.getInstance().requestAddCollection(app.getUser_2().sessionId,
                        uid, dtype, did, content, preview, InformationFlowActivity.this);
            }
        });
        View re = v.findViewById(R.id.circle_re);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content.trim());
                showToast("复制成功");
            }
        });
    }


    @Override
    protected void onRightTwoAction() {
        showFilterPopupWindow(getHeadBar());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DynamicElement bel = (DynamicElement) v.getTag();
            // Records which element was tapped before dispatching, so a result from the detail or
            // reward screen can update that same entry. A view whose tag is not in mlist leaves
            // position at -1.
            position = mlist.indexOf(bel);

            switch (v.getId()) {
                case R.id.circle_icon:
                    startActivityForResult(MyInfoFlowActivity.class, 291);
                    break;
                case R.id.notify_layout:
                    startActivityForResult(CommentListActivity.class, 1110);
                    break;
                case R.id.item_circle_icon:
                    // Tapping one's own avatar opens the home container with the auth extra this
                    // screen received, instead of the other-user profile.
                    if (app.getUser_2() != null && bel.createUser.userId.equals(app.getUser_2().userId)) {
                        Intent inte = new Intent(InformationFlowActivity.this, HomeContainerActivity.class);
                        inte.putExtra("auth", auth);
                        startActivity(inte);
                        return;
                    }

                    Intent intent = new Intent(InformationFlowActivity.this, UserInfoActivity.class);
                    intent.putExtra("userId", bel.createUser.userId);
                    startActivity(intent);
                    break;
                case R.id.item_circle_name:
                case R.id.item_circle_message:
                case R.id.item_circle_location:
                case R.id.item_1:
                case R.id.item_circle_date:
                    Intent dintent = new Intent(InformationFlowActivity.this, InfoFlowDetailActivity.class);
                    dintent.putExtra("dymicId", bel.dynamicId);
                    dintent.putExtra("userId", bel.createUser.userId);
                    dintent.putExtra("type", "0");
                    dintent.putExtra("auth", "list");
                    startActivityForResult(dintent, START_DETAIL);
                    break;
                case R.id.item_circle_rel:
                    if (app.isLogin()) {
                        Intent tintent = new Intent(InformationFlowActivity.this, SceneTopicActivity.class);
                        tintent.putExtra("sceneId", bel.sceneIds);
                        tintent.putExtra("sceneName", bel.sceneIds);
                        startActivity(tintent);
                    } else {
                        startActivity(UserLoginActivity.class);
                    }
                    break;
                case R.id.item_circle_si:
                    Intent intent2 = new Intent(InformationFlowActivity.this, InfoFlowDetailActivity.class);
                    intent2.putExtra("dymicId", bel.dynamicId);
                    intent2.putExtra("userId", bel.createUser.userId);
                    intent2.putExtra("type", "1");
                    intent2.putExtra("auth", "list");
                    startActivityForResult(intent2, START_DETAIL);
                    break;
                case R.id.btn_ok:
                case R.id.item_circle_shang:
                    // Rewarding one's own post is refused before the reward screen is opened.
                    if (bel.createUser.userId.equals(app.getUser_2().userId)) {
                        showToast("不可以给自己打赏哦");
                        return;
                    }

                    Intent shangIntent = new Intent(InformationFlowActivity.this, InfoFlowShangActivity.class);
                    shangIntent.putExtra("headImgPreview", bel.createUser.headImgPreview);
                    shangIntent.putExtra("dymicId", bel.dynamicId);
                    shangIntent.putExtra("userId", bel.createUser.userId);
                    shangIntent.putExtra("auth", "dynamic");
                    shangIntent.putExtra("isAnonymous", bel.isAnonymous);
                    startActivityForResult(shangIntent, 768);
                    break;
                default:
                    break;
            }

        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posit, long id) {
            if (id != -1) {
                DynamicElement dye = (DynamicElement) parent.getTag();
                // The "222222" type is played from mediaUrl; every other type opens the image
                // pager at the tapped index.
                if (dye.dynamicType.equals("222222")) {
                    Intent intent = new Intent(InformationFlowActivity.this, MediaPlayerActivity.class);
                    intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST + dye.mediaUrl);
                    startActivity(intent);
                } else {
                    picUrls.clear();
                    for (String str : dye.picUrls) {
                        picUrls.add(ConnectionManager.IMG_SERVER_HOST + str);
                    }
                    Intent intent = new Intent(InformationFlowActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_index", posit);
                    ArrayList<Drawable> dr = new ArrayList<Drawable>();
                    // Takes the drawables already shown in the grid so the pager gets them
                    // alongside the full URLs. Each grid child must be a RelativeLayout whose
                    // first child is the ImageView.
                    GridView vs = (GridView) view.getParent();
                    for (int i = 0; i < vs.getChildCount(); i++) {
                        dr.add(((ImageView) ((RelativeLayout) vs.getChildAt(i)).getChildAt(0)).getDrawable());
                    }
                    // Hands both lists to ImagePagerActivity through the shared Session rather
                    // than the Intent; only the start index goes in the Intent.
                    Session.getSession().put("drawables", dr);
                    Session.getSession().put("imgs", picUrls);
                    startActivity(intent);
                }
            }
        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            DynamicElement el = (DynamicElement) v.getTag();
            String content = el.dynamicContent;
            // Falls back to the text shown on screen when the content is empty or the literal
            // string "null"; in that case the long-pressed view must be a TextView.
            if (StringTools.isNull(content) || content.equals("null")) {
                TextView tv = (TextView) v;
                content = tv.getText().toString();
            }
            showCollectonDialog(content, el.createUser.userId, el.dynamicId, "444444", null);
            return true;
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int posit, long id) {
            DynamicElement dye = (DynamicElement) parent.getTag();
            if (dye.dynamicType.equals("222222")) {
                showCollectonDialog(dye.mediaUrl, dye.createUser.userId, dye.dynamicId, "222222", dye.picUrl1);
            } else {
                // posit indexes picUrls and picPreviewUrls alike, so the two lists must be the
                // same length and in the same order.
                showCollectonDialog(dye.picUrls.get(posit), dye.createUser.userId, dye.dynamicId, "333333", dye.picPreviewUrls.get(posit));
            }
            return true;
        }
    };

    private void loadData(int pageSize, int currentPage, int requestPage, String filterCondition, String sceneIds) {
        // Records the requested page before the reply arrives; onNetworkAction uses it to decide
        // between replacing and appending. isloading blocks refresh and scroll paging until the
        // reply, an error or a missing user clears it.
        adapter.nowPage = requestPage;
        adapter.isloading = true;
        if (app.getUser_2() != null) {
            String dynamicId = "";
            // The first page is always fetched without an anchor id, so a reset starts from the
            // top whatever was loaded before.
            if (!StringTools.isNull(lastDynamicId) && currentPage != 1) {
                dynamicId = lastDynamicId;
            }
            ConnectionManager.getInstance().requestGetUserDynamic(app.getUser_2().sessionId,
                    app.getUser_2().userId, pageSize + "", currentPage + "",
                    filterCondition, sceneIds, isLoading, this, dynamicId);
            isLoading = false;
        } else {
            adapter.isloading = false;
            progress.setVisibility(View.GONE);
            footView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            showToast("当前用户未登陆");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 546 && resultCode == RESULT_OK) {
            loadData(10, 1, 1, str, senidstr);
        } else if (requestCode == START_DETAIL && resultCode == RESULT_OK) {
            // Replaces the element that opened the detail screen with the copy left in the Session
            // under "dynamic". If that copy is missing or has no dynamicId, the element is only
            // removed.
            if (position != -1) {
                mlist.remove(position);
                DynamicElement dynamic = (DynamicElement) Session.getSession().get("dynamic");
                if (dynamic != null && dynamic.dynamicId != null) {
                    mlist.add(position, dynamic);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 291 && resultCode == RESULT_OK) {
            loadData(10, 1, 1, str, null);
        } else if (requestCode == 1110 && resultCode == RESULT_OK) {
            // Returning from the comment list hides the banner again; onResume shows it again if
            // unread entries remain.
            notifyLayout.setVisibility(View.GONE);

        } else if (requestCode == 768 && resultCode == RESULT_OK) {
            String num = data.getStringExtra("value");
            int userPoint = Integer.valueOf(num);

            // praisePoint is kept as a string, so it is parsed, added to and stored back as text;
            // for example "5" plus a returned value of "3" becomes "8". Uses the position recorded
            // when the reward screen was opened.
            mlist.get(position).praisePoint = (Integer.parseInt(mlist.get(position).praisePoint) + userPoint) + "";
            adapter.notifyDataSetChanged();

        } else if (resultCode == -5) {
            this.onBackAction(-5);
        }
    }


    @Override
    protected void onNetworkAction(int cmd, Response response) {

        if (cmd == 6000) {
            DynamicResponse resp = (DynamicResponse) response;
            listView.onRefreshComplete();
            footView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            adapter.isloading = false;
            if (resp.getStatusCode() == 0) {
                //如果是第一页就清空list所有数据
                if (adapter.nowPage == 1) {
                    mlist.clear();
                    SqLiteDynamicObject.getInstance(getApplicationContext(), 1).deleteDynamicTb(false);
                    SqLiteDynamicObject.getInstance(getApplicationContext(), 1).insertInToDynamicTb(resp.bubbleArr, false);
                }
                mlist.addAll(resp.bubbleArr);
                // hasNext turns false once the server reports a getSize below 1, which stops both
                // scroll paging and the empty-page chaining below.
                hasNext = resp.getSize < 1 ? false : true;
                // The isloading flag was cleared just above, so this check passes and an empty
                // page with hasNext still set chains straight into the next page instead of
                // stalling on an empty screen.
                if (resp.bubbleArr.size() == 0 && hasNext && !adapter.isloading) {
                    footView.setVisibility(View.VISIBLE);
                    adapter.curPage = adapter.nowPage + 1;
                    loadData(10, adapter.curPage, adapter.curPage, str, senidstr);
                }
                adapter.notifyDataSetChanged();
                // Saved for the next request: loadData sends it only when currentPage is not 1, so
                // paging continues after the last element already received.
                lastDynamicId = resp.lastDynamicId;

            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 6030) {
            ThumbResponse resp = (ThumbResponse) response;
            if (resp.getStatusCode() == 0) {
                showToast(resp.getMsg());
            } else {
                showToast(resp.getMsg());
            }
        }
    }


    @Override
    protected void onErrorAction(int cmd, HandlerException e) {
        super.onErrorAction(cmd, e);
        progress.setVisibility(View.GONE);
        footView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        adapter.isloading = false;
    }

    private void showFilterPopupWindow(View parentView) {
        final View view = inflate(R.layout.popupwindow_filter_dynamic);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The popup is built once and reused until a cancel drops it. Later calls only show it again if
        // it is hidden, but listeners are attached to the newly inflated view, not to the one the popup holds.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupWindow.setOutsideTouchable(true);
            // For closing popup by back key
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(parentView, 0, 0);
        }
        final LinearLayout orderly = (LinearLayout) view.findViewById(R.id.only_order);
        final LinearLayout attentionly = (LinearLayout) view.findViewById(R.id.only_attention);
        final LinearLayout friendsly = (LinearLayout) view.findViewById(R.id.only_friends);

        final ToggleButton selftg = (ToggleButton) view.findViewById(R.id.only_self_TogBtn);
        final ToggleButton ordertg = (ToggleButton) view.findViewById(R.id.only_order_TogBtn);
        final ToggleButton attentiontg = (ToggleButton) view.findViewById(R.id.only_attention_TogBtn);
        final ToggleButton friendstg = (ToggleButton) view.findViewById(R.id.only_friends_TogBtn);
        if (!StringTools.isNull(app.getValue("ONLY_SELF")) && app.getValue("ONLY_SELF").equals("true")) {
            selftg.setChecked(true);
            orderly.setVisibility(View.GONE);
            attentionly.setVisibility(View.GONE);
            friendsly.setVisibility(View.GONE);
        } else {
            selftg.setChecked(false);
        }

        // Turning ONLY_SELF off appends the sections that are still checked to whatever str holds,
        // rather than rebuilding it from scratch.
        selftg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selftg.isChecked()) {
                    orderly.setVisibility(View.GONE);
                    attentionly.setVisibility(View.GONE);
                    friendsly.setVisibility(View.GONE);

                    str = "userself,";
                } else {
                    orderly.setVisibility(View.VISIBLE);
                    attentionly.setVisibility(View.VISIBLE);
                    friendsly.setVisibility(View.VISIBLE);

                    if (ordertg.isChecked()) {
                        str += "scene,";
                    }
                    if (friendstg.isChecked()) {
                        str += "friend,";
                    }
                    if (attentiontg.isChecked()) {
                        str += "attention,";
                    }
                }
            }
        });
        if (!StringTools.isNull(app.getValue("SCENE")) && app.getValue("SCENE").equals("false")) {
            ordertg.setChecked(false);
        } else {
            ordertg.setChecked(true);
        }
        ordertg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking appends the section again and unchecking removes it with its comma.
                if (ordertg.isChecked()) {
                    str += "scene,";
                } else {
                    str = str.replace("scene,", "");
                }

            }
        });
        if (!StringTools.isNull(app.getValue("ATTENTION")) && app.getValue("ATTENTION").equals("false")) {
            attentiontg.setChecked(false);
        } else {
            attentiontg.setChecked(true);
        }
        attentiontg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking appends the section again and unchecking removes it with its comma; for
                // example, unchecking friend turns "attention,friend,userself,scene," into
                // "attention,userself,scene,", and checking it again gives
                // "attention,userself,scene,friend,".
                if (attentiontg.isChecked()) {
                    str += "attention,";
                } else {
                    str = str.replace("attention,", "");
                }
            }
        });

        if (!StringTools.isNull(app.getValue("FRIEND")) && app.getValue("FRIEND").equals("false")) {
            friendstg.setChecked(false);
        } else {
            friendstg.setChecked(true);
        }
        friendstg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (friendstg.isChecked()) {
                    str += "friend,";
                } else {
                    str = str.replace("friend,", "");
                }
            }
        });
        TextView btn = (TextView) view.findViewById(R.id.push_filter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads from page 1 with the edited str, then stores each toggle as "true" or
                // "false" in the "SHOWMEUSER" preferences.
                loadData(10, 1, 1, str, senidstr);
                mPopupWindow.dismiss();
                SharedPreferences appPrefernce = InformationFlowActivity.this.getSharedPreferences("SHOWMEUSER", 0);
                SharedPreferences.Editor editor = appPrefernce.edit();
                if (selftg.isChecked()) {
                    editor.putString("ONLY_SELF", "true");
                } else {
                    editor.putString("ONLY_SELF", "false");
                }
                if (ordertg.isChecked()) {
                    editor.putString("SCENE", "true");
                } else {
                    editor.putString("SCENE", "false");
                }
                if (friendstg.isChecked()) {
                    editor.putString("FRIEND", "true");
                } else {
                    editor.putString("FRIEND", "false");
                }
                if (attentiontg.isChecked()) {
                    editor.putString("ATTENTION", "true");
                } else {
                    editor.putString("ATTENTION", "false");
                }
                editor.commit();

            }
        });
        TextView btnc = (TextView) view.findViewById(R.id.cancle_filter);
        btnc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                str = "attention,friend,userself,scene,";
                initFilterStr();
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mShowmeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance(this);
        // Request 111 starts video recording only when every permission was granted; otherwise it
        // shows the dialog naming camera and microphone.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CAMERA) {
            if (PermissionUtil.getInstance(this).hasAllPermissionsGranted(grantResults)) {
                startRecodeVideo();
            } else {
                PermissionUtil.getInstance(this).showMissingPermissionDialog("使用相机,使用麦克风");
            }
        }
    }
}
