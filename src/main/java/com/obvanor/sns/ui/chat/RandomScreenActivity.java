/*
 * Plays one user's video clip at a time, taken from a server list of users near the current
 * location who have a clip. When MediaView first reports readyComplete, page 1 is requested. The
 * reply keeps only users whose clip path ends in "mp4", queues them in dataArr and shows the head
 * of the queue. The next button drops the head and shows the following user, or asks for the next
 * page once a single user is left. curPage advances on each successful reply. The follow icon
 * reflects the friends list read from SQLite at start-up, and a follow tap sends a request whose
 * reply updates the icon.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.service.TaskItem;
import com.bravobex.studio.utils.StringTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.SearchUserResponse;
import com.obvanor.sns.sqlite.SqLiteFriendsObject;
import com.obvanor.sns.ui.media.MediaPlayerActivity;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.views.heart.HeartLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

public class RandomScreenActivity extends SNavigationActivity implements MediaView.MediaCallback {

    private TextView tvEndTime;
    private TextView tvLoading;
    private SeekBar mSeekBar;
    private View layoutAnim;
    private View layoutLoading;
    private File file;
    protected SNSApplication mApp;
    protected Random mRandom = new Random();
    private ImageView imgExit, addIv;
    private RelativeLayout scheduleRl;
    private TaskItem mCurEl;
    private Uri curUri;
    private MediaPlayer mMediaPlayer;
    private boolean lock = false;

    private Button btnRePlay;
    private boolean holded = false;
    private int clickNum = 0;
    private int threadNum = 0;

    private ImageView avatarImg, nextBtn;
    private TextView nameTv, briefTv, distanceTv;
    private SurfaceView videoSv;
    private int curPage = 1;
    private MediaView mediaView;
    private SurfaceHolder mHolder;
    private boolean isFirst = true;
    private UserElement curUserElement;
    /**
     * Users still to show; after each load the user on screen sits at index 0, which doubleClick
     * relies on.
     */
    private ArrayList<UserElement> dataArr = new ArrayList<UserElement>();
    /**
     * Read once in onCreate; loadUser matches against it to mark users who are already followed.
     */
    private ArrayList<FriendElement> friends = new ArrayList<FriendElement>();

    private int autoIndex;
    private Timer mTimer;
    private HeartLayout mHeartLayout;
    private ImageView btnHold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat_video);
        mApp = (SNSApplication) getApplication();
        registerHeadComponent();
        setHeadTitle("秀我空间");

        getHeadBar().setVisibility(View.GONE);
        getRightPanel().setVisibility(View.GONE);
        float radiu = getResources().getDimension(R.dimen.bubble_size);

        initDisplayImageOption((int) radiu / 2);

        // Loaded before registerComponent so the first loadUser can compare ids.
        friends = SqLiteFriendsObject.getInstance(this, 1).getFriends(3);
        registerComponent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses rather than releases, so the player keeps its position.
        pauseMedia();
        onPauseAction();
    }

    @Override
    protected void onBackAction() {
        // Stops playback and the timer before leaving so neither keeps running after the screen
        // closes.
        stopMedia();
        cancelTimer();
        super.onBackAction();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Setting it to null makes a second call do nothing.
            mTimer = null;
        }
    }

    protected void registerComponent() {
        mediaView = (MediaView) findViewById(R.id.view_media);

        addIv = (ImageView) findViewById(R.id.iv_add);
        addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until a user is loaded; the reply comes back through onNetworkAction.
                if (curUserElement != null)
                    ConnectionManager.getInstance().requestAddFollowUser(mApp.getUser_2().sessionId, mApp.getUser_2().userId, curUserElement.userId, mApp.getUser_2().nickName, curUserElement.nickName, true, RandomScreenActivity.this);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAction();
            }
        });
        nameTv = (TextView) findViewById(R.id.tv_name);
        briefTv = (TextView) findViewById(R.id.tv_brief);
        distanceTv = (TextView) findViewById(R.id.tv_distance);
        avatarImg = (ImageView) findViewById(R.id.img_avatar);
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without an id open no profile.
                if (curUserElement != null && !curUserElement.userId.equals("")) {
                    Intent intent = new Intent(RandomScreenActivity.this, UserInfoActivity.class);
                    intent.putExtra("userId", curUserElement.userId);
                    startActivity(intent);
                }
            }
        });

        nextBtn = (ImageView) findViewById(R.id.imgbtn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the view's playing state and file before switching users.
                mediaView.isPlaying = false;
                mediaView.file = null;
                // With one user left there is nothing to advance to, so the else branch fetches
                // the next page. For example, with [A, B] a tap shows B, and a second tap requests
                // page curPage.
                if(dataArr.size() > 1){
                    dataArr.remove(0);
                    if(mediaView.mMediaPlayer != null){
                        mediaView.mMediaPlayer.stop();
                        mediaView.surfaceView.setVisibility(View.GONE);
                        Log.i("roman", "stop");
                    }
                    // Releasing after the stop leaves mMediaPlayer null before loadUser plays the
                    // next clip.
                    releaseMedia();
                    loadUser(dataArr.get(0));
                }else{
                    // 获取附近的人
                    Log.i("roman", "aa");
                    requestNearByUser(curPage);
                }
            }
        });

        float radiu = getResources().getDimension(R.dimen.bubble_size);
        initDisplayImageOption((int) radiu / 2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        super.onNetworkAction(cmd, response);
        if (cmd == 5012) {
            showToast(response.getMsg());
        } else if (cmd == 4100) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                // Shows the followed icon once the server accepts the follow.
                addIv.setImageResource(R.mipmap.play_concernecomplete);
                showToast("关注成功");
            } else {
                showToast(response.getMsg());
            }
        } else if (cmd == 4240) {
            SearchUserResponse resp = (SearchUserResponse) response;
            if (resp.getStatusCode() == 0) {
                dataArr.clear();
                // Moves to the next page for the following request; the reply to page 1 leaves
                // curPage at 2.
                curPage++;
                if(resp.userArr.size() > 0){
                    for (UserElement userElement : resp.userArr) {
                        // Only clips whose path ends in "mp4" are kept; other users on the page
                        // are dropped.
                        if(!userElement.userVCR.equals("") && userElement.userVCR.substring(userElement.userVCR.length() - 3).equals("mp4")){
                            dataArr.add(userElement);
                        }
                    }
                    // If the page had users but none with an mp4 clip, the queue stays empty and
                    // the next tap requests the following page.
                    if(dataArr.size() > 0){
                        loadUser(dataArr.get(0));
                    }else{
                        showToast("暂无更多数据");
                    }
                }else{
                    showToast("暂无更多数据");
                }
            } else {
                showToast(response.getMsg());
            }
        }
    }

    @Override
    public void readyComplete() {
        // isFirst makes only the first readiness call fetch page 1, which goes out while curPage
        // is still 1.
        if (isFirst) {
            ConnectionManager.getInstance().requestUserWithVCR(mApp.getUser_2().sessionId, mApp.getUser_2().longitude, mApp.getUser_2().latitude,1, this);
            isFirst = false;
        } else {
            if (file != null) {
                curUri = Uri.fromFile(file);
                mediaView.isPlaying = true;
                mediaView.playMedia(curUri);
                btnRePlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void doubleClick() {
        // Nothing is loaded yet, so there is no clip to open.
        if (dataArr.isEmpty()) {
            return;
        }

        Intent intent = new Intent(RandomScreenActivity.this, MediaPlayerActivity.class);
        // The queue head is the user on screen, and the server host is prefixed to its relative
        // clip path.
        intent.putExtra("mediaUrl", ConnectionManager.IMG_SERVER_HOST + dataArr.get(0).userVCR);
        startActivity(intent);

    }

    private void onPauseAction() {
        if (mCurEl != null && StringTools.isVideo(mCurEl.expandName)) {
            holded = true;
            btnRePlay.setVisibility(View.VISIBLE);
        }
    }

    private void loadUser(UserElement userElement) {
        curUserElement = userElement;
        ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + userElement.headImgPreview, avatarImg, options);
        avatarImg.setClickable(true);
        nameTv.setText(userElement.nickName);
        distanceTv.setText("距离：" + userElement.userDistance + "m");
        // Resets to the unfollowed state first, so a previous user's followed icon does not carry
        // over when friends is empty or has no match.
        addIv.setImageResource(R.mipmap.play_concerne);
        addIv.setClickable(true);
        for (FriendElement friendElement : friends) {
            // A match sets the followed icon, disables the button and stops the loop; the else
            // branch only restores the default on each pass.
            if (friendElement.id.equals(userElement.userId)) {
                addIv.setImageResource(R.mipmap.play_concernecomplete);
                addIv.setClickable(false);
                break;
            } else {
                addIv.setImageResource(R.mipmap.play_concerne);
                addIv.setClickable(true);
            }
        }
        briefTv.setText(userElement.userMood);
        // Plays using the clip path string from the user record.
        mediaView.playMedia(curUserElement.userVCR);
    }

    private void stopMedia(){
        if(mediaView.mMediaPlayer != null){
            mediaView.mMediaPlayer.stop();
        }
    }

    private void pauseMedia(){
        if(mediaView.mMediaPlayer != null){
            mediaView.mMediaPlayer.pause();
        }
    }

    private void releaseMedia(){
        Log.i("roman","release1");
        if(mediaView.mMediaPlayer != null){
            Log.i("roman","release");
            mediaView.mMediaPlayer.release();
            // Setting it to null lets stopMedia, pauseMedia and the next-button check skip the
            // released player.
            mediaView.mMediaPlayer = null;
        }
    }

    private void requestNearByUser(int page) {
        // The same request readyComplete sends first, but for the given page.
        ConnectionManager.getInstance().requestUserWithVCR(mApp.getUser_2().sessionId,mApp.getUser_2().longitude, mApp.getUser_2().latitude,page,this);
    }
}
