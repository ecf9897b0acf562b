/*
 * Drives the left drawer menu of QuestionAnswerActivity: it binds the menu rows, shows the
 * logged-in user's name and avatar, and lets the user pick a mood from a popup grid and upload it.
 * onCreateView binds the views, and onActivityCreated wires every row to one shared click
 * listener, fills the user header and requests the mood list. The host later passes the moods to
 * setData, which builds the grid adapter. Clicks route through the listener, which sends
 * logged-out users to login and otherwise opens screens, toggles the popup or uploads the chosen
 * mood. setFace shows the chosen mood's GIF and name, and a Handler hides them again after two
 * ten-minute delays.
 */
package com.obvanor.sns.ui.map.question;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.elements.FaceingElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.ui.adapter.MenuFaceAdapter;
import com.obvanor.sns.ui.home.HomeContainerActivity;
import com.obvanor.sns.ui.screen.UserLoginActivity;
import com.obvanor.sns.ui.ucenter.MyTrackActivity;
import com.obvanor.sns.ui.ucenter.NoviceGuideActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserCouponActivity;
import com.obvanor.sns.ui.ucenter.uinfo.UserScoreActivity;
import com.obvanor.sns.ui.view.gif.GifView;
import com.obvanor.sns.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment {

    private RelativeLayout item0;
    private RelativeLayout item1;
    private RelativeLayout item2;//心情
    private RelativeLayout item3;
    private RelativeLayout item4;
    private RelativeLayout item5;
    private RelativeLayout item6;//分享
    private RelativeLayout item7;//积分
    private RelativeLayout item8;

    private TextView textView;
    private TextView userPoint,userFe;
    private GifView gifView;
    /**
     * Moods accumulate here across setData calls; onUpLoadAction resolves the adapter's chosen
     * index against this list, and setFace looks up mood names in it.
     */
    private List<FaceingElement> list=new ArrayList<FaceingElement>();
    private ImageView imageView;
    /**
     * Set in onActivityCreated; setData, the listener and the upload path all dereference it, so
     * they must run after that callback.
     */
    private QuestionAnswerActivity activity;
    /**
     * Created lazily by showFacePopWindow, as is gridView; both stay null until the mood row is
     * first tapped, which is why setData and the OK and cancel cases check for null.
     */
    private PopupWindow facePopWindow;
    private UnScrollGridView gridView;
    /**
     * Replaced by a fresh instance on each setData call; it is null until the first call, which
     * the OK case reports as still loading.
     */
    private MenuFaceAdapter adapter;
    private SNSApplication app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.menu_left,container,false);
        // Field numbers do not follow id numbers: item2 holds layout_center_item1, the mood row,
        // and item7 holds layout_center_item6, the points row. These lookups must finish before
        // registerMenuAction, which onActivityCreated calls next.
        item0= (RelativeLayout) view.findViewById(R.id.layout_center_item0);
        item1= (RelativeLayout) view.findViewById(R.id.image_layout);
        item2= (RelativeLayout) view.findViewById(R.id.layout_center_item1);
        item3= (RelativeLayout) view.findViewById(R.id.layout_center_item2);
        item7= (RelativeLayout) view.findViewById(R.id.layout_center_item6);
        item4= (RelativeLayout) view.findViewById(R.id.layout_item8);
        item5= (RelativeLayout) view.findViewById(R.id.layout_item9);
        item6= (RelativeLayout) view.findViewById(R.id.layout_item7);
        item8= (RelativeLayout) view.findViewById(R.id.layout_item0);
        userPoint = (TextView) view.findViewById(R.id.user_point);
        userFe=(TextView)view.findViewById(R.id.my_felling);
        imageView = (ImageView) view.findViewById(R.id.user_def_icon);
        textView = (TextView) view.findViewById(R.id.user_name);
        gifView =(GifView) view.findViewById(R.id.my_gif);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before activity is assigned; that works because the listener reads activity only
        // when a click arrives.
        registerMenuAction();
        // The cast requires the host to be QuestionAnswerActivity; its drawerLayout, taskElement
        // and mWidth are used below.
        activity = (QuestionAnswerActivity) getActivity();
         app = (SNSApplication)activity.getApplication();
        // The header is filled only when both the login flag is set and a user object exists;
        // otherwise the layout's default header stays.
        if(app.isLogin()) {
            if (app.getUser_2() != null) {
                setUserLogin();
            }
        }
        // The mood list is requested on every creation, whether or not the user is logged in.
        ConnectionManager.getInstance().requestEmotionList(activity);
    }

    public void setData(List<FaceingElement> list){
        // Appends rather than replaces, so a second call keeps earlier moods in this list while
        // the new adapter holds only the new ones.
        this.list.addAll(list);
        for(FaceingElement fe:list){
            // A mood whose GIF is not yet cached at root/showme/cache/temp/emotion/phizId.gif is
            // fetched through the host; setFace reads the same path back.
            String path = FileHandler.getInstance().getRootPath() + "/showme/cache/temp/emotion";
            File file = new File(path + "/" + fe.phizId + ".gif");
            if(!file.exists()) {
                activity.getEmotion(null, fe.phizId);
            }
        }
        adapter = new MenuFaceAdapter(activity);
        adapter.setListener(listener);
        adapter.addItems(list);
        // If the popup has not been built yet, showFacePopWindow hands this adapter to the grid
        // when it creates it.
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * One listener serves the menu rows, the points label, the popup buttons and the adapter's
     * check items via setListener, so every click passes the login check first.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(app.isLogin()) {
                switch (v.getId()) {
                    case R.id.layout_center_item1:
                        showFacePopWindow(v);
                        break;
                    case R.id.layout_center_item2:
                        activity.startActivity(MyTrackActivity.class);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.layout_center_item6:
                        activity.startActivity(UserScoreActivity.class);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.layout_item8:
                        activity.startActivity(UserCouponActivity.class);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.layout_center_item0:
                        activity.startActivity(NatureActivity.class);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.layout_item9:
                        activity.startActivity(NoviceGuideActivity.class);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // Unlike the other rows that open a screen, share leaves the drawer open.
                    case R.id.layout_item7:
                        if (app.isLogin()) {
                            activity.onShareAction();
                        } else {
                            Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_item0:
                        activity.onSelectAction();
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // The header opens the user's own home page, marked by the extra auth=self.
                    case R.id.image_layout:
                        Intent inte = new Intent(getActivity(), HomeContainerActivity.class);
                        inte.putExtra("auth", "self");
                        activity.startActivity(inte);
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    // Check marks carry their FaceingElement as tag, and indexOf maps it back to
                    // its position in list. An absent element gives -1, which the OK case then
                    // treats as no choice.
                    case R.id.tv_check:
                        FaceingElement fe = (FaceingElement) v.getTag();
                        adapter.setCheckTip(list.indexOf(fe));
                        break;
                    // OK first reports a missing adapter as "mood loading" and a checkTip of -1 as
                    // "please choose your current mood". Only a valid choice dismisses the popup,
                    // uploads the mood and closes the drawer.
                    case R.id.btn_ok:
                        if (adapter == null) {
                            Toast.makeText(activity, "心情加载中", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (adapter.getCheckTip() == -1) {
                            Toast.makeText(activity, "请选择您此刻的心情", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (facePopWindow != null) {
                            facePopWindow.dismiss();
                        }
                        onUpLoadAction(adapter.getCheckTip());
                        activity.drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                    case R.id.cancel_label:
                        if (facePopWindow != null) {
                            facePopWindow.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }else{
                activity.drawerLayout.closeDrawer(Gravity.LEFT);
                activity.startActivity(UserLoginActivity.class);
            }
        }
    };

    private void registerMenuAction(){

        item0.setOnClickListener(listener);
        item1.setOnClickListener(listener);
        item2.setOnClickListener(listener);
        item3.setOnClickListener(listener);
        item4.setOnClickListener(listener);
        item5.setOnClickListener(listener);
        item6.setOnClickListener(listener);
        item7.setOnClickListener(listener);
        item8.setOnClickListener(listener);
        // The points label has id user_point, which no case matches, so its clicks do nothing
        // while logged in.
        userPoint.setOnClickListener(listener);

    }

    public void setUserLogin(){
        // The corner radius is half this pixel size, and the float is cast to int before dividing:
        // a value of 118.0 gives a radius of 59.
        float radiu = BitmapUtil.dip2px(activity, 59f);
        textView.setText(app.getUser_2().nickName);
        // The avatar URL is the image host joined with the user's preview path. The system icon is
        // shown while loading, for an empty URL and on failure.
        ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST+app.getUser_2().headImgPreview,imageView,new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_system)
                .showImageForEmptyUri(R.mipmap.icon_system)
                .showImageOnFail(R.mipmap.icon_system)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer((int)radiu/2))
                .build());
    }

    public void setUserLoginOut() {
        // Reverts the header to a "please log in" prompt with the default icon and hides the mood.
        textView.setText("请登录");
        imageView.setImageResource(R.mipmap.icon_system);
        gifView.setVisibility(View.GONE);
        userFe.setVisibility(View.GONE);
    }

    public void setFace(String phizId){
        String path = FileHandler.getInstance().getRootPath() + "/showme/cache/temp/emotion";
        File file = new File(path + "/" + phizId + ".gif");
        gifView.setVisibility(View.VISIBLE);
        userFe.setVisibility(View.VISIBLE);
        // If several elements share the id, the last one's name wins; if none matches, the label
        // keeps its previous text.
        for(FaceingElement fe : list){
            if(fe.phizId.equals(phizId)){
                userFe.setText(fe.phizName);
            }
        }
        runCount=0;//设置一次心情,心情持续时间就重新计时
        gifView.setMovieFile(file);
        // Removing the pending callback first keeps only one timer running when a mood is set
        // again.
        handler.removeCallbacks(runnable);
        // Trace: the first run at 10 minutes finds runCount 0, so it reposts and sets runCount to
        // 1. The second run at 20 minutes hides the mood, so a mood stays visible for 20 minutes
        // in all.
        handler.postDelayed(runnable,10*60*1000);
    }

    /**
     * Created at construction, so it posts to the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    private int runCount=0;
    // Hides the mood icon and label on the second run
    private Runnable runnable= new Runnable(){
        @Override
        public void run() {
            if(runCount==1) {
                    gifView.setVisibility(View.GONE);
                    userFe.setVisibility(View.GONE);
                    handler.removeCallbacks(this);
                    return;
                }
            handler.postDelayed(this, 10*60 * 1000);
            runCount++;
        }
    };

    private void onUpLoadAction(int tip) {
        FaceingElement fe = list.get(tip);
        // The keep time defaults to the string "10" when the mood gives none; the local hide timer
        // in setFace does not use it.
        String keepTime="10";
        if(fe.keepTime!=null)
            keepTime=fe.keepTime;
        // The task order is sent only when the host came from a task whose code is moodSet;
        // otherwise the last key and value are passed as null.
        if(((QuestionAnswerActivity) getActivity()).taskElement!=null && ((QuestionAnswerActivity) getActivity()).taskElement.taskCode.equals("moodSet") && ((QuestionAnswerActivity) getActivity()).fromTask) {
            ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().sessionId, app.getUser_2().loginName,
                    "userPhizId",fe.phizId,"userPhizKeepTime",keepTime,"taskOrder",((QuestionAnswerActivity) getActivity()).taskElement.taskOrder, activity);
        }else{
            ConnectionManager.getInstance().requestModifyUserInfo(app.getUser_2().sessionId, app.getUser_2().loginName,
                    "userPhizId",fe.phizId,"userPhizKeepTime",keepTime,null,null, activity);
        }
    }

    private void showFacePopWindow(View view) {
        // The popup is built once; setData hands a later adapter to its grid.
        if (facePopWindow == null) {
            View popupWindowView = activity.getLayoutInflater().inflate(R.layout.popupwindow_face_edit, null);
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            // The popup is the host's mWidth minus 100 pixels wide, wraps its content in height,
            // and is focusable.
            facePopWindow = new PopupWindow(popupWindowView, activity.mWidth - 100,  ViewGroup.LayoutParams.WRAP_CONTENT, true);
            facePopWindow.setBackgroundDrawable(new BitmapDrawable());
            gridView = (UnScrollGridView) popupWindowView.findViewById(R.id.gridview_id);
            gridView.setAdapter(adapter);
            // Tapping a grid cell marks that position as the chosen mood in the adapter.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    adapter.setCheckTip(position);
                }
            });
            View cancel = popupWindowView.findViewById(R.id.cancel_label);
            View btn = popupWindowView.findViewById(R.id.btn_ok);
            // Cancel and OK go through the shared listener, so they also pass its login check.
            cancel.setOnClickListener(listener);
            btn.setOnClickListener(listener);
        }
        // Tapping the mood row while the popup is open does nothing. Otherwise the popup drops
        // below the row, shifted 50 pixels right and 100 pixels up.
        if (!facePopWindow.isShowing()) {
            facePopWindow.showAsDropDown(view,50,-100);
        }
    }

}
