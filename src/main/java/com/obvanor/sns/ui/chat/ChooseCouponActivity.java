/*
 * Lets the user pick one unused coupon and give it to the chat partner whose id arrives as
 * "chatUserId". onCreate requests the unused coupons, and reply 5016 fills the list or shows the
 * empty hint. Tapping a row records that coupon and marks it in the adapter. The header's right
 * action sends it, and reply 5017 with status 0 puts the coupon in the Session under "sendCoupon"
 * and calls onBackAction(392).
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.CouponListResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.adapter.ChooseCouponAdapter;

import java.util.ArrayList;

/**
         * 功能描述：赠送积分券
 */

public class ChooseCouponActivity extends SNavigationActivity {
    private SNSApplication app;
    private ListView couponList;
    private TextView hintTxt;
    private ChooseCouponAdapter adapter;
    /**
     * The coupon starts as an empty element, so the send action is refused with a toast until a
     * row sets one with a non-empty mCouponId.
     */
    private CouponElement coupon=new CouponElement();
    /**
     * Replaced by the list from each 5016 reply. Row taps index into it, so it must stay the same
     * list that the adapter shows.
     */
    private ArrayList<CouponElement> dataArr=new ArrayList<CouponElement>();
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        app = (SNSApplication) getApplication();
        userId =getIntent().getStringExtra("chatUserId");
        setContentView(R.layout.screen_choose_coupon);
        registerHeadComponent();
        setHeadTitle("积分劵");
        getRightLabel().setText("赠送");
        registerComponent();
        request();
    }

    @Override
    protected void onRightAction(){
        if (StringTools.isNull(coupon.mCouponId)) {
            showToast("请选择所要赠送的积分劵");
        } else {
            // The whole chosen CouponElement is sent together with the partner's id and the
            // session.
            ConnectionManager.getInstance().requestGiveUserCoupon(app.getUser_2().sessionId,userId,coupon,this);
        }

    }

    private void registerComponent(){
        hintTxt = (TextView) findViewById(R.id.choose_coupon_hint);
        couponList = (ListView) findViewById(R.id.choose_coupon_list);
        adapter = new ChooseCouponAdapter(this);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataArr, which is the list given to the adapter, so the tapped
                // row and the chosen coupon match.
                coupon = dataArr.get(position);
                adapter.chooseCoupon(position);
            }
        });
    }

    private void request(){
        ConnectionManager.getInstance().requestGetUnUsedCoupon(app.getUser_2().sessionId,this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (5016 == cmd) {
            CouponListResponse resp = (CouponListResponse) response;
            if (resp.getStatusCode() == 0) {
                // An empty result hides the list and shows the hint. Any coupons do the opposite.
                if (resp.couponArr.size() > 0) {
                    hintTxt.setVisibility(View.GONE);
                    couponList.setVisibility(View.VISIBLE);
                }else{
                    hintTxt.setVisibility(View.VISIBLE);
                    couponList.setVisibility(View.GONE);
                }
                dataArr=resp.couponArr;
                adapter.setDataSource(resp.couponArr);

            }
        }else if(5017 == cmd){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            // A failed give leaves the screen open, and no message is shown.
            if (resp.getStatusCode() == 0) {
                Session.getSession().put("sendCoupon", coupon);
                onBackAction(392);
            }
        }
    }
}
