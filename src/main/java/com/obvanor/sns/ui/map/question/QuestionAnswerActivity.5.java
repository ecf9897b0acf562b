package com.obvanor.sns.ui.map.question;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravobex.studio.commu.net.HandlerException;
import com.bravobex.studio.commu.net.NetWorkTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.balls.ImageScrollView;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.html.ForumWebActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.view.HitView;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.ui.view.scene.MoveView;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.views.heart.HeartLayout;
import java.util.ArrayList;

public class QuestionAnswerActivity extends SNavigationActivity implements MediaView.MediaCallback, Circle2DView.CircleCallback {
    protected SNSApplication mApp;
    private TextView mCityName;
    private RelativeLayout myBubbleLayout;
    private DiscreteSeekBar sendGratuity;
    private RelativeLayout seekRl;
    private ScenceElement mCurScene;
    private MoveView moveView;
    private ImageScrollView mBgView;
    private RelativeLayout bgRl;

    private Bitmap defMeIcon;
    private Circle2DView mCircleView;
    private CircleThread circleThread;
    private float ballWidth;
    private ArrayList<ScenceElement> sceneArr = new ArrayList<ScenceElement>();
    private int sceneIndex = -1;
    PopupWindow receiveBottlePW = new PopupWindow();
    public DrawerLayout drawerLayout;

    private ArrayList<FriendElement> friends;
    private ArrayList<FriendElement> fans;
    private ArrayList<FriendElement> blacks;
    private ArrayList<HomeBaseElement> showDatas = new ArrayList<HomeBaseElement>();
    private int curQuestOrder = 0;

    private PopupWindow mPopupWindowCoupon;//优惠券悬窗
    private View playView;
    private MediaView mediaView;
    private HitView hitView;
    private PopupWindow sexPopWin;
    private PopupWindow guidePopWindow;

    /**
     * Returns true when the item's user id is in the list for the given type: 1 checks friends, 2
     * checks fans, 3 checks blacks. Any other type, or a null list, gives false. The item must be
     * a NewUserElement. initRelation runs first so the lists are refreshed before the lookup.
     */
    private boolean checkRelation(HomeBaseElement item, int type) {
        initRelation();
        //1好友，2关注，3黑名单
        switch (type) {
            case 1:
                if (friends != null) {
                    for (FriendElement ele : friends) {
                        if (ele.id.equals(((NewUserElement) item).getHomeDataMap().userId)) {
                            return true;

                        }
                    }
                }
                break;
            case 2:
                if (fans != null) {
                    for (FriendElement ele : fans) {
                        if (ele.id.equals(((NewUserElement) item).getHomeDataMap().userId)) {
                            return true;
                        }
                    }
                }
                break;
            case 3:
                if (blacks != null) {
                    for (FriendElement ele : blacks) {
                        if (ele.id.equals(((NewUserElement) item).getHomeDataMap().userId)) {
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackPressed so both paths share one priority chain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back handling checks in a fixed order. The guide and sex-guide popups swallow the press.
        // The coupon popup or the open drawer is closed and nothing else happens. Only after these
        // does back reach the media view or the bottle popup.
        if (guidePopWindow != null && guidePopWindow.isShowing()) {
            // 引导窗显示时不处理返回
        }else if (mPopupWindowCoupon != null && mPopupWindowCoupon.isShowing()) {//优惠券悬浮窗关闭
            mPopupWindowCoupon.dismiss();
        } else if (sexPopWin != null && sexPopWin.isShowing()) {
            // 性别引导窗显示时不处理返回
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // Hiding the gratuity seek bar does not consume the press, so the checks below still
            // run in the same call.
            if (sendGratuity != null && sendGratuity.getVisibility() == View.VISIBLE) {
                sendGratuity.setEnabled(false);
                seekRl.setVisibility(View.GONE);
            }

            if (receiveBottlePW != null && receiveBottlePW.isShowing()) {
                receiveBottlePW.dismiss();

            } else {
                // This relies on playView being non-null whenever hitView is set.
                if (hitView != null) {
                    ((RelativeLayout) playView.findViewById(R.id.layout_auto)).removeView(hitView);
                    hitView = null;
                }
                if (playView != null && playView.isShown()) {
                    // The player is stopped before it is released, then nulled so later checks see
                    // no active player.
                    if (mediaView.mMediaPlayer != null) {
                        mediaView.mMediaPlayer.stop();
                        mediaView.isPlaying = false;
                        mediaView.mMediaPlayer.release();
                        mediaView.mMediaPlayer = null;
                    }
                    HeartLayout heartLayout = (HeartLayout) mediaView.findViewById(R.id.heart_layout);
                    heartLayout.removeAllViews();

                    ((RelativeLayout) findViewById(R.id.rl_content)).removeView(playView);
                } else moveTaskToBack(true);
            }
        }
    }

    private void addUserElementTag() {
        // This builds the current user's own ball. Any existing type-1 tag is deleted first, and
        // its data is dropped from showDatas, so only one self ball exists at a time.
        final NewUserElement element = new NewUserElement();
        element.setHomeDataMap(mApp.getUser_2());
        element.setHomeType("111111");
        CircleTag removeItem = mCircleView.delete(element, 1);
        if (removeItem != null)
            showDatas.remove(removeItem.getObj());
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Loads frames lceflame1 to lceflame15, which is 15 bitmaps, for the ball animation.
        for (int i = 1; i < 16; i++) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lceflame" + i, "mipmap", getPackageName())));
        }
        final CircleTag tag = mCircleView.addItem(defMeIcon, bitmaps, ballWidth, element, 1, circleItemListener);
        tag.setType(1);
        element.getHomeDataMap().setIsMe(true);

        // defMeIcon shows until the avatar arrives. The image is requested at ballWidth but
        // rounded at twice that size. For example, ballWidth 60 gives a 60x60 request and a 120
        // round bitmap.
        ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + element.getHomeDataMap().getHeadImgPreview(), new ImageSize((int) ballWidth, (int) ballWidth), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                tag.setBitmap(BitmapUtil.getRoundBitmap((int) (2 * ballWidth), loadedImage, null));
            }
        });
    }


    /**
     * 摔瓶动画
     */
    private void onThrowBottle(int bottleID) {
        final ImageView imageView = (ImageView) findViewById(R.id.img_bottle);
        imageView.setImageResource(bottleID);
        imageView.setVisibility(View.VISIBLE);
        // First phase over 1200 ms: rotate 0 to 600, rise 1000 px and shrink to 40%.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("rotationX", 0f, 600f);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("translationY", 0, -1000f);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleX", 1, 0.4f);
        PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("scaleY", 1, 0.4f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(imageView, pvh1, pvh3, pvh4, pvh5);
        anim.setDuration(1200);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Second phase over 600 ms continues from where the first ended. It rotates to
                // 1000, drops back to -400 and shrinks to 0, giving 1800 ms in total.
                PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("rotationX", 600f, 1000f);
                PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("translationY", -1000f, -400f);
                PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 0f);
                PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 0f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(imageView, pvh1, pvh3, pvh4, pvh5);
                anim.setDuration(600);
                anim.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        anim.start();
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.bottle_throw);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                myBubbleLayout.removeAllViews();
            }
        });
    }

    /**
     * 切换场景
     *
     * @param sceneEl
     * @param change
     */
    private void onChangeSceneAction(ScenceElement sceneEl, boolean change) {
        mCurScene = sceneEl;
        // The scene id and topic are stored before the requests below, which run against the new
        // scene.
        mApp.setValue("CURRENT_SCENCE_ID", mCurScene.sceneId);
        mApp.setValue("CURRENT_SCENCE_TOPIC", mCurScene.sceneTopic);
        mCityName.setText(sceneEl.sceneDisplayName);

        //通知消息列表
        requestNotices();
        ConnectionManager.getInstance().requestEvent(sceneEl.sceneId, this);
        requestUser(true);
        // The load result is used only if curQuestOrder is unchanged when the image arrives. A
        // load from an earlier switch is then ignored and cannot replace the newer background.
        final int order = curQuestOrder;
        ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + sceneEl.sceneUrl, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (order == curQuestOrder) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // scenePath is stored only when the GPS city name starts with the scene's
                    // name.
                    if (mApp.locaitonUtil.cityName.startsWith(mCurScene.sceneName)) {
                        mApp.setValue("scenePath", imageUri);
                    }
                    scrollDownAnim(loadedImage);
                }
            }
        });
    }

    /**
     * Picks the first scene whose name starts with the city. If none matches, or the list is
     * empty, sceneIndex keeps its previous value.
     */
    private void checkSceneIndex(String cur_city) {
        int arrInex = sceneArr.size();
        for (int i = 0; i < arrInex; i++) {
            ScenceElement sceneEl = sceneArr.get(i);
            if (sceneEl.sceneName.startsWith(cur_city)) {
                sceneIndex = i;
                break;
            }
        }
    }

    private void updateGpsLocationScene() {
        checkSceneIndex(mApp.locaitonUtil.cityName);
        mCityName.setText(mApp.locaitonUtil.cityName);

        requestSceneByName(mApp.locaitonUtil.cityName);
    }

    /**
     * Copies into this activity's own list, so later changes to the argument do not affect it. The
     * index resets to 0 even when the list is empty.
     */
    private void updateSceneShow(ArrayList<ScenceElement> sceneArr) {
        this.sceneArr.clear();
        this.sceneArr.addAll(sceneArr);
        sceneIndex = 0;
    }

    /**
     * obj must be a Bitmap. The scrolling background replaces moveView and starts unpaused at
     * speed 1.
     */
    private void selectBg(Object obj) {

        bgRl.setVisibility(View.VISIBLE);
        mBgView.setVisibility(View.VISIBLE);
        moveView.setVisibility(View.GONE);
        mBgView.setPause(false);
        mBgView.setBackgroundImage((Bitmap) obj);
        mBgView.speed = 1;
    }

    private void recycleBgBitmap() {

        // The bitmap is nulled after recycle so nothing later draws or recycles it twice.
        if (mBgView.bgImg != null) {
            mBgView.bgImg.recycle();
            mBgView.bgImg = null;
        }

        if (moveView.config != null) {

            moveView.removeAllViews();
        }
    }

    private void scrollUpAnim(final ScenceElement el) {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.botton_to_top_out);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The old background is hidden and recycled only after the out animation ends, so
                // a recycled bitmap is never on screen.
                bgRl.setVisibility(View.GONE);
                recycleBgBitmap();
                onChangeSceneAction(el, true);
            }
        });
        bgRl.startAnimation(anim1);
    }

    private void scrollDownAnim(Object obj) {
        // 清理背景图片
        recycleBgBitmap();
        selectBg(obj);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom_in);
        bgRl.startAnimation(anim2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // mTen receives every result first, whatever the codes below are.
        if (mApp.mTen != null) {
            mApp.mTen.onActivityResult(requestCode, resultCode, intent);
        }
        // Code pairs: 200/189 is ignored; 546/546 opens the forum; 104 or 105 with RESULT_OK opens
        // the scene topic. All of the handled branches read mCurScene, so it must be set.
        if (requestCode == 200 && resultCode == 189) {
            // 不做处理
        } else if (requestCode == 546 && resultCode == 546) {
            Intent forum = new Intent(this, ForumWebActivity.class);
            forum.putExtra("sceneid", mCurScene.sceneId);
            forum.putExtra("scenename", mCurScene.sceneName);
            startActivity(forum);
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            Intent in = new Intent(this, SceneTopicActivity.class);
            in.putExtra("sceneId", mCurScene.sceneId);
            in.putExtra("sceneName", mCurScene.sceneName);
            startActivity(in);
        } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            Intent in = new Intent(this, SceneTopicActivity.class);
            in.putExtra("sceneId", mCurScene.sceneId);
            in.putExtra("sceneName", mCurScene.sceneName);
            startActivity(in);
        }
    }

    private void showGuide() {
        if (mApp.isLogin()) {
            View guideView1 = inflate(R.layout.popupwindow_guide_sex);
            // Any value other than "男" gets the woman image.
            if (mApp.getUser_2().userSex.equals("男")) {
                ((ImageView) guideView1.findViewById(R.id.iv_img)).setImageDrawable(getResources().getDrawable(R.mipmap.main_guide_man));
            } else {
                ((ImageView) guideView1.findViewById(R.id.iv_img)).setImageDrawable(getResources().getDrawable(R.mipmap.main_guide_woman));
            }
            ((ImageView) guideView1.findViewById(R.id.iv_img)).setTag(1);
            // Needs a logged-in user and a set mCurScene, because the coupon request sends both
            // the session id and the scene id.
            ConnectionManager.getInstance().requestGetRegistCoupon(mApp.getUser_2().sessionId, mCurScene.sceneId, this);
            showSexGuide(bgRl, guideView1);
        }
    }

    private void controlCircleThread(boolean control) {
        // Any previous thread has isAlive cleared and is dropped. Passing true therefore restarts
        // the thread, and false only stops it.
        if (circleThread != null) {
            circleThread.isAlive = false;
            circleThread = null;
        }
        if (control) {
            circleThread = new CircleThread();
            circleThread.start();
        }
    }

    @Override
    protected void onErrorAction(int commandId, HandlerException ex) {
        super.onErrorAction(commandId, ex);
        // Commands 5010 and 5011 clear isLoadBackData on error as well as on success, so a failed
        // request cannot leave the flag set.
        if (commandId == 5010 ||
                commandId == 5011) {

            Log.i("roman", "onerror");
            isLoadBackData = false;

        }
    }

    private boolean isLoadBackData = false;

    @Override
    public void onFinished(NetWorkTask task, Response response) {
        super.onFinished(task, response);

        if (task.getCommandId() == 5010 ||
                task.getCommandId() == 5011) {

            Log.i("roman", "onfinish");
            isLoadBackData = false;

        }
    }
}
