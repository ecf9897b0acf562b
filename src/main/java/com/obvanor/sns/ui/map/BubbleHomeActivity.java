/*
 * Runs a full-screen auto-play overlay on top of the map home screen. It steps through the
 * screen's users who have a video intro, downloads each one's clip, and shows it as a photo or a
 * video along with the user's nickname, mood and distance. Control runs in a loop: autoNext picks
 * the next user from datas, download hands the file to a DownloadThread, downloadHandler queues
 * the result in taskArr, and playNext pops it into mCurEl for onResultAction to show. onNextAction
 * advances, fired by the five-second timer for photos or by completion or error for videos, and is
 * held back while holded is true.
 */
package com.obvanor.sns.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.service.DownloadThread;
import com.bravobex.studio.service.TaskItem;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.chat.UserInfoActivity;
import com.obvanor.sns.ui.home.MapHomeActivity2;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.views.heart.HeartLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SurfaceHolder.Callback so the video surface's lifetime drives when the MediaPlayer is
 * bound and released.
 */
public class BubbleHomeActivity extends MapHomeActivity2 implements SurfaceHolder.Callback {
    
    private View layoutLoading;
    private View layoutAnim;
    private ImageView userIcon;
    private TextView userNick;
    private TextView userSign;
    private TextView tvDistance;
    private ImageView imgExit;
    private ImageView btnLove;
    private ImageView btnHold;
    private HeartLayout mHeartLayout;
    private Button btnRePlay;
    
    /* 播放media */
    private MediaPlayer mMediaPlayer;
    private ImageView imgPhoto;
    private SurfaceView mPreview;
    private SurfaceHolder mHolder;
    
    /**
     * False until the first download of a session starts playing; addTask uses it so later
     * downloads only queue instead of replacing the item on screen, and onAutoPlayAction resets
     * it.
     */
    private boolean lock = false;
    /**
     * When true nothing advances by itself: timer ticks are dropped and a finished video shows the
     * replay button instead of moving on; onAutoPlayAction sets it to !auto and onPauseAction
     * forces it true for a video.
     */
    private boolean holded = false;
    /**
     * Read and advanced by autoNext; onAutoPlayAction overwrites it with its index argument.
     */
    private int autoIndex;
    /**
     * Non-null only while a photo's advance timer runs; onResume checks for null so it never
     * starts a second timer.
     */
    private Timer mTimer;
    
    /**
     * Item on screen, reused by the replay button, the follow button and the onPause and onResume
     * checks.
     */
    private TaskItem mCurEl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_map_home);
        registerHeadComponent();
        setHeadTitle("秀我空间");
        getHeadBar().setVisibility(View.GONE);
        getRightPanel().setVisibility(View.GONE);
        
        // The dimension is cast to int before halving, so a 75.5px bubble passes 37.
        float radiu = getResources().getDimension(R.dimen.bubble_size);
        initDisplayImageOption((int) radiu / 2);
        
        registerComponent();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        pauseMedia();
        onPauseAction();
        cancelTimer();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Only a photo restarts its timer here; an interrupted video stays held with the replay
        // button that onPauseAction showed.
        if (layoutAuto.getVisibility() == View.VISIBLE && mCurEl != null
                && StringTools.isImage(mCurEl.expandName) && mTimer == null)
            startTimer();
    }
    
    @Override
    protected void onBackAction() {
        // While the overlay is up, back closes the overlay instead of leaving the screen.
        if (layoutAuto.getVisibility() == View.GONE)
            super.onBackAction();
        else
            onExitAutoPlayAction();
    }
    
    @Override
    protected void registerComponent() {
        super.registerComponent();
        
        // The panel is inflated and its views bound before initSurfaceView, which looks up its
        // views inside this same panel.
        View view = inflate(R.layout.panel_auto_play);
        registerAutoLayout(view);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutAuto.addView(view, params);
        
        initSurfaceView(view);
    }
    
    private void registerAutoLayout(View v) {
        layoutLoading = v.findViewById(R.id.layout_loading);
        layoutLoading.setVisibility(View.GONE);
        
        layoutAnim = v.findViewById(R.id.layout_anim);
        
        userIcon = (ImageView) v.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The tag is the UserElement set by onResultAction; it is null until the first
                // item is shown, so earlier taps do nothing.
                Object obj = view.getTag();
                if (obj != null) {
                    Session.getSession().put("userel", (UserElement) obj);
                    startActivity(UserInfoActivity.class);
                }
            }
        });
        userNick = (TextView) v.findViewById(R.id.user_nick);
        userSign = (TextView) v.findViewById(R.id.user_sign);
        tvDistance = (TextView) v.findViewById(R.id.tv_distance);
        
        // Looked up in the activity's layout rather than the panel; a tap starts auto play in
        // non-held mode from the current autoIndex.
        View btnSend = findViewById(R.id.layout_bottom_center);
        btnSend.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onAutoPlayAction(true, autoIndex++);
            }
        });
        
        imgExit = (ImageView) v.findViewById(R.id.img_exit);
        imgExit.setVisibility(View.GONE);
        imgExit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onExitAutoPlayAction();
            }
        });
        
        ImageView imgShare = (ImageView) v.findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            }
        });
        
        btnLove = (ImageView) v.findViewById(R.id.btn_love);
        btnLove.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onLoveAction();
            }
        });
        btnHold = (ImageView) v.findViewById(R.id.btn_play);
        btnHold.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onPlayOrPauseAction();
            }
        });
        ImageView btnNext = (ImageView) v.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onNextAction();
            }
        });
        
        mHeartLayout = (HeartLayout) v.findViewById(R.id.heart_layout);
        View layoutMedia = v.findViewById(R.id.layout_media);
        layoutMedia.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onFlowerAction();
            }
        });
        
        btnRePlay = (Button) v.findViewById(R.id.btn_replay);
        btnRePlay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Replays by running onResultAction again on the already downloaded file, which
                // also hides this button.
                if (mCurEl != null) {
                    onResultAction(mCurEl);
                }
            }
        });
    }
    
    private void showLoadingView(boolean loading) {
        layoutLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    
    private void initSurfaceView(View v) {
        imgPhoto = (ImageView) v.findViewById(R.id.img_photo);
        mPreview = (SurfaceView) v.findViewById(R.id.video_surfaceview);
        mPreview.setFocusable(true);
        
        mHolder = mPreview.getHolder();
        // Registering the activity lets surfaceCreated and surfaceDestroyed bind and release the
        // player together with the surface.
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    protected void onAutoPlayAction(boolean auto, int index) {
        // Clearing the queue and resetting lock starts a fresh session, so the first download to
        // arrive begins playback.
        taskArr.clear();
        this.autoIndex = index;
        lock = false;
        lockBg.setVisibility(View.VISIBLE);
        layoutAuto.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.autoplay_show_scale);
        layoutAuto.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The exit button appears only once the show animation has finished.
                imgExit.setVisibility(View.VISIBLE);
            }
        });
        
        // Passing auto as false opens the overlay already held, so nothing advances until the user
        // acts.
        holded = !auto;
        btnHold.setImageResource(holded ? R.mipmap.home_play_normal : R.mipmap.home_pause_normal);
        
        // The queue is empty here, so playNext shows the loading view and calls autoNext to
        // request the first download.
        playNext();
    }
    
    private void onExitAutoPlayAction() {
        imgExit.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.autoplay_hide_scale);
        layoutAuto.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The backdrop and overlay are hidden only when the hide animation ends, so the
                // animation stays visible while it runs.
                lockBg.setVisibility(View.GONE);
                layoutAuto.setVisibility(View.GONE);
            }
        });
        
        // stop keeps the player instead of releasing it; playMedia resets it before its next use.
        stopMedia();
        cancelTimer();
    }
    
    private void onPlayOrPauseAction() {
        holded = !holded;
        btnHold.setImageResource(holded ? R.drawable.media_play_selector
                : R.drawable.media_hold_selector);
        
        if (holded) {
        } else {
        }
    }
    
    private void onPauseAction() {
        if (layoutAuto.getVisibility() == View.VISIBLE) {
            // Only a video is held on pause, so after returning it waits for the replay button; a
            // photo is not held.
            if (mCurEl != null && StringTools.isVideo(mCurEl.expandName)) {
                holded = true;
                btnRePlay.setVisibility(View.VISIBLE);
            }
            
            btnHold.setImageResource(R.drawable.media_play_selector);
        }
    }
    
    private void onNextAction() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bubbles_next_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            // The next item is loaded only after the out animation ends, and it slides in while
            // playNext fetches it.
            @Override
            public void onAnimationEnd(Animation arg0) {
                Animation animation = AnimationUtils.loadAnimation(BubbleHomeActivity.this,
                        R.anim.bubbles_next_in);
                layoutAnim.startAnimation(animation);
                
                playNext();
            }
        });
        
        layoutAnim.startAnimation(animation);
    }
    
    private void onFlowerAction() {
        // Each colour channel comes from mRandom.nextInt(255), with a fixed alpha of 180 so the
        // heart is translucent.
        int color = Color.argb(180, mRandom.nextInt(255),
                mRandom.nextInt(255),
                mRandom.nextInt(255));
        mHeartLayout.addHeart(color, R.drawable.heart, R.drawable.heart_border);
    }
    
    private void onLoveAction() {
        if (mApp.isLogin()) {
            if (mCurEl == null) {
                return;
            }
            // The user goes along as the request's tag; onNetworkAction reads it back to mark that
            // user as followed.
            UserElement el = (UserElement) mCurEl.obj;
            ConnectionManager.getInstance().requestAddFollowUser(
                    mApp.getUser_2().sessionId,
                    mApp.getUser_2().userId,
                    el.userId,
                    el,
                    false,
                    this);
        } else {
            // A guest is sent to the login screen with request code 100, and no follow request is
            // sent.
            startActivityForResult(UserLoginActivity.class, 100);
        }
    }
    
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        
        if (cmd == 5012) {
            showToast(response.getMsg());
        } else if (cmd == 4100) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            ((UserElement) resp.getTag()).isApply = true;
            btnLove.setImageResource(R.mipmap.home_addfriend_already);
        }
    }
    
    private void initMedia() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // The player is released on completion, so the next playMedia or surfaceCreated
                // builds a new one.
                releaseMedia();
                if (holded) {
                    btnRePlay.setVisibility(View.VISIBLE);
                } else {
                    onNextAction();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // A playback error skips to the next item even while held.
                onNextAction();
                return false;
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int vWidth = mediaPlayer.getVideoWidth();
                int vHeight = mediaPlayer.getVideoHeight();
                // 宽度占满屏，高度和其做比较
                int bubbleHeight = layoutAnim.getHeight() / 2; // 限制Bubble高度不能超过View的1/2
                // Width is fitted to the screen first: a 640x480 clip with mWidth 1080 gets scale
                // 1.6875 and newH 810, which is kept when layoutAnim is 1920 high (limit 960).
                float scale = mWidth * 1.0f / vWidth;
                int newH = (int) (vHeight * scale); // 以宽匹配后的高度
                if (newH < bubbleHeight) {
                    mPreview.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, newH));
                } else {
                    // If the clip is too tall, its height becomes half the view minus top_block
                    // and its width is scaled to match, centred: a 480x640 clip with limit 960 and
                    // top_block 96px ends up 648 wide and 864 high.
                    float titleH = getResources().getDimension(R.dimen.top_block);
                    
                    scale = (bubbleHeight - titleH) * 1.0f / vHeight;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            (int) (vWidth * scale),
                            (int) (bubbleHeight - titleH));
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    mPreview.setLayoutParams(params);
                }
                
            }
        });
        // Binds the new player to the surface holder; surfaceCreated binds it again when the
        // surface comes back.
        mMediaPlayer.setDisplay(mHolder);
    }
    
    private void playMedia(Uri uri) {
        // The player is created on demand because releaseMedia clears it after each finished clip
        // or destroyed surface.
        if (mMediaPlayer == null)
            initMedia();
        
        // reset returns a used player to the idle state, so calling setDataSource is allowed
        // again.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Synchronous prepare on the UI thread. On any failure a tick is posted so the item
            // is skipped unless held.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            timerHandler.sendEmptyMessage(1);
        }
        
        // The loading view is hidden whether or not playback started.
        showLoadingView(false);
    }
    
    private void stopMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }
    
    private void pauseMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }
    
    private void releaseMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player binds to mHolder inside initMedia; an existing one is rebound to the new
        // surface.
        if (mMediaPlayer == null)
            initMedia();
        else
            mMediaPlayer.setDisplay(holder);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player does not outlive its surface; it is rebuilt by the next playMedia or
        // surfaceCreated.
        releaseMedia();
    }
    
    private DownloadThread mDownloadThread;
    
    /**
     * Receives DownloadThread results: what 0 carries a finished TaskItem to queue, and what -1
     * marks a failed download, which moves on to the next user.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TaskItem item = (TaskItem) msg.obj;
            if (msg.what == 0) {
                addTask(item);
            } else if (msg.what == -1) {
                autoNext();
            }
        }
    };
    
    /**
     * Downloaded items waiting to be shown, first in first out; cleared whenever auto play
     * restarts.
     */
    private ArrayList<TaskItem> taskArr = new ArrayList<TaskItem>();
    
    private void download(UserElement userEl) {
        if (mDownloadThread == null) {
            mDownloadThread = new DownloadThread();
        }
        // The URL joins the image host with the user's userVCR, and the user travels in the
        // TaskItem's obj so onResultAction can show their details.
        mDownloadThread.startThread(
                new TaskItem(ConnectionManager.IMG_SERVER_HOST + userEl.userVCR, 3,
                        userEl),
                downloadHandler);
    }
    
    private void autoNext() {
        // The next of the screen's users with a video intro; autoIndex counts those already taken.
        ArrayList<UserElement> arr = new ArrayList<UserElement>();
        // Rebuilt from datas on each call, so the list follows the screen's current users.
        for (UserElement el : datas) {
            if (!StringTools.isNull(el.userVCR)) {
                arr.add(el);
            }
        }
        // Once every user with a video has been requested nothing more is downloaded, and the last
        // item stays on screen.
        if (autoIndex < arr.size()) {
            download(arr.get(autoIndex++));
        }
    }
    
    private void onResultAction(TaskItem item) {
        // Results that arrive after the overlay has closed are ignored.
        if (layoutAuto.getVisibility() != View.GONE) {
            // Cancelling first stops an old photo timer from skipping the new item.
            cancelTimer();
            if (StringTools.isImage(item.expandName)) {
                showLoadingView(false);
                imgPhoto.setVisibility(View.VISIBLE);
                mPreview.setVisibility(View.GONE);
                
                Bitmap bmp = BitmapFactory.decodeFile(item.tempFile.getAbsolutePath());
                // If the file fails to decode, the previous photo stays up, but the timer still
                // advances.
                if (bmp != null) {
                    imgPhoto.setImageBitmap(bmp);
                }
                startTimer();
            } else if (StringTools.isVideo(item.expandName)) {
                imgPhoto.setVisibility(View.GONE);
                mPreview.setVisibility(View.VISIBLE);
                playMedia(Uri.fromFile(item.tempFile));
            } else {
                // Neither photo nor video: a tick is posted, so the item is skipped unless held.
                timerHandler.sendEmptyMessage(1);
            }
            btnRePlay.setVisibility(View.GONE);
            
            UserElement el = (UserElement) item.obj;
            ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.headImg,
                    userIcon, options, animateFirstListener);
            userNick.setText(el.nickName);
            userIcon.setTag(el);
            if (StringTools.isNull(el.userMood)) {
                userSign.setText("这个家伙很懒,什么都没留");
            } else {
                userSign.setText(el.userMood);
            }
            tvDistance.setText("距离：" + el.userDistance + " km");
            btnLove.setImageResource(el.isApply ? R.mipmap.home_addfriend_already : R.mipmap.home_addfriend_normal);
        }
    }
    
    public void addTask(TaskItem item) {
        taskArr.add(item);
        // Only the first arrival of a session starts playback; later items wait until onNextAction
        // pulls them.
        if (!lock) {
            playNext();
            lock = true;
        }
    }
    
    private void playNext() {
        // The loading view stays up when the queue is empty, until a download arrives and is
        // shown.
        showLoadingView(true);
        if (taskArr.size() > 0) {
            mCurEl = taskArr.remove(0);
            onResultAction(mCurEl);
        }
        
        // Whenever the queue runs dry, the next download is requested at once, so one item is
        // usually ready while another plays.
        if (taskArr.size() == 0) {
            autoNext();
        }
    }
    
    private void startTimer() {
        mTimer = new Timer();
        // The first tick comes after five seconds and then every five seconds after that; each
        // tick moves to the next item unless held.
        mTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the tick is posted to the handler
                // and the views are touched on the UI thread.
                timerHandler.sendEmptyMessage(1);
            }
        }, 5000, 5000);
    }
    
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field lets onResume tell that no timer is running.
            mTimer = null;
        }
    }
    
    /**
     * Handles one kind of message, a tick to advance, which is dropped while holded is true.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (!holded)
                onNextAction();
        };
    };
}
