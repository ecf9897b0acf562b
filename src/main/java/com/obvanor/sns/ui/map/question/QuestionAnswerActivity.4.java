package com.obvanor.sns.ui.map.question;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.bravobex.studio.file.FileHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.NewFlowElement;
import com.obvanor.sns.elements.NewUserElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.CommuConst;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.adapter.ShareAdapter;
import com.obvanor.sns.ui.adapter.ShareAdapter.ShareOnClickListener;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.view.MediaView;
import com.obvanor.sns.ui.view.gif.GifOpenHelper;
import com.obvanor.sns.ui.view.scene.MoveView;
import com.obvanor.sns.ui.view.scene.SceneConfig;
import com.obvanor.sns.ui.view.scene.ScenePng;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.ShareUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QuestionAnswerActivity extends SNavigationActivity implements MediaView.MediaCallback, Circle2DView.CircleCallback {

    public DrawerLayout drawerLayout;
    private Layout layout;
    protected SNSApplication mApp;
    private TextView message;
    private View playView;
    private Circle2DView mCircleView;
    private MoveView moveView;
    private SqliteSceneObject sqliteObj;
    private ArrayList<HomeBaseElement> homeDatas = new ArrayList<HomeBaseElement>();
    private ArrayList<HomeBaseElement> showDatas = new ArrayList<HomeBaseElement>();
    private int curMode = 0;
    private ScenceElement mCurScene;
    private int curQuestOrder = 0;
    private int emotionSize = 0;
    private boolean addTagEnable = true;
    private boolean isLoadBackData = false;
    /**
     * 已请求下载的表情ID
     */
    private ArrayList<String> curEmotions = new ArrayList<String>();
    protected int curPage = 1;

    /**
     * Elements queued by addTag(true) are handed to this handler so that addSingleTag runs on the
     * handler's thread; a message without an element is ignored.
     */
    Handler circleHandler = new Handler() {
        public void handleMessage(Message m) {
            if (m.obj != null) {
                addSingleTag((HomeBaseElement) m.obj);
            }
        }
    };

    private float ballWidth;
    private Bitmap defBallIcon;

    /**
     * 添加红包
     */
    public void addCouponse() {
        showToast("飘进红包");
    }

    /**
     * 初始化背景类
     */
    private void initMoveView() {

        ArrayList<ScenePng> list1 = new ArrayList<ScenePng>();
        list1.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img01), 0, -1));
        list1.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img12), 200, 50));
        list1.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img04), 200, -1));
        list1.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img06), 350, -1));
        list1.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img03), 150, -1));

        ArrayList<ScenePng> list2 = new ArrayList<ScenePng>();
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img09), 100, 30));
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img10), 200, 40));
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img02), 60, -1));
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img11), 40, 50));
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img05), 200, -1));
        list2.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img07), 200, -1));
        ArrayList<ScenePng> list3 = new ArrayList<ScenePng>();
        list3.add(new ScenePng(BitmapFactory.decodeResource(getResources(), R.mipmap.img08), 0, -1));

        // The three lists are passed to SceneConfig in this order.
        SceneConfig config = new SceneConfig(list1, list2, list3);
        moveView.init(config);
    }

    /**
     * 按性别筛选显示的用户
     */
    public void onSelectAction() {

        View selectView = inflate(R.layout.popupwindow_select);

        final PopupWindow selectPop = new PopupWindow(selectView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectPop.setTouchable(true);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        selectPop.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the bottom of the drawer and raised 20 px.
        selectPop.showAtLocation(drawerLayout, Gravity.BOTTOM, 0, -20);

        selectView.findViewById(R.id.tv_man).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                selectPop.dismiss();
                // curMode is sent with every user request: 1 and 2 as chosen here, 0 for all.
                // requestUser(true) drops everything currently queued and shown.
                curMode = 1;
                requestUser(true);
            }
        });

        selectView.findViewById(R.id.tv_woman).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                selectPop.dismiss();
                curMode = 2;
                requestUser(true);
            }
        });
        selectView.findViewById(R.id.tv_all).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                selectPop.dismiss();
                curMode = 0;
                requestUser(true);

            }
        });

    }

    /**
     * 分享以及邀请好友
     */
    public void onShareAction() {
        if (mApp.isLogin()) {
            // The share message is built when it is absent, and rebuilt when its shareType is 2.
            // Both cases set it to the invite link with type 1.
            if (mApp.getShareMessage() == null) {
                ShareUtils.initShareMessage(mApp, this, "http://www.sharehost.example/showMeServer/h5/invite.html?openKey=" + mApp.getUser_2().openKey, "http://www.sharehost.example/media/toolImages/7see_logo.png", "7see", "让该相遇的人相遇", 1);
            } else if (mApp.getShareMessage().shareType == 2) {
                ShareUtils.initShareMessage(mApp, this, "http://www.sharehost.example/showMeServer/h5/invite.html?openKey=" + mApp.getUser_2().openKey, "http://www.sharehost.example/media/toolImages/7see_logo.png", "7see", "让该相遇的人相遇", 1);
            }
        }
        View shareView = inflate(R.layout.popupwindow_share);
        final PopupWindow sharePop = new PopupWindow(shareView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sharePop.setTouchable(true);
        sharePop.setFocusable(true);
        sharePop.setOutsideTouchable(true);
        sharePop.setBackgroundDrawable(new BitmapDrawable());
        sharePop.showAtLocation(drawerLayout, Gravity.BOTTOM, 0, 0);

        GridView gridView = (GridView) shareView.findViewById(R.id.share_grid);
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        shareMakeData(data);
        gridView.setAdapter(new ShareAdapter(QuestionAnswerActivity.this, getLayoutInflater(), data, new ShareOnClickListener() {

            @Override
            public void onClick(View view, String name) {
                if ("微信".equals(name)) {
                    ShareUtils.shareToWenChat(mApp);
                } else if ("朋友圈".equals(name)) {

                    ShareUtils.shareToFriendCircle(mApp);
                } else if ("QQ".equals(name)) {
                    ShareUtils.shareToQQ(QuestionAnswerActivity.this, mApp);
                } else if ("QQ空间".equals(name)) {
                    ShareUtils.shareToZone(QuestionAnswerActivity.this, mApp);
                }

                sharePop.dismiss();

                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }));

        Button button = (Button) shareView.findViewById(R.id.share_cancel_btn);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePop.dismiss();
            }
        });

        shareView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePop.dismiss();
            }
        });
    }

    /**
     * 组合分享的数据
     *
     * @param data
     */
    private void shareMakeData(ArrayList<Map<String, Object>> data) {
        // The icons and names must stay the same length and in matching order. The names are also
        // the keys compared in the share click handler.
        int[] rid = {R.drawable.share_icon_wen_chat_selector, R.drawable.share_icon_friend_circle_selector, R.drawable.share_icon_tencent_selector, R.drawable.share_icon_zone_selector};
        String[] names = {"微信", "朋友圈", "QQ", "QQ空间"};
        for (int i = 0; i < rid.length; i++) {
            HashMap<String, Object> ten = new HashMap<String, Object>();
            ten.put("image", rid[i]);
            ten.put("name", names[i]);
            data.add(ten);
        }
    }

    /**
     * 关闭视频i界面
     */
    public void closeMediaView() {
        // Closing is done by firing the back button's click, so its handler performs the teardown.
        playView.findViewById(R.id.iv_back).callOnClick();
    }

    /**
     * 刷新tag阵列
     */
    @Override
    public void refresh(final View v) {
        System.gc();
        // Blocks repeated taps for 1500 ms while the rebuild runs.
        if (v != null) {
            v.setClickable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setClickable(true);
                }
            }, 1500);
        }
        Log.i("tagdebug", homeDatas.size() + "/" + isLoadBackData);
        // The balls are rebuilt only when more than 10 elements are queued. Otherwise more users
        // are requested without clearing what is shown.
        if (homeDatas.size() > 10) {
            // All balls are cleared, so the emotion count restarts at zero.
            emotionSize = 0;
            mCircleView.clear();
            showDatas.clear();
            createTagArr(curQuestOrder);
            controlCircleThread(true);
        } else {
            // 请求用户数据
            requestUser(false);
        }
    }

    private ArrayList<FriendElement> fans;

    @Override
    public void updateEmotion(CircleTag c) {
        // Only tags that actually had frames release a slot; the count is clamped at zero.
        if (c.frames != null) {
            emotionSize--;
        }
        if (emotionSize < 0) {
            emotionSize = 0;
        }
    }

    /**
     * 获取表情，并且添加表情到圆球
     *
     * @param tag
     * @param s
     */
    public void getEmotion(CircleTag tag, String s) {
        // Frames are read from the cached gif for this id. emotionSize counts loaded emotions even
        // when tag is null.
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        GifOpenHelper gHelper = new GifOpenHelper();
        String path = FileHandler.getInstance().getRootPath() + "/showme/cache/temp/emotion";
        File file = new File(path + "/" + s + ".gif");
        try {
            gHelper.read(new FileInputStream(file));
            for (int j = 0; j < gHelper.getFrameCount(); j++) {
                bitmaps.add(gHelper.getFrame(j));
            }
            emotionSize++;
            if (tag != null) {
                tag.setAnimFrames(bitmaps);
            }
        } catch (FileNotFoundException e) {
            // A missing gif is requested once per id. The tag gets no frames now, and a later call
            // can pick up the downloaded file.
            if (!curEmotions.contains(s)) {
                curEmotions.add(s);
                ConnectionManager.getInstance().requestSingeleEmotion("1", s, this);
                e.printStackTrace();
            }
        }
    }

    /**
     * @param isChange 是否清空当前数据并重新请求
     * @Descriptor 请求用户
     */
    private void requestUser(boolean isChange) {
        // The flag is set before the location and scene check, so it stays true even when no
        // request is sent.
        isLoadBackData = true;
        if (isChange) {
            curPage = 1;
            controlCircleThread(false);
            // Raising the order number invalidates any createTagArr runnable still pending for the
            // previous filter, and it is sent with the request.
            curQuestOrder++;
            homeDatas.clear();
            mCircleView.clear();
            showDatas.clear();
        }
        Log.i("tagdebug", "start" + curQuestOrder);
        if (mApp.locaitonUtil.cityName == null || mCurScene == null || mCurScene.sceneName == null) {
            return;
        }
        // Searches nearby by coordinates only when the current city name starts with the scene
        // name; otherwise it asks for the scene's users by id.
        if (mApp.locaitonUtil.cityName.startsWith(mCurScene.sceneName)) {
            ConnectionManager.getInstance().requestNearyByUser(mApp.locaitonUtil.longitude, mApp.locaitonUtil.latitude, mCurScene.sceneName, mCurScene.sceneId, curMode, curPage, CommuConst.IMIE, curQuestOrder, this);
        } else {
            ConnectionManager.getInstance().requestUserByScene(mCurScene.sceneId, curMode, curPage, CommuConst.IMIE, curQuestOrder, this);
        }
    }

    /**
     * @Descriptor 请求公告
     */
    private void requestNotices() {
        // mCurScene must be non-null here; there is no check.
        ConnectionManager.getInstance().requestGetNotices(mCurScene.sceneId, this);
    }

    /**
     * @Descriptor 请求发布问题
     */
    private void requestPubQuestion() {
        if (mCurScene != null && mCurScene.sceneId != null) {
            ConnectionManager.getInstance().requestpubQuestion(mApp.getUser_2().sessionId, mCurScene.sceneId, this);
        }
    }

    /**
     * @Descriptor 请求使用者场景列表
     */
    private void requestUserOrderScene() {
        ConnectionManager.getInstance().requestScenesUserList(this);
    }

    /**
     * @param name
     * @Descriptor 使用城市名称搜索
     */
    private void requestSceneByName(String name) {
        ConnectionManager.getInstance().requestScene(name, "666666", this);
    }

    /**
     * @param el
     * @Descriptor 预定场景
     */
    private void requestOrderScene(ScenceElement el) {
        ConnectionManager.getInstance().requestScenesOrder(mApp.getUser_2().userId, el, this);
    }

    /**
     * @param content
     * @Descriptor 创建漂流瓶
     */
    private void requestBottleCreated(String content) {
        ConnectionManager.getInstance().requestBottleCreated(content, mApp.locaitonUtil.cityName, mApp.getUser_2().userId, CommuConst.IMIE, this);
    }

    /**
     * @Descriptor 加载场景
     */
    private void loadUserDefaultScene() {
        ArrayList<ScenceElement> arr;
        if (mApp.isLogin()) {
            arr = sqliteObj.select(mApp.getUser_2().userId);
        } else {
            // "0" is the user id used to look up stored scenes when no one is logged in. If
            // nothing is stored, the default scenes are requested.
            arr = sqliteObj.select("0");
        }
        updateSceneShow(arr);
        if (arr.size() == 0) {
            ConnectionManager.getInstance().requestScenesDefault(this);
        }
    }

    /**
     * @Descriptor 创建球列表
     * @param requestCode
     */
    private void createTagArr(final int requestCode) {
        // Allows only one pending build at a time; addSingleTag opens the gate again. The 1000 ms
        // delay means a filter change in between raises curQuestOrder, and the stale build is
        // dropped at the check below.
        if (addTagEnable) {
            addTagEnable = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestCode == curQuestOrder) {
                        if (mApp.isLogin()) {
                            addUserElementTag();
                        }
                        NewFlowElement element = new NewFlowElement();
                        // The topic ball has no default icon; its image arrives asynchronously and
                        // it uses type 8.
                        final CircleTag tag = mCircleView.addItem(null, null, ballWidth, element, 1, circleItemListener);
                        tag.setType(8);
                        ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + "/media/toolImages/topic.png", new ImageSize((int) ballWidth, (int) ballWidth), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                tag.setBitmap(loadedImage);
                            }
                        });
                        // Adds up to 11 tags after the topic ball. Each call may add nothing if
                        // the queue is empty or filterElement finds no fitting element.
                        for (int i = 0; i < 11; i++) {
                            addTag(false);
                        }
                    }
                }
            }, 1000);
        }
    }


    /**
     * @Descriptor 添加一组用户，显示过多时先移除旧的圆球
     * @param datas
     */
    private void addThreeUsers(ArrayList<HomeBaseElement> datas) {
        // Deletes one ball per incoming element, but only while more than 8 are shown. For
        // example, 10 shown and 3 incoming gives two deletions (10 to 9 to 8), then up to 3
        // additions, ending at 11.
        for (int i = 0; i < datas.size(); i++) {
            if (showDatas.size() > 8) {
                CircleTag tag1 = mCircleView.delete();
                if (tag1 != null) {
                    showDatas.remove((HomeBaseElement) tag1.getObj());
                }
            }
        }
        for (HomeBaseElement element : datas) {
            boolean isSame = false;
            for (HomeBaseElement element1 : showDatas) {
                // Once a shown element is a user, the incoming element is cast to NewUserElement,
                // so every element in datas is expected to be a user.
                if (element1.getHomeType().equals("111111") &&
                        ((NewUserElement) element).getHomeDataMap().getUserId().equals(((NewUserElement) element1).getHomeDataMap().getUserId())) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                addSingleTag(element);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the circle thread while the activity is not in the foreground.
        controlCircleThread(false);
    }

    /**
     * @方法描述 添加单点数据
     * @param element
     */
    private void addSingleTag(HomeBaseElement element) {
        // Fetches another page only when no load is flagged and fewer than 48 elements are queued.
        if (!isLoadBackData && homeDatas.size() < 48) {
            requestUser(false);
        }
        CircleTag tag;
        if (element.getHomeType().equals("111111")) {
            tag = mCircleView.addItem(defBallIcon, null, ballWidth, element, 1, circleItemListener);
            UserElement userElement = ((NewUserElement) element).getHomeDataMap();
            boolean isFans = false;
            if (fans != null) {
                for (FriendElement element1 : fans) {
                    // The match is null-safe on both ids. A fan's phizId is used directly, and the
                    // expiry check below is skipped.
                    if (element1.id == null ? userElement.userId == null : element1.id.equals(userElement.userId)) { // 粉丝用户，并且拥有表情,那么我就不需要管这个人的表情了
                        isFans = true;
                        getEmotion(tag, element1.phizId);
                        break;
                    }
                }
            }

            if (!isFans && userElement.getUserPhizId() != null && !userElement.getUserPhizId().equals("")) {
                try {
                    // The expiry must parse as "yyyy-MM-dd HH:mm:ss". If parsing fails, the
                    // emotion is skipped but the ball is still added. An emotion loads only while
                    // it is unexpired and fewer than 3 are counted.
                    Date data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(userElement.getUserPhizEndTime());
                    if (data.getTime() > new Date().getTime() && emotionSize < 3) {
                        getEmotion(tag, userElement.getUserPhizId());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            tag = mCircleView.addItem(defBallIcon, null, ballWidth, element, 1, circleItemListener);
        }
        // Moves the element from the queue to the shown list. Tags are added only after the gate
        // in createTagArr is reopened here.
        showDatas.add(element);
        homeDatas.remove(element);
        addTagEnable = true;

        String s = element.getHomeType();
        if (s.equals("111111")) {
            tag.setType(1);
            final CircleTag tag3 = tag;
            // User balls load both headImg here and homePic below, and both are drawn round.
            // Whichever load finishes last sets the bitmap.
            ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + ((NewUserElement) element).getHomeDataMap().headImg, new ImageSize((int) ballWidth, (int) ballWidth), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    tag3.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), loadedImage, null));
                }
            });
        } else if (s.equals("222222")) {
            String g = ((NewDynamicElement) element).getHomeDataMap().getDynamicType();
            // Dynamic types 333333 and 444444 both map to ball type 3. Any other value leaves the
            // tag's type unchanged.
            if (g.equals("222222")) {
                tag.setType(2);
            }
            if (g.equals("333333")) {
                tag.setType(3);
            }
            if (g.equals("444444")) {
                tag.setType(3);
            }
        } else if (s.equals("555555")) {
            tag.setType(5);
        } else if (s.equals("666666")) {
            tag.setType(6);
        }
        else if (s.equals("777777")) {
            tag.setType(7);
        }
        final CircleTag tag3 = tag;
        ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + element.getHomePic(), new ImageSize((int) ballWidth, (int) ballWidth), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (tag3.getType() == 1) {
                    tag3.setBitmap(BitmapUtil.getRoundBitmap((int) (ballWidth * 2), loadedImage, null));
                } else {
                    tag3.setBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * @方法描述 在tag阵列中添加tag
     * @param isThread
     */
    private void addTag(boolean isThread) {
        // When isThread is true, the element is posted through circleHandler instead of being
        // added directly.
        if (homeDatas.size() > 0) {
            HomeBaseElement element = filterElement();
            if (element != null) {
                if (!isThread) {
                    addSingleTag(element);
                } else {
                    Message m = Message.obtain();
                    m.obj = element;
                    circleHandler.sendMessage(m);
                }

            }
        }
    }

    /**
     * @方法描述 再显示界面中过滤元素，比如显示用户时过滤掉那些已经显示的用户
     * @return 有效对象
     */
    private HomeBaseElement filterElement() {
        // Returns the first queued element that doesn't clash with what is shown, or null if none
        // does. It does not remove the element from homeDatas.
        for (HomeBaseElement element : homeDatas) {
            boolean enable = true;
            String s = element.getHomeType();
            if (s.equals("111111")) {
                // With no user, every queued user is eligible. With a user, their own entry and
                // entries that pass checkRelation(element, 3) are skipped.
                if (mApp.getUser_2() == null || !((NewUserElement) element).getHomeDataMap().userId.equals(mApp.getUser_2().userId) && !checkRelation(element, 3)) {
                    for (HomeBaseElement element1 : showDatas) {
                        if (element1.getHomeType().equals("111111"))
                            if (((NewUserElement) element1).getHomeDataMap().getUserId().equals(((NewUserElement) element).getHomeDataMap().getUserId())) {
                                enable = false;
                                break;
                            }
                    }
                    if (enable) {
                        return element;
                    }
                }
            } else if (s.equals("222222")) { // 统一限制同种信息
                // Only one dynamic of each dynamic type may be shown at once.
                for (HomeBaseElement element1 : showDatas) {
                    if (element1.getHomeType().equals("222222"))
                        if (((NewDynamicElement) element).getHomeDataMap().getDynamicType().equals(((NewDynamicElement) element1).getHomeDataMap().getDynamicType())) {
                            enable = false;
                            break;
                        }
                }
                if (enable) {
                    return element;
                }
            } else {
                // Other home types are limited to one shown ball per type.
                for (HomeBaseElement element1 : showDatas) {
                    if (element1.getHomeType().equals(s)) {
                        enable = false;
                        break;
                    }
                }
                if (enable) {
                    return element;
                }
            }

        }
        return null;
    }
}
