/*
 * Shows one scene's posts as a paged pull-to-refresh list, using the scene id from the launching
 * intent, and routes taps on each row to detail, profile, media and thumb-up actions. Paging is
 * coordinated by currentPage, isLoading, isRefresh and hasNext, which are set when a request goes
 * out and read again when onNetworkAction handles its reply under command 6078. A thumb-up is sent
 * from clickListener after thumbElement is recorded, and the 6020 reply adds the adapter's point
 * value to that row. Taps on a row's image grid open a video player or an image pager, with the
 * grid's drawables and URLs passed through Session.
 */
package com.obvanor.sns.ui.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.DynamicElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.ui.adapter.MainFlowAdapter;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.image.ImagePagerActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoFlowDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题界面
 * 
 */

public class TopicActivity extends SNavigationActivity {
    /**
     * Request code for both ways of opening InfoFlowDetailActivity: tapping a row or tapping its
     * comment count.
     */
    private final static int START_DETAIL = 0x00000100;
    /**
     * Full image URLs handed to the image pager through Session; the list is cleared and refilled
     * on each image tap.
     */
    private List<String> picUrls = new ArrayList<String>();
    /** 每个模块信息 **/
    private ArrayList<DynamicElement> datas = new ArrayList<DynamicElement>();
    /**
     * Its pull-to-refresh header counts as an adapter position, which is why row taps subtract
     * one.
     */
    private RefreshListView listView;
    /** 默认当前页 **/
    private int currentPage = 1;
    /**
     * True while the pending request is a pull-to-refresh, so its reply replaces datas, and a
     * failure leaves currentPage alone.
     */
    private boolean isRefresh = false;
    /**
     * Becomes false after a page comes back empty, which stops scroll paging until the next
     * refresh sets it true again.
     */
    private boolean hasNext = true;
    /**
     * Blocks overlapping requests; it is set before each loadData call and cleared only by a 6078
     * reply.
     */
    private boolean isLoading = false;
    private SNSApplication mApp;
    private String sceneName;
    private int position;
    /**
     * Row whose thumb-up is in flight; the 6020 reply updates this element, so it must be set
     * before the request is sent.
     */
    private DynamicElement thumbElement;
    private MainFlowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        setContentView(R.layout.activity_topic);
        registerHeadComponent();
        getLeftPanel().setVisibility(View.VISIBLE);
        sceneName = getIntent().getStringExtra("sceneName");
        setHeadTitle("话题");
        getRightPanel().setVisibility(View.GONE);
        mApp = (SNSApplication) getApplication();
        // The views and adapter must exist before the first request, because its reply updates
        // adapter and listView.
        initView();
        // Set before the first request so a scroll event during the initial load cannot start a
        // second page.
        isLoading = true;
        loadData();
    }

    private void loadData() {
        // Sends the page number as text, for example currentPage 3 becomes "3", and passes this
        // activity as the callback for the reply.
        ConnectionManager.getInstance().requestGetSceneDynamic(mApp.getUser_2().sessionId,
                getIntent().getStringExtra("sceneId"),
                "" + currentPage, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        /** listView **/
        listView = (RefreshListView) findViewById(R.id.lv_content);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has the pull-to-refresh header row, so the position is one ahead of the
                // datas index.
                DynamicElement el = datas.get(position - 1);
                Intent intent = new Intent(TopicActivity.this, InfoFlowDetailActivity.class);
                intent.putExtra("dymicId", el.dynamicId);
                intent.putExtra("userId", el.createUser.userId);
                intent.putExtra("type", "0");
                intent.putExtra("auth", "1");
                TopicActivity.this.startActivityForResult(intent, START_DETAIL);

            }
        });
        // mWidth comes from the parent activity and is handed to the adapter with the shared datas
        // list.
        adapter = new MainFlowAdapter(this, datas, mWidth);
        adapter.setClickListener(clickListener);
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh started while another load is pending is dropped, not queued.
                if (!isLoading) {
                    hasNext = true;
                    currentPage = 1;
                    isLoading = true;
                    isRefresh = true;
                    loadData();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when the last adapter position is visible; with the header
                // plus 20 rows, getCount is 21, so position 20 triggers page 2.
                if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1
                        && hasNext) {
                    currentPage++;
                    isLoading = true;
                    isRefresh = false;
                    loadData();
                }
            }
        });

    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        if (cmd == 6078) {
            DynamicResponse resp = (DynamicResponse) response;
            isLoading = false;
            if (resp.getStatusCode() == 0) {
                // An empty page leaves datas unchanged, even on a refresh, and only marks that
                // there is nothing further.
                if (resp.bubbleArr.size() > 0) {
                    if (isRefresh)
                        datas.clear();
                    datas.addAll(resp.bubbleArr);
                    adapter.notifyDataSetChanged();
                } else {
                    hasNext = false;
                }
            } else {
                // A failed page load rolls currentPage back, so if page 3 fails, the next scroll
                // asks for page 3 again instead of page 4.
                if (!isRefresh)
                    currentPage--;
                showToast(resp.getMsg());
            }
            // Runs after every 6078 reply, success or failure, so the refresh header is always
            // released.
            listView.onRefreshComplete();
        } else if (cmd == 6020) {
            ThumbResponse resp = (ThumbResponse) response;
            if (resp.getStatusCode() == 0) {
                // Adds this user's point value to the recorded row's count, e.g. "12" plus
                // proValue 5 becomes "17". The row is the one whose thumb-up was sent, and the
                // count must parse as an int.
                thumbElement.praisePoint = ""
                        + (Integer.parseInt(thumbElement.praisePoint) + adapter.proValue);
                adapter.notifyDataSetChanged();
                // The user's point total is replaced with the server's value, not adjusted
                // locally.
                mApp.getUser_2().userPoints = resp.points;
                showToast(resp.getMsg());
            } else {
                showToast(resp.getMsg());
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DynamicElement bel = (DynamicElement) v.getTag();
            // Index of the clicked row in datas.
            position = datas.indexOf(bel);
            switch (v.getId()) {
                case R.id.tv_shangnum:
                    // The reward tip opens only for posts by other users; tapping your own post's
                    // count shows a toast instead.
                    if (bel.createUser.userId.equals(mApp.getUser_2().userId)) {
                        showToast("不可以给自己打赏哦");
                    } else {
                        // Passing a row index shows the adapter's tip on that row; -1 hides it.
                        adapter.setNotifyTip(datas.indexOf(bel));
                    }
                    break;
                case R.id.tv_commentnum:
                    Intent intent = new Intent(TopicActivity.this, InfoFlowDetailActivity.class);
                    intent.putExtra("dymicId", bel.dynamicId);
                    intent.putExtra("userId", bel.createUser.userId);
                    intent.putExtra("type", "1");
                    intent.putExtra("auth", "1");
                    TopicActivity.this.startActivityForResult(intent, START_DETAIL);
                    break;
                // Confirming the tip hides it, records the row for the 6020 reply, and sends the
                // thumb-up.
                case R.id.btn_ok:
                    adapter.setNotifyTip(-1);
                    thumbElement = bel;
                    showProgressPopupWindow(bel);
                    break;
                case R.id.iv_avatar:
                    // Your own avatar opens your home screen with auth "self"; anyone else's
                    // avatar opens their profile by user id.
                    if (bel.createUser.userId.equals(mApp.getUser_2().userId)) {
                        Intent inte = new Intent(TopicActivity.this, HomeContainerActivity.class);
                        inte.putExtra("auth", "self");
                        startActivity(inte);
                    } else {
                        Intent intent1 = new Intent(TopicActivity.this, UserInfoActivity.class);
                        intent1.putExtra("userId", bel.createUser.userId);
                        startActivity(intent1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showProgressPopupWindow(DynamicElement el) {
        // Sends the thumb-up with the adapter's current proValue as text, along with the post
        // author's id and the post's anonymity flag.
        ConnectionManager.getInstance().requestThumbUp(mApp.getUser_2().sessionId, el.dynamicId,
                "" + adapter.proValue,
                el.createUser.userId,
                el.isAnonymous, this);
    }

    private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posit, long id) {
            // While a reward tip is open, the first tap anywhere in a grid only closes the tip and
            // does not open media.
            if (adapter.notifyTip != -1) {
                adapter.setNotifyTip(-1);
            } else {
                if (id != -1)
                {
                    // The post is read from the grid's tag, not from the tapped cell; posit picks
                    // the image within that post.
                    final DynamicElement dye = (DynamicElement) parent.getTag();
                    // 视频播放
                    if (dye.dynamicType.equals("222222")) {
                        final Intent intent = new Intent(TopicActivity.this,
                                MediaPlayerActivity.class);
                        intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST
                                + dye.mediaUrl);
                        startActivity(intent);
                    }
                    else {
                        // 图片预览
                        picUrls.clear();
                        for (String picUrl : dye.picUrls) {
                            picUrls.add(ConnectionManager.IMG_SERVER_HOST + picUrl);
                        }
                        final Intent intent = new Intent(TopicActivity.this,
                                ImagePagerActivity.class);
                        // 点击的图片位置
                        intent.putExtra("image_index", posit);
                        // 所有图片drawable
                        ArrayList<Drawable> dr = new ArrayList<Drawable>();
                        // Only the grid's attached children are collected, and each cell is
                        // assumed to be a RelativeLayout whose first child is the ImageView.
                        GridView vs = (GridView) view.getParent();
                        for (int i = 0; i < vs.getChildCount(); i++) {
                            dr.add(((ImageView) ((RelativeLayout) vs.getChildAt(i)).getChildAt(0))
                                    .getDrawable());
                        }
                        // The pager reads the drawables and URLs from Session under these keys, so
                        // both must be stored before it starts.
                        Session.getSession().put("drawables", dr);
                        Session.getSession().put("imgs", picUrls);
                        startActivity(intent);
                    }
                }
            }
        }

    };
}
