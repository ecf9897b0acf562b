/*
 * Shows a reward message with the sender's avatar, both taken from the intent extras "showMessage"
 * and "headImgPreview". The header's right button opens the rules screen, and the underlined text
 * opens the user's score screen. When the avatar path is empty, a system icon is shown instead.
 */
package com.obvanor.sns.ui.chat;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.ucenter.ipublish.CouponRulesActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserScoreActivity;
import com.obvanor.sns.utils.BitmapUtil;

/**
 * 打赏积分留言界面
 *
 */
public class IntegralDetailsActivity extends SNavigationActivity {
    private String showMessage;
    private String headImgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMessage = getIntent().getStringExtra("showMessage");
        headImgPreview = getIntent().getStringExtra("headImgPreview");
        setContentView(R.layout.screen_integral_details);
        registerHeadComponent();
        setHeadTitle("打赏");
        getRightImg().setImageResource(R.mipmap.icon_score_right);
        registerComponent();
    }

    @Override
    protected void onRightAction() {
        startActivity(CouponRulesActivity.class);
    }

    private void registerComponent() {
        ImageView headImage = (ImageView) findViewById(R.id.integral_details_img);
        // An empty preview path means the message came from the system account.
        if (StringTools.isNull(headImgPreview)) { // 系统用户
            headImage.setImageResource(R.mipmap.icon_system);
        } else {
            // 75 dp is converted to pixels, and half of that is passed as the display option
            // value.
            float radis = BitmapUtil.dip2px(this, 75);
            initDisplayImageOption((int) radis / 2);
            // The preview is a relative path appended to the image server host.
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + headImgPreview, headImage,
                    options, animateFirstListener);
        }
        TextView tvMessage = (TextView) findViewById(R.id.integral_details_message);
        tvMessage.setText(showMessage);
        TextView tvClick = (TextView) findViewById(R.id.integral_details_click);
        // Underline flag so the text reads as a link.
        tvClick.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvClick.getPaint().setAntiAlias(true);//抗锯齿
        tvClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserScoreActivity.class);
            }
        });
    }
}
