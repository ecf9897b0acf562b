/*
 * Shows a paged list of nearby bubbles fetched from the server using the user's session and
 * location. request records the page being asked for in adapter.nowPage, and onNetworkAction reads
 * it to either replace bubbleArr (page 1) or append to it (later pages) before handing bubbleArr
 * to the adapter. Scrolling to the last row asks for the next page of 10. It advances
 * adapter.curPage and adapter.size first and rolls both back if that load fails. Pull-to-refresh
 * reloads from page 1. adapter.isloading blocks a second load-more until a reply or an error
 * clears it.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.BubblesElement;
import com.obvanor.sns.elements.UserInfoElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.JsonResponse;
import com.obvanor.sns.ui.adapter.NearUserAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的泡泡
 */
public class NearUserActivity extends SNavigationActivity {

    private RefreshListView list;
    private NearUserAdapter adapter;
    private SNSApplication app;
    private ArrayList<UserInfoElement> userArr = new ArrayList<UserInfoElement>();
    /**
     * Holds the rows the list shows and that the click handler reads.
     */
    private ArrayList<BubblesElement> bubbleArr = new ArrayList<BubblesElement>();
    /**
     * Becomes false once a page returns fewer than 10 items, which stops further load-more
     * requests.
     */
    private boolean hasNext = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SNSApplication) getApplication();
        setContentView(R.layout.screen_near_user);

        registerHeadComponent();
        setHeadTitle("附近的泡泡");
        getLeftPanel().setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
        // Runs after registerComponent because request writes to adapter, which is created there.
        request(10, 1, 1);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // 5010：第一页替换列表，之后的页追加；泡泡按 BubblesElement 的键读
        if (cmd == 5010 && response.getStatusCode() == 0) {
            try {
                JSONArray arr = new JSONObject(((JsonResponse) response).content).getJSONArray("data");
                if (adapter.nowPage == 1) {
                    bubbleArr.clear();
                }
                for (int i = 0; i < arr.length(); i++) {
                    BubblesElement el = new BubblesElement();
                    el.parseJson(arr.getJSONObject(i));
                    bubbleArr.add(el);
                }
                // Only a full page of 10 keeps paging on; a page of 7 items, for example, ends it.
                hasNext = arr.length() >= 10;
                adapter.setDataSource(bubbleArr);
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }
        } else if (cmd == 5010 && adapter.nowPage > 1) {
            // When a later page comes back with a non-zero status, the advance made on scroll is
            // undone, e.g. curPage 3 back to 2 and size 30 back to 20, so the next scroll asks for
            // the same page.
            adapter.curPage = adapter.curPage - 1;
            adapter.size = adapter.size - 10;
        }
        // Runs for every command, so any reply re-enables load-more and ends the refresh
        // indicator.
        adapter.isloading = false;
        list.onRefreshComplete();
    }

    @Override
    protected void onErrorAction(int commandId, HandlerException ex) {
        super.onErrorAction(commandId, ex);
        // A failed load-more gives its page back, so the next scroll asks for it again.
        if (commandId == 5010) {
            if (adapter.nowPage > 1) {
                adapter.curPage = adapter.curPage - 1;
                adapter.size = adapter.size - 10;
            }
            adapter.isloading = false;
            list.onRefreshComplete();
        }
    }

    private void initFalseData() {
        userArr.add(new UserInfoElement("OPEN", "梦"));
        userArr.add(new UserInfoElement("最亮的星", "眼睛好奇怪"));
        userArr.add(new UserInfoElement("兵皇", "生日快乐"));
        userArr.add(new UserInfoElement("相濡以沫、", "只有平凡的人，没有平凡的人生"));
        userArr.add(new UserInfoElement("我们", "人不能只考虑自己"));
        userArr.add(new UserInfoElement("冰心雨露", "烦 烦烦烦死了"));
        userArr.add(new UserInfoElement("丶奇葩朵朵向阳开", "睡不着 斗盘地主"));
        userArr.add(new UserInfoElement("浩哥", "祈愿平安"));
        userArr.add(new UserInfoElement("华颜。", "要成功，先发疯，闭上眼睛向前冲"));
        userArr.add(new UserInfoElement("慢半拍", "所谓华丽的转身，都有旁人看不懂的情深。"));
        userArr.add(new UserInfoElement("南极有只熊", "再难搞的日子也要笑出来"));
        userArr.add(new UserInfoElement("四月是你的谎言", "I like you,but just like you."));
    }

    private void registerComponent() {
        //测试数据
        initFalseData();

        list = (RefreshListView) findViewById(R.id.near_friend_list);
        list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 1 sized to everything loaded so far: with adapter.size at
                // 30, one request for 30 rows replaces the list.
                request(adapter.size, 1, 1);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped on the last row, no load is pending
                // and the last page was full.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !adapter.isloading && view.getLastVisiblePosition() == view.getCount() - 1 && hasNext) {
                    adapter.isloading = true;
                    // Advanced before the request; onNetworkAction or onErrorAction subtracts
                    // these again if the page fails.
                    adapter.curPage = adapter.curPage+1;
                    adapter.size = adapter.size + 10;
                    request(10, adapter.curPage, adapter.curPage);
                }
            }
        });
        adapter = new NearUserAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the bubbleArr index, so position 1 opens
                // the first bubble's user.
                BubblesElement bubble = bubbleArr.get(position - 1);
                Intent intent = new Intent(NearUserActivity.this, UserInfoActivity.class);
                intent.putExtra("sessionId", 200);
                intent.putExtra("userId", bubble.mBubbleUserId);
                startActivity(intent);
            }
        });
    }

    public void request(int pageSize, int currentPage, int requestPage) {
        // Must be set before the reply arrives, because the reply handler uses it to choose
        // between replacing and appending.
        adapter.nowPage = requestPage;
        // pageSize and currentPage are sent as strings, together with the session id, coordinates
        // and city name held by the application.
        ConnectionManager.getInstance().getNearBubble(app.getUser_2().sessionId, app.locaitonUtil.latitude, app.locaitonUtil.longitude, app.locaitonUtil.cityName, pageSize + "", currentPage + "", true, this);
    }
}
