package com.obvanor.sns.ui.map.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.service.DownloadService;
import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.bravobex.studio.utils.Base64;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.PubQuestionElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.elements.VersionElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.adapter.QuestionRecycleAdapter;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.chat.RequestIntegralActivity;
import com.obvanor.sns.ui.map.AnimationActivity;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.utils.BitmapUtil;
import java.io.File;
import java.util.ArrayList;

public class QuestionAnswerActivity extends SNavigationActivity implements  MediaView.MediaCallback,
        Circle2DView.CircleCallback {
    private int answerNum = 0;
    private boolean officShow = false;
    private MediaView mediaView;
    private boolean playNext;
    protected View lockBg;
    protected SNSApplication mApp;
    private ScenceElement mCurScene; // 当前所在场景
    public NewDynamicElement.HomeDataMapEntity mediaDynamicElement;
    private RelativeLayout dialogRl, dialogVg, dialogGet;
    private TextView dialogText, dialogR1, dialogR2, giveupTv;
    private Button couponFind;
    private TextView couponCongratulate, couponOperation, couponHint;
    private ImageView spreadIv;
    private float ballWidth; //每个球的宽度
    private PopupWindow recycleWindow;
    private ArrayList<HomeBaseElement> showDatas = new ArrayList<>();
    public MyCouponElement couponElement;
    private DownloadThread mDownloadThread;

    @Override
    public void readyComplete() {
        if (playNext && mediaDynamicElement != null) {
            ImageView imageView;
            if (mediaDynamicElement.getCreateUser() != null) {
                imageView = (ImageView) playView.findViewById(R.id.img_avatar);
                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + (mediaDynamicElement.getCreateUser()).getHeadImgPreview(), imageView, options);
                imageView.setClickable(true);
                ((TextView) playView.findViewById(R.id.tv_name)).setText(mediaDynamicElement.getCreateUser().getNickName());
                ((TextView) playView.findViewById(R.id.tv_brief)).setText(mediaDynamicElement.getCreateUser().getUserMood());
            }
            ((TextView) playView.findViewById(R.id.tv_reward)).setText("" + mediaDynamicElement.getPraisePoint());
            ((TextView) playView.findViewById(R.id.tv_hit)).setText("" + mediaDynamicElement.getUnlikeCount());
            imageView = (ImageView) playView.findViewById(R.id.iv_add);
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ConnectionManager.getInstance().requestAddFollowUser(mApp.getUser_2().sessionId, mApp.getUser_2()
                            .userId, mediaDynamicElement.getCreateUser().getUserId(), mApp.getUser_2().nickName, mediaDynamicElement.getCreateUser().getNickName()
                            , true, QuestionAnswerActivity.this);
                }
            });
            // Merges the in-memory friends with the SQLite friends. The creator counts as followed
            // if they appear in either list.
            ArrayList<FriendElement> f=new ArrayList<>();
            f.addAll(friends);
            f.addAll(SqLiteFriendsObject.getInstance(this, 1).getFriends(1));
            // The icon is reset on every non-matching entry and only a match breaks out, so the
            // final state comes from the first match or else from the last entry. With an empty
            // list the loop does not run, and the button keeps the clickable state set above.
            for (FriendElement f1 : f) {
                if (f1.id.equals(mediaDynamicElement.getCreateUser().getUserId())) {
                    imageView.setImageResource(R.mipmap.play_concernecomplete);
                    imageView.setClickable(false);
                    break;
                } else {
                    imageView.setImageResource(R.mipmap.play_concerne);
                    imageView.setClickable(true);
                }
            }
            // playNext is cleared only after playback starts, so later readyComplete calls do
            // nothing until it is set again.
            mediaView.playMedia(mediaDynamicElement.getMediaUrl());
            playNext = false;
        }
    }

    @Override
    public void doubleClick() {
        Intent toPlayView = new Intent(QuestionAnswerActivity.this, MediaPlayerActivity.class);
        // mediaDynamicElement must be non-null here, since its relative URL is prefixed with the
        // image host.
        toPlayView.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST + mediaDynamicElement.getMediaUrl());
        QuestionAnswerActivity.this.startActivity(toPlayView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must pair with a registration.
        unregisterReceiver(mShowmeReceiver);
    }

    private PopupWindow mPopupWindow;
    private EditText etBottleContent;
    private ImageView addImage;

    private void showCoupon(final boolean couponNullOrNot) {
        if (couponNullOrNot) {
            //如果是空红包
            showMsgDialog("我就是我！开出不一样的烟火\n空空如也", R.mipmap.coupon_red_open, "再接再厉", new PopupDialog.DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        } else {
            //有内容的红包
            if (mApp.getUser_2().userSex.equals("男")) {
                showMsgDialog(getResources().getString(R.string.str_coupon_hint_man), R.mipmap.man_score, "试一试", new PopupDialog.DialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a "男" user with coupon ext 1 or 2 goes on. Any other click returns
                        // and leaves the dialog open.
                        if (!mApp.getUser_2().userSex.equals("男") || ((couponElement.getCouponsExt() != 1) && couponElement.getCouponsExt() != 2)) {
                            return;
                        }
                        dismissDialog();
                        new Thread() {
                            // The count starts in the range 10,000,000 to 19,999,999. Each pass
                            // after it divides by 3, 4 or 5.
                            int num = (int) (Math.random() * 10000000 + 10000000);

                            @Override
                            public void run() {
                                super.run();
                                for (int i = 0; i < 10; i++) {
                                    try {
                                        sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The tenth pass always sets num to between 10 and 19. That
                                    // ends the loop with num at 20 or less, after at most ten 200
                                    // ms sleeps, about two seconds. Dividing alone leaves between
                                    // about 5 (10,000,000 / 5^9) and about 1,016 (19,999,999 /
                                    // 3^9) after nine passes, so it can finish early.
                                    if (i == 9) {
                                        num = (int) (Math.random() * 10) + 10;
                                    } else {
                                        num = num / ((int) (Math.random() * 3) + 3);
                                    }
                                    Log.i("roman", num + "::");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateDialogMeg("根据你的兴趣爱好，\n小7从" + num + "位女生中筛选。。。\n范围逐渐在缩小");
                                            if (num <= 20) {
                                                dismissDialog();
                                            }
                                        }
                                    });

                                    // Same threshold as the UI-side dismiss above, so the loop
                                    // stops on the pass that closes the dialog.
                                    if (num <= 20) {
                                        break;
                                    }
                                }
                                // This branch stores the coupon under "couponEl". The "女" branch
                                // uses "couponElement" plus "type" = 2, so each target reads a
                                // different key.
                                Session.getSession().put("couponEl", couponElement);
                                startActivity(RequestIntegralActivity.class);
                            }
                        }.start();
                    }
                });
            } else if (mApp.getUser_2().userSex.equals("女")) {
                showMsgDialog(getResources().getString(R.string.str_coupon_hint_woman), R.mipmap.women_score, "试一试", new PopupDialog.DialogOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击试一试之前进行判断
                        if (couponElement.getCouponsExt() == 1 || couponElement.getCouponsExt() == 2) {
                            dismissDialog();
                            Session.getSession().put("type", 2);
                            Session.getSession().put("couponElement", couponElement);
                            startActivity(AnimationActivity.class);
                        }
                    }
                });
            }
        }
    }

    /**
     * A true argument selects the opened background and the text for ext 1 to 4. Any other ext
     * value leaves the texts and visibility unchanged. A false argument shows the closed coupon
     * with only the pick-up text.
     */
    private void couponInit(boolean couponNullOrNot) {
        if (couponNullOrNot) {
            couponContentView.setBackgroundResource(R.mipmap.bg_coupon_open);
            if ((couponElement.getCouponsExt() == 1 || couponElement.getCouponsExt() == 2)) {
                couponOperation.setText(couponElement.getmCouponHintStr());
                if (mApp.getUser_2().userSex.equals("男")) {
                    couponHint.setText(R.string.str_coupon_hint_man);
                } else if (mApp.getUser_2().userSex.equals("女")) {
                    couponHint.setText(R.string.str_coupon_hint_woman);
                }
                couponFind.setVisibility(View.VISIBLE);
                couponFind.setText("寻找有缘人");
                couponCongratulate.setVisibility(View.VISIBLE);
                couponHint.setVisibility(View.VISIBLE);
            } else
            if (couponElement.getCouponsExt() == 3) {
                couponOperation.setText(couponElement.getmCouponHintStr());
                if (mApp.getUser_2().userSex.equals("男")) {
                    couponHint.setText(R.string.str_coupon_hint_man);
                } else if (mApp.getUser_2().userSex.equals("女")) {
                    couponHint.setText(R.string.str_coupon_hint_woman);
                }
                // Ext 3 hides the find button but still sets its text.
                couponFind.setVisibility(View.GONE);
                couponFind.setText("寻找有缘人");
                couponCongratulate.setVisibility(View.VISIBLE);
                couponHint.setVisibility(View.VISIBLE);
            } else if (couponElement.getCouponsExt() == 4) {
                couponOperation.setText(R.string.str_coupon_content_type_three);
                couponHint.setText(R.string.str_coupon_content_type_four);
                couponFind.setVisibility(View.VISIBLE);
                couponFind.setText("寻找其他红包");
                couponCongratulate.setVisibility(View.GONE);
                couponHint.setVisibility(View.VISIBLE);
            }
        } else {
            couponContentView.setBackgroundResource(R.mipmap.bg_coupon_close);
            //提示开启红包
            if (mApp.getUser_2().userSex.equals("男")) {
                couponOperation.setText("真霸道，你捡到了本宝宝！\n前方高能预警，点开后有惊喜哦");
            } else if (mApp.getUser_2().userSex.equals("女")) {
                couponOperation.setText("太棒了，你捡到了本宝宝！\n前方高能预警，点开后有惊喜哦");
            }
            couponFind.setVisibility(View.GONE);
            couponCongratulate.setVisibility(View.GONE);
            couponHint.setVisibility(View.GONE);
        }
    }

    private void showBottlePopup() {
        // Built once and reused. With a 1080 x 1920 screen the popup is 810 x 1280 (3/4 by 2/3).
        if (mPopupWindow == null) {
            View view = inflate(R.layout.popup_send_bottle);
            mPopupWindow = new PopupWindow(view, mWidth * 3 / 4, mHeight * 2 / 3, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            // PopupWindow needs a background drawable for outside touches to dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal hides the lock overlay, matching the show below.
                    lockBg.setVisibility(View.GONE);
                }
            });
            etBottleContent = (EditText) view.findViewById(R.id.et_content);
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = etBottleContent.getText().toString();
                    // Empty input only shows a toast and keeps the popup open with its text.
                    if (StringTools.isNull(content)) {
                        showToast("写点您此刻的心声吧");
                    } else {
                        onBottleThrowAction(content);
                        etBottleContent.setText("");
                        mPopupWindow.dismiss();
                    }
                }
            });
        }
        if (!mPopupWindow.isShowing()) {
            lockBg.setVisibility(View.VISIBLE);
            mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void onBottleThrowAction(String content) {
        // The user id is sent only when logged in; otherwise null goes in its place.
        if (mApp.isLogin()) {
            ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName, mApp.getUser_2().userId, CommuConst.IMIE, this);
        } else {
            ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName, null, CommuConst.IMIE, this);
        }
    }

    private void onBottlePickUpAction() {
        ConnectionManager.getInstance().requestBottleGather(CommuConst.IMIE, this);
    }

    private void downloadImage(String url, Object obj) {
        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread();
        }
        // Only a dot after the first character counts. A URL with no dot skips the cache and goes
        // straight to download.
        int index = url.lastIndexOf(".");
        if (index > 0) {
            String expandName = url.substring(index);
            // Cached files get a substituted extension: ".do" becomes ".zip", ".jpg" becomes
            // ".po", ".png" becomes ".op", and any other suffix is kept. For example, "x/y.jpg" is
            // stored as Base64 of "x/y.jpg" followed by ".po".
            switch (expandName) {
                case ".do":
                    expandName = ".zip";
                    break;
                case ".jpg":
                    expandName = ".po";
                    break;
                case ".png":
                    expandName = ".op";
                    break;
            }
            String fileName = Base64.encode(url) + expandName;
            FileHandler mrg = FileHandler.getInstance();
            String path = "/showme/cache/temp/" + fileName;
            File file = new File(mrg.getRootPath() + path);
            if (file.exists()) {
            }
            // The decode result decides reuse. A missing or unreadable file gives null and falls
            // through to a fresh download.
            Bitmap bmp = BitmapFactory.decodeFile(mrg.getRootPath() + path);
            if (bmp != null) {
                setImageView(obj, bmp, mrg.getRootPath() + path, 1);
                return;
            }
        }
        // The result comes back through downloadHandler with the same obj, so the caller's target
        // is set later.
        mDownloadThread.startThread(new TaskItem(url, 1, obj), downloadHandler);
    }

    /**
     * type 1 means bmp holds a loaded image. Any other type puts the system icon on a CircleTag
     * instead.
     */
    private void setImageView(Object obj, Bitmap bmp, String path, int type) {
        if (type == 1) {
            if (obj instanceof CircleTag) {
                CircleTag tag = (CircleTag) obj;
                if (bmp != null) {
                    // Every tag type gets a round bitmap of diameter ballWidth * 2, for example
                    // ballWidth 60.5 gives 121 px. Types outside 1 to 7 and a null bmp leave the
                    // tag unchanged.
                    switch (tag.getType()) {
                        case 1:
                            // Type 1 tags must hold a NewUserElement, or this cast throws.
                            NewUserElement el = (NewUserElement) tag.getObj();
                            if (el.getHomeDataMap().isMe()) {
                                tag.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), bmp, null));
                            } else {
                                tag.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), bmp, null));
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            tag.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), bmp, null));
                            break;
                    }
                }
            } else if (obj instanceof ScenceElement) {
                // The scene image path is saved only when the current city name begins with the
                // current scene name. The animation runs either way.
                if (mApp.locaitonUtil.cityName.startsWith(mCurScene.sceneName)) {
                    mApp.setValue("scenePath", path);
                }
                scrollDownAnim(bmp);
            }
        } else if (obj instanceof CircleTag) {
            CircleTag tag = (CircleTag) obj;
            tag.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), BitmapFactory.decodeResource(getResources(), R.mipmap.icon_system), null));
        }
    }

    private void showUpdateDialog(final VersionElement verItem, final boolean force) {
        PopupDialog infoDialog = new PopupDialog(this);
        infoDialog.setGravity(Gravity.CENTER);
        infoDialog.setPositiveButton("更新", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                onStartDownload(verItem.url);
            }
        });
        // With force set, the negative button finishes the activity. Otherwise its listener does
        // nothing.
        infoDialog.setNegativeButton(force ? "退出" : "取消", new PopupDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                if (force) {
                    finish();
                }
            }
        });
        infoDialog.setMessage(verItem.descrip);
        infoDialog.show(getWindow().getDecorView(), -1, -1);
    }

    private void onStartDownload(String url) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", getResources().getString(R.string.app_name));
        intent.putExtra("descrip", getResources().getString(R.string.app_descrip));
        startService(intent);
        showToast("正在下载...");
    }

    private View playView;
    private ArrayList<View> viewList;
    private ArrayList<PubQuestionElement> quesArr;
    private int pubPosition;
    private ViewPager recyclerViewPager;
    private QuestionRecycleAdapter recycleAdapter;
    private View questionView;

    private ShowMeBroadcastReceiver mShowmeReceiver;

    private Layout layout;
    private ArrayList<FriendElement> friends;

    private View couponContentView;

    double pp = 0.8;

    /**
     * Shows only child i of dialogVg and hides the rest. For i == 2 the give-up text replaces the
     * spread icon. If dialogVg has no children, neither of them is changed.
     */
    public void showOfficerQue(View parentView, int i){
        for(int ii=0;ii<dialogVg.getChildCount();ii++){
            if(ii == i){
                dialogVg.getChildAt(ii).setVisibility(View.VISIBLE);
            }else{
                dialogVg.getChildAt(ii).setVisibility(View.GONE);
            }
            if(i == 2){
                giveupTv.setVisibility(View.VISIBLE);
                spreadIv.setVisibility(View.GONE);
            }else{
                giveupTv.setVisibility(View.GONE);
                spreadIv.setVisibility(View.VISIBLE);
            }
        }
        // The window is shown only if it is not already up, placed 250 dp above the bottom of the
        // screen, and officShow is reset to false at that point.
        if(!recycleWindow.isShowing()){
            officShow = false;
            recycleWindow.showAtLocation(findViewById(R.id.linearLayout),
                    Gravity.NO_GRAVITY, 0, mHeight - BitmapUtil.dip2px(this, 250));
        }
    }

    public void initOfficerQues(View parentView){
        questionView = inflate(R.layout.popupwindow_home_question);
        if(recycleWindow == null){
            // Full screen width and content height. Outside touches do not close it.
            recycleWindow = new PopupWindow(questionView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            recycleWindow.setOutsideTouchable(false);
            recycleWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        spreadIv = (ImageView)questionView.findViewById(R.id.spreadid);
        spreadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recycleWindow != null){
                    // answerNum is set to 3 before the window closes.
                    answerNum = 3;
                    recycleWindow.dismiss();
                }
            }
        });
        giveupTv = (TextView)questionView.findViewById(R.id.iv_giveup);
        giveupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving up switches the panel back to child 0 and moves the pager to the next
                // question.
                showOfficerQue(addImage, 0);
                recyclerViewPager.setCurrentItem(pubPosition+1);
            }
        });
        dialogVg = (RelativeLayout)questionView.findViewById(R.id.rl_gp);
        //已知问题弹出框初始化
        recyclerViewPager = (ViewPager)questionView.findViewById(R.id.recyclerview);
        recycleAdapter = new QuestionRecycleAdapter();
        recycleAdapter.setDataSource(viewList);
        recycleAdapter.setOnClickListener(listener);
        recyclerViewPager.setAdapter(recycleAdapter);
        recyclerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("roman", "select" + pp);
                pubPosition = position;
                // Loads more questions when fewer than 3 remain past the selected page. For
                // example, with 10 loaded, selecting page 8 leaves 2 and triggers a request. Every
                // later selection near the end asks again.
                if(quesArr.size()-position < 3){
                    requestPubQuestion();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dialogText = (TextView)questionView.findViewById(R.id.popup_dialog);
        dialogRl  = (RelativeLayout)questionView.findViewById(R.id.rl_send);
        dialogR1 = (TextView)questionView.findViewById(R.id.ques_content);
        dialogR2 = (TextView)questionView.findViewById(R.id.ques_ans);
        dialogR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recycleWindow != null){
                    recycleWindow.dismiss();
                }
                ArrayList<UserElement> userElements = new ArrayList<UserElement>();
                for (HomeBaseElement el : showDatas) {
                    // Only entries of home type "111111" are cast to NewUserElement, and the
                    // current user is left out of the list.
                    if (el.getHomeType().equals("111111") && !((NewUserElement) el).getHomeDataMap().isMe()) {
                        userElements.add(((NewUserElement) el).getHomeDataMap());

                    }
                }
                // QuestionPublishActivity receives the list through Session under "userList".
                Session.getSession().put("userList", userElements);
                startActivity(QuestionPublishActivity.class);
            }
        });
        dialogGet = (RelativeLayout)questionView.findViewById(R.id.rl_get);
    }


}
