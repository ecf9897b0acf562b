package com.obvanor.sns.ui.map.question;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.PubNoticeElement;
import com.obvanor.sns.elements.PubQuestionElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.TaskElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.balls.ImageScrollView;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.chat.UserReportActivity;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.map.MyBottleActivity;
import com.obvanor.sns.ui.map.SceneTopicActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.UserAcrossActivity;
import com.obvanor.sns.ui.ucenter.ipublish.InfoPublishActivity;
import com.obvanor.sns.ui.view.HitView;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.ui.view.scene.MoveView;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.views.heart.HeartLayout;
import java.util.ArrayList;
import java.util.Random;

/**
 * Activity view setup: looks up and binds the layout views, attaches click and
 * touch listeners, prepares the gratuity and report panel, the bottle popup and
 * the bottom-menu animations, and starts a thread that cycles the planet icon.
 */
public class QuestionAnswerActivity extends SNavigationActivity implements MediaView.MediaCallback,
        Circle2DView.CircleCallback {

    private ArrayList<PubQuestionElement> quesArr;
    private ArrayList<PubNoticeElement> noticeArr;


    private ArrayList<View> viewList;

    private ArrayList<ScenceElement> sceneArr = new ArrayList<ScenceElement>();

    protected SNSApplication mApp;

    private ScenceElement mCurScene;

    private RelativeLayout myBubbleLayout;

    private View playView;
    private MediaView mediaView;
    private RelativeLayout seekRl;

    PopupWindow receiveBottlePW = new PopupWindow();

    private ImageScrollView mBgView;
    private MoveView moveView;
    private DiscreteSeekBar sendGratuity;
    private LinearLayout moreLl;
    private TextView acrossHint;

    private Circle2DView mCircleView;

    public DrawerLayout drawerLayout;

    private MenuFragment leftFragment;

    public TaskElement taskElement;

    private TextView notifyText;

    Animation animation;

    private ImageView offiText;

    private TextView mCityName;

    private Drawable[] drawables = new Drawable[16];

    private CrossHandler crossHandler;
    private CrossThread crossThread;

    private float ballWidth;
    private Bitmap defMeIcon;
    private Bitmap defBallIcon;
    protected View layoutBottom;
    private RelativeLayout bgRl;
    private View btnCenter;
    private ImageView hintImg;
    private HitView hitView;
    public NewDynamicElement.HomeDataMapEntity mediaDynamicElement;
    private boolean scrolUp;
    private float scrolY;

    private Layout layout;

    protected void registerComponent() {

        ballWidth = getResources().getDimension(R.dimen.bubble_size);
        defBallIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_system);
        defMeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_system);
        acrossHint = (TextView) findViewById(R.id.across_hint);
        mApp.getValue("task", "0");

        View block = findViewById(R.id.layout_block);
        // Build.VERSION.SDK is the API level as a string. Below level 19 the block view is removed
        // from layout.
        if (Integer.parseInt(Build.VERSION.SDK) < 19) {
            block.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_pull);

        View cover = findViewById(R.id.linearLayout);
        cover.setClickable(false);

        bgRl = (RelativeLayout) findViewById(R.id.rl_bg);

        mCircleView = (Circle2DView) findViewById(R.id.ballview);

        moreLl = (LinearLayout) findViewById(R.id.ll_more);
        moreLl.setClickable(false);

        layoutBottom = findViewById(R.id.layout_bottom);
        addImage = (ImageView) findViewById(R.id.btn_send);
        notifyText = (TextView) findViewById(R.id.notify_text);
        hintImg = (ImageView) findViewById(R.id.tab_item_user_hint);

        quesArr = new ArrayList<PubQuestionElement>();
        noticeArr = new ArrayList<PubNoticeElement>();
        viewList = new ArrayList<View>();


        offiText = (ImageView) findViewById(R.id.officer_question);
        initOfficerQues(addImage);
        offiText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mApp.isLogin()) {
                    startActivity(UserLoginActivity.class);
                } else {
                    Intent intent = new Intent(QuestionAnswerActivity.this, SceneTopicActivity.class);
                    // A logged-in click reads mCurScene, so a scene must be set before this view
                    // becomes clickable.
                    intent.putExtra("sceneId", mCurScene.sceneId);
                    intent.putExtra("sceneName", mCurScene.sceneName);
                    startActivity(intent);
                }
            }
        });

        myBubbleLayout = (RelativeLayout) findViewById(R.id.layout_mybubble);

        // The location broadcast is sent only when a city name is already known.
        if (!StringTools.isNull(mApp.locaitonUtil.cityName)) {
            Intent myIntent = new Intent("com.gps.location.notify");
            sendBroadcast(myIntent);
        }

        mCityName = (TextView) findViewById(R.id.tv_city_name);

        for (int i = 0; i < 16; i++) {
            // Frames are looked up by name, "xingqiu1" through "xingqiu16". getIdentifier returns
            // 0 for a missing name, and getDrawable then throws, so all 16 resources must exist.
            drawables[i] = getResources().getDrawable(
                    getResources().getIdentifier("xingqiu" + (i + 1), "mipmap",
                            getPackageName()));
            // setCompoundDrawables draws each drawable at its own bounds, so every frame is given
            // its intrinsic size here. A frame without bounds would draw at zero size.
            drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(),
                    drawables[i].getMinimumHeight());
        }

        // The handler must exist before CrossThread starts, because the thread posts to it from
        // its first tick. It binds to the looper of the thread running this method, and
        // handleMessage touches mCityName on that looper.
        if (crossHandler == null)
            crossHandler = new CrossHandler();

        crossThread = new CrossThread();
        crossThread.start();

        mCityName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(UserAcrossActivity.class);
            }
        });

        View btnRight = findViewById(R.id.layout_bottom_right);
        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the more-menu is open, this button only collapses the menu, through
                // btnCenter. The same rule applies to iv_select, iv_more and taps on the
                // background. btnCenter is assigned further down, but it is read only when the
                // click happens.
                if (moreLl.getVisibility() == View.VISIBLE) {
                    btnCenter.callOnClick();
                } else {
                    if (mApp.isLogin()) {
                        Intent intent = new Intent(QuestionAnswerActivity.this, HomeContainerActivity.class);
                        intent.putExtra("auth", "home");
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    } else {
                        // Request code 100 marks a return from login. Request code 105 marks a
                        // return from article publishing.
                        startActivityForResult(UserLoginActivity.class, 100);
                    }
                }
            }
        });

        findViewById(R.id.iv_refresh1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh(v);
            }
        });

        findViewById(R.id.iv_refresh2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh(v);
            }
        });

        findViewById(R.id.iv_return).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controlCircleThread(false);
                mCircleView.clear();
                mCircleView.clear();
                updateGpsLocationScene();

                // Returning swaps the menus back, hiding rl_menu2 and showing rl_menu1, after the
                // circle view has been cleared.
                findViewById(R.id.rl_menu2).setVisibility(View.GONE);
                findViewById(R.id.rl_menu1).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.iv_select).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreLl.getVisibility() == View.VISIBLE) {
                    btnCenter.callOnClick();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        btnCenter = findViewById(R.id.layout_bottom_center);
        final ImageView moreImg = (ImageView) findViewById(R.id.img_mybubble);

        playView = inflate(R.layout.screen_chat_video2);
        playView.setClickable(true);
        playView.findViewById(R.id.layout_auto);
        mediaView = (MediaView) playView.findViewById(R.id.view_media);
        mediaView.setFocusable(true);
        mediaView.setFocusableInTouchMode(true);
        mediaView.requestFocus();
        mediaView.requestFocusFromTouch();

        seekRl = (RelativeLayout) playView.findViewById(R.id.rl_seekbar);
        sendGratuity = (DiscreteSeekBar) playView.findViewById(R.id.chat_message_send_bar);

        if (mApp.getUser_2() != null) {
            if (mApp.getUser_2().userPoints != null && !mApp.getUser_2().userPoints.equals("")) {
                // Integer.valueOf throws NumberFormatException if userPoints is not a plain
                // integer. Null and empty values are handled by the else branch, which sets the
                // maximum to 0.
                int value = Integer.valueOf(mApp.getUser_2().userPoints);
                // The gratuity is capped at 1000. For example, 2500 points gives a maximum of
                // 1000, while 300 points gives 300. With no user, the maximum is left unchanged.
                if (value > 1000)
                    sendGratuity.setMax(1000);
                else
                    sendGratuity.setMax(value);
                TextView view = (TextView) seekRl.findViewById(R.id.tv_max);
                view.setText((value > 1000 ? 1000 : value) + "");
            } else
                sendGratuity.setMax(0);
        }
        ((TextView) seekRl.findViewById(R.id.tv_max)).setText("1000");
        sendGratuity.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                ((TextView) seekRl.findViewById(R.id.tv_min)).setText("" + value);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        playView.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount sent is the current seek-bar progress, passed as a string.
                int i = sendGratuity.getProgress();
                ConnectionManager.getInstance().requestThumbUp(mApp.getUser_2().sessionId, mediaDynamicElement.getDynamicId(), "" + i, mediaDynamicElement.getCreateUser().getUserId(),
                        mediaDynamicElement.getIsAnonymous(), QuestionAnswerActivity.this);
            }
        });
        playView.findViewById(R.id.tv_reward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seek bar is enabled only while its row is shown, so progress cannot change
                // while the row is hidden.
                if (seekRl.getVisibility() == View.GONE) {
                    sendGratuity.setEnabled(true);
                    seekRl.setVisibility(View.VISIBLE);
                } else {
                    sendGratuity.setEnabled(false);
                    seekRl.setVisibility(View.GONE);
                }
            }
        });
        playView.findViewById(R.id.tv_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mApp.isLogin()) {
                    startActivity(UserLoginActivity.class);
                } else {
                    Intent intents = new Intent(QuestionAnswerActivity.this, UserReportActivity.class);
                    intents.putExtra("reportType", "777722");
                    intents.putExtra("reportContentId", mediaDynamicElement.getDynamicId());
                    intents.putExtra("reportedUserId", mediaDynamicElement.getCreateUser().getUserId());
                    startActivity(intents);
                }
            }
        });
        playView.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendGratuity.getVisibility() == View.VISIBLE) {
                    sendGratuity.setEnabled(false);
                    seekRl.setVisibility(View.GONE);
                }

                if (hitView != null) {
                    ((RelativeLayout) playView.findViewById(R.id.layout_auto)).removeView(hitView);
                    hitView = null;
                }

                // The player is stopped before release, and the field is nulled afterwards, so a
                // later tap sees no player and skips this block.
                if (mediaView.mMediaPlayer != null) {
                    mediaView.mMediaPlayer.stop();
                    mediaView.isPlaying = false;
                    mediaView.mMediaPlayer.release();
                    mediaView.mMediaPlayer = null;
                }
                ((HeartLayout) mediaView.findViewById(R.id.heart_layout)).removeAllViews();
                ((RelativeLayout) findViewById(R.id.rl_content)).removeView(playView);

            }
        });
        playView.findViewById(R.id.iv_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectionManager.getInstance().requestAddFollowUser(mApp.getUser_2().sessionId, mApp.getUser_2().userId,
                        mediaDynamicElement.getCreateUser().getUserId(), mApp.getUser_2().nickName,
                        mediaDynamicElement.getCreateUser().getNickName(), true, QuestionAnswerActivity.this);
            }
        });
        playView.findViewById(R.id.img_avatar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!mediaDynamicElement.getCreateUser().getUserId().equals("")) {
                    Intent intent = new Intent(QuestionAnswerActivity.this, UserInfoActivity.class);
                    intent.putExtra("userId", mediaDynamicElement.getCreateUser().getUserId());
                    startActivity(intent);
                }
            }
        });
        playView.findViewById(R.id.tv_hit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {

                ConnectionManager.getInstance().requestUnLike(mediaDynamicElement.getDynamicId(),
                        QuestionAnswerActivity.this);

                // The panel buttons and the tapped view are made unclickable before the thread
                // starts, so a second tap cannot start another run. They are made clickable again
                // only after the full sequence.
                playView.findViewById(R.id.tv_reward).setClickable(false);
                playView.findViewById(R.id.tv_report).setClickable(false);
                playView.findViewById(R.id.iv_add).setClickable(false);
                playView.findViewById(R.id.img_avatar).setClickable(false);
                view.setClickable(false);

                // One HitView is created and added to layout_auto, then reused with clear() until
                // iv_back removes it. It spans the full width and is 240 dp tall, converted to
                // pixels.
                if (hitView == null) {
                    hitView = new HitView(QuestionAnswerActivity.this, null);
                    RelativeLayout rlAuto = (RelativeLayout) playView.findViewById(R.id.layout_auto);
                    rlAuto.addView(hitView, mWidth, BitmapUtil.dip2px(QuestionAnswerActivity.this, 240));
                }
                hitView.clear();
                // Simulates five random taps on the hit view, then re-enables the buttons
                new Thread() {
                    int i = 300;
                    int j = 0;

                    // Timeline of one run: 500 ms before the first tap, five taps 300 ms apart,
                    // then 1000 ms before the buttons come back. That is 500 + 5 × 300 + 1000 =
                    // 3000 ms in total.
                    public void run() {
                        j = 0;
                        while (j < 5) {
                            if (j == 0) {
                                try {
                                    sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // hitView is checked on every tap because iv_back can remove it and
                            // null the field while this thread is still sleeping. The taps are
                            // ACTION_DOWN events at random points inside mWidth × 240 dp.
                            // Random.nextInt throws if mWidth is not positive.
                            if (hitView != null)
                                hitView.onTouchEvent(MotionEvent.obtain(0, 0, 0, new Random().nextInt(mWidth),
                                        new Random().nextInt(BitmapUtil.dip2px(QuestionAnswerActivity.this, 240)), 0));
                            try {
                                sleep(i);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            j++;
                        }
                        try {
                            sleep(1000);
                            playView.findViewById(R.id.tv_reward).setClickable(true);
                            playView.findViewById(R.id.tv_report).setClickable(true);
                            playView.findViewById(R.id.iv_add).setClickable(true);
                            playView.findViewById(R.id.img_avatar).setClickable(true);
                            view.setClickable(true);
                            cHandler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        // 星球底罩
        mBgView = (ImageScrollView) findViewById(R.id.bgview);

        // 景区移动View
        moveView = (MoveView) findViewById(R.id.mv_scene);

        String scenePath = mApp.getValue("scenePath");
        Log.i("roman", scenePath +"...");
        // The background image is requested only when a non-empty scene path is stored. Otherwise
        // mBgView keeps its default image and still starts auto-scrolling.
        if(scenePath!=null&&!scenePath.equals(""))
		ImageLoader.getInstance().loadImage(scenePath,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						mBgView.setBackgroundImage(loadedImage);
					}
				});

        mBgView.startAutoScroll();
        mBgView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrolY = event.getY();
                    scrolUp = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // An upward move of more than a fifth of the screen height counts as a swipe.
                    // For example, mHeight 1920 gives a threshold of 1920 / 5 = 384 px, using
                    // integer division. A tap without such a swipe closes the menu if it is open,
                    // and otherwise toggles auto-scroll pause.
                    if (scrolY - event.getY() > mHeight / 5) {
                        scrolUp = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (scrolUp) {
                        if (sceneArr.size() > 0) {
                        }
                    } else {
                        if (moreLl.getVisibility() == View.VISIBLE) {
                            btnCenter.callOnClick();
                        } else
                            mBgView.setPause(mBgView.isPause() ? false : true);
                    }
                }
                // Returning true consumes ACTION_DOWN. Without it, the view would not receive the
                // MOVE and UP events this logic needs.
                return true;
            }
        });

        /**
         *
         * 捡瓶子的页面
         */
        View receiveBottle = getLayoutInflater().inflate(
                R.layout.page_receivebottle, null);
        receiveBottlePW.setContentView(receiveBottle);
        receiveBottlePW.setHeight(mHeight);
        receiveBottlePW.setWidth(mWidth);

        // 设置popWindow的显示和消失动画
        receiveBottlePW.setTouchable(true);
        receiveBottlePW.setAnimationStyle(R.style.popupAnimation);

        /**
         * 扔瓶子编辑页面
         */
        View view = getLayoutInflater().inflate(R.layout.page_plp, null);
        RelativeLayout throwRl = (RelativeLayout) view.findViewById(R.id.rl_throw);
        RelativeLayout myBottleRl = (RelativeLayout) view.findViewById(R.id.rl_mybottle);
        final RelativeLayout sendRl = (RelativeLayout) view.findViewById(R.id.rl_edit);
        final EditText editText = (EditText) view.findViewById(R.id.et_edit);
        TextView throwBtn = (TextView) view.findViewById(R.id.btn_throw);

        view.findViewById(R.id.rl_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
                }
            }
        });

        final PopupWindow popupWindow = new PopupWindow();

        popupWindow.setContentView(view);
        // The edit popup stops 180 px short of full height. The interceptor returns false, so
        // every touch goes on to the popup's normal handling.
        popupWindow.setHeight(mHeight - 180);
        popupWindow.setWidth(mWidth);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popupAnimation);

        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A PopupWindow needs a background drawable to handle outside touches and the back key on
        // older platforms.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.mipmap.bg_plp));

        btnCenter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Expanding sets moreLl VISIBLE first so the 0→1 scale is seen. Collapsing leaves
                // it VISIBLE until onAnimationEnd, so the 1→0 shrink plays out. During those 100
                // ms the menu still reads as visible, and another tap starts a second collapse.
                if (moreLl.getVisibility() == View.GONE) {
                    moreLl.setVisibility(View.VISIBLE);
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(
                            "scaleX", new float[]{0.0f, 1.0f});
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(
                            "scaleY", new float[]{0.0f, 1.0f});
                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                            moreLl, pvh1, pvh2);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(100);
                    anim.start();
                    moreImg.setImageResource(R.mipmap.btn_reduce);
                } else {
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(
                            "scaleX", new float[]{1.0f, 0.0f});
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(
                            "scaleY", new float[]{1.0f, 0.0f});
                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                            moreLl, pvh1, pvh2);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setDuration(100);
                    anim.addListener(new AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            moreLl.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    anim.start();
                    moreImg.setImageResource(R.mipmap.btn_home_more);
                }
            }
        });

        ImageView backImgBtn = (ImageView) view.findViewById(R.id.imgbtn_back);
        backImgBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        throwBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // length() counts UTF-16 chars, so at least 5 are required. A user who is not
                // logged in still sees the popup close and the drift animation, but no request is
                // sent.
                if (editText.getText().toString().length() < 5) {
                    showToast("内容不能少于5个字符");
                } else {
                    if (mApp.isLogin())
                        requestBottleCreated(editText.getText().toString());
                    popupWindow.dismiss();
                    onThrowBottle(R.mipmap.bottle_drift);
                }
            }
        });

        throwRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editText.setText("");
                sendRl.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
            }
        });

        myBottleRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(QuestionAnswerActivity.this,
                        MyBottleActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_plp).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Toggling btnCenter first closes the open menu before the popup or the next
                // screen appears.
                btnCenter.callOnClick();
                if (mApp.isLogin()) {
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    sendRl.setVisibility(View.GONE);
                } else {
                    startActivityForResult(UserLoginActivity.class, 100);
                }
            }
        });

        findViewById(R.id.rl_article).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCenter.callOnClick();
                if (mApp.isLogin()) {
                    Intent intent = new Intent(QuestionAnswerActivity.this, InfoPublishActivity.class);
                    intent.putExtra("auth", "article");
                    startActivityForResult(intent, 105);
                } else {
                    startActivityForResult(UserLoginActivity.class, 100);
                }
            }
        });

        findViewById(R.id.iv_more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreLl.getVisibility() == View.VISIBLE) {
                    btnCenter.callOnClick();
                } else {
                    // Only the task codes "moodSet" and "characterTest" show a dialog. With no
                    // task or any other code, the iv_more button is hidden.
                    if (taskElement != null && taskElement.taskCode.equals("moodSet")) {
                        showMsgDialog("设置你现在的心情，就会有一个礼盒飞进来哦", "马上去", new PopupDialog.DialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.openDrawer(Gravity.LEFT);
                                // The click on the drawer item is delayed 500 ms after openDrawer.
                                // leftFragment and its view must exist by then. fromTask is set at
                                // once, before that click runs.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                leftFragment.getView().findViewById(R.id.layout_center_item1).callOnClick();
                                            }
                                        });
                                    }
                                }, 500);
                                fromTask = true;
                            }
                        });
                    } else if (taskElement != null && taskElement.taskCode.equals("characterTest")) {
                        showMsgDialog("走走这条秘密通道？去遇见更合适的人", "确定", new PopupDialog.DialogOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mApp.isLogin()) {
                                    Session.getSession().put("task", taskElement);
                                    startActivity(NatureActivity.class);
                                } else {
                                    startActivity(UserLoginActivity.class);
                                }
                            }
                        });
                    } else {
                        findViewById(R.id.iv_more).setVisibility(View.GONE);
                    }
                }
            }
        });

        animation = AnimationUtils.loadAnimation(this,
                R.anim.autoplay_show_scale);
        // mHandler receives message 1 once, 4 s after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 4 * 1000);
    }

    public boolean fromTask = false;

    // Posts an ever-increasing counter every 100 ms to animate the city icon
    class CrossThread extends Thread {
        int i = 0;

        @Override
        public void run() {
            super.run();

            // The loop has no exit condition. An interrupt is caught and printed, and the loop
            // keeps posting.
            while (true) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                crossHandler.sendEmptyMessage(i);
            }
        }
    }

    /**
     * Handles frame messages from CrossThread on the looper it was created on.
     */
    class CrossHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // CrossThread increments the counter every 100 ms, so the icon advances one frame per
            // tick and runs through all 16 frames every 1.6 s. For example, message 37 shows frame
            // 37 % 16 = 5.
            int i = msg.what % 16;
            mCityName.setCompoundDrawables(drawables[i], null, null, null);
        }
    }

    private ImageView addImage;

}
