/*
 * Shows a three-page image guide in a ViewPager and reveals the try button only on the last page.
 * Tapping the button opens the question screen for a logged-in user, or opens login for request
 * code 200. Only a 200 result from login leads on to the question screen and closes the guide.
 */
package com.obvanor.sns.client;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bravobex.studio.client.BaseActivity;
import com.bravobex.studio.ui.adapter.GeneralPagerAdapter;
import com.obvanor.sns.ui.map.question.QuestionAnswerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;

public class AppGuideActivity extends BaseActivity {
    /**
     * Guide images in page order; the length also decides which page counts as the last one.
     */
    private int[] resIds = {R.mipmap.guide_01, R.mipmap.guide_02, R.mipmap.guide_03};

    private Button btnTry;

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Translucent status bar flag, available from API 19, which is why onCreate carries
        // TargetApi(19).
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.screen_app_guide);
        registerComponent();
    }

    private void registerComponent() {
        btnTry = (Button) findViewById(R.id.btn_try);
        // Hidden at first because the pager opens on page 0.
        btnTry.setVisibility(View.GONE);
        btnTry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextScreen();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With three images, only position 2 shows the button; moving back hides it again.
                if (position == resIds.length - 1)
                    btnTry.setVisibility(View.VISIBLE);
                else
                    btnTry.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        GeneralPagerAdapter pageAdapter = new GeneralPagerAdapter();
        viewPager.setAdapter(pageAdapter);

        // One page is inflated for each image and added to the adapter in array order.
        for (int resId : resIds) {
            View page = inflate(R.layout.pager_item_guide);
            ImageView imgView = (ImageView) page.findViewById(R.id.item_img);
            imgView.setImageResource(resId);
            pageAdapter.addView(page);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 with result code 200 moves on; any other result leaves the guide
        // open.
        if (requestCode == 200 && resultCode == 200) {
            startActivity(QuestionAnswerActivity.class);
            finish();
        }
    }

    private void showNextScreen() {
        SNSApplication app = (SNSApplication) getApplication();
        // A logged-in user goes on without this screen being finished; otherwise login is opened
        // for request code 200.
        if (app.isLogin())
            startActivity(QuestionAnswerActivity.class);
        else
            startActivityForResult(UserLoginActivity.class, 200);
    }
}
