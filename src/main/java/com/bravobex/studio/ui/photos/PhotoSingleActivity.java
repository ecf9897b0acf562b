/*
 * Lets the user pick one photo and returns it to the caller as a one-element PhotoBean list under
 * the "images" extra; the photo is either an existing image from a device album or a new camera
 * shot. On creation the grid is set up, and a background thread scans the albums. Its result is
 * posted to the main-thread handler, which picks the album to show and keeps the list for the
 * folder popup. Tapping the first grid cell goes through the camera permission check to the camera
 * app. The camera's output path is kept across recreation and, on success, registered in the media
 * store before being returned.
 */
package com.bravobex.studio.ui.photos;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.client.R;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.AlbumBean;
import com.bravobex.studio.photos.AlbumHelper;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.utils.PermissionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择单张照片的页面
 */
public class PhotoSingleActivity extends NavigationActivity {
    private View viewCatalog;
    private TextView tvCatalog;
    private PhotoAdapter adapter;
    /**
     * Request code that ties the camera intent started in onTakeCamera to its result in
     * onActivityResult.
     */
    private static final int RESULT_CAMERA = 0x01;
    private File tempFile;
    /**
     * Built lazily by showSelectedPopup and reset to null by the handler when new folder data
     * arrives, so the next open rebuilds the list.
     */
    private PopupWindow mPopupWindow;
    /**
     * Dimming overlay made visible while the folder popup is open and hidden again by the popup's
     * dismiss listener.
     */
    private View lockbg;
    /**
     * Folder list from the last scan; null until the background thread's message has been handled.
     */
    private List<AlbumBean> mAlbumBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_image_grid);
        setBackgroundDrawable(R.mipmap.screen_background);
        registerHeadComponent();
        setHeadTitle("选择图片");
        // The right header action is hidden on this screen, so choosing a photo in the grid is
        // what finishes the activity.
        getRightPanel().setVisibility(View.GONE);
        registeComponent();

    }

    @Override
    public void onRightAction() {
        onBackAction(RESULT_OK);
    }

    /** 注册组件 */
    private void registeComponent()
    {
        GridView grid = (GridView)findViewById(R.id.child_grid);
        grid.setOnItemClickListener(itemListener);
        adapter = new PhotoAdapter(this, grid, true);
        grid.setAdapter(adapter);

        // 相册目录布局
        viewCatalog = findViewById(R.id.layout_catalog);
        tvCatalog = (TextView)findViewById(R.id.tv_catalog);
        viewCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedPopup(viewCatalog);
            }
        });
        lockbg =findViewById(R.id.lockbg);

        // Loading starts only after the adapter and catalog label exist, because the handler
        // writes to both when the scan result arrives.
        loadPictrueList();


    }



    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {

            // Position 0 is handled as the camera entry, not as a photo.
            if(position == 0) {
                // requestPermission returns true only when the camera permission is already held;
                // otherwise it starts a system request, and the shot is taken later from
                // onRequestPermissionsResult.
                if(PermissionUtil.getInstance(PhotoSingleActivity.this).requestPermission(new String[]{
                        Manifest.permission.CAMERA}, PermissionUtil.PERMISSION_REQUEST_CAMERA)){
                    onTakeCamera();
                }
            } else {
                // The chosen photo is wrapped in a one-element list so the result has the same
                // "images" shape as the camera path.
                List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
                selecteds.add((PhotoBean) adapter.getItem(position));
                Intent intent = new Intent();
                intent.putExtra("images",(Serializable)selecteds);
                onBackAction(RESULT_OK, intent);
            }
        }
    };

    /**
     * Target file path of the pending camera shot; kept in a field and in the saved state because
     * the result callback needs it.
     */
    private String path;
    private void onTakeCamera() {
        FileHandler fileHandler = FileHandler.getInstance();
        // The name is the camera path followed by "SM_", the current milliseconds and ".jpg", e.g.
        // SM_123456789.jpg, so successive shots get different names.
        path = fileHandler.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";
        tempFile = null;
        // If the camera directory cannot be created, tempFile stays null and the user gets a toast
        // instead of the camera.
        if(fileHandler.createCameraPath()){
            tempFile = new File(path);
        }

        if(tempFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the image to this file; that is why the
            // result reads the file at path and not the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, RESULT_CAMERA);
        } else {
            showToast("照相机初始化失败");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app runs in front of this activity, which may be destroyed meanwhile; saving
        // path lets onActivityResult find the file after recreation.
        outState.putString("data", path);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        path = savedInstanceState.getString("data");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot or any other request code is ignored, and the activity stays open.
        if(requestCode == RESULT_CAMERA && resultCode == RESULT_OK) {
            tempFile = new File(path);
            // Registering the new file in the media store lets later album scans include it.
            insertToMediaStore(tempFile);
            List<PhotoBean> selecteds = new ArrayList<PhotoBean>();
            // Only the absolute path is set; the other PhotoBean fields are left null, zero or
            // false.
            selecteds.add(new PhotoBean(null, 0L, null, tempFile.getAbsolutePath(), false));
            Intent intent = new Intent();
            intent.putExtra("images",(Serializable)selecteds);
            onBackAction(resultCode, intent);
        }
    }

    private void insertToMediaStore(File sourceFile){
        // Initial capacity 6 matches the six columns put below.
        ContentValues newValues =  new ContentValues(6);
        String title = sourceFile.getName();
        newValues.put(MediaStore.Images.ImageColumns.TITLE, title);
        newValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sourceFile.getName());
        newValues.put(MediaStore.Images.ImageColumns.DATA, sourceFile.getPath());
        // DATE_MODIFIED is stored in seconds, hence the division of milliseconds by 1000.
        newValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        newValues.put(MediaStore.Images.ImageColumns.SIZE, sourceFile.length());
        newValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
    }


    /**
     * Runs on the main thread, receiving the folder list posted by loadPictrueList, so it can
     * update the adapter and views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAlbumBean = (List<AlbumBean>) msg.obj;
            // An existing popup was filled from the old list; dropping it forces showSelectedPopup
            // to rebuild with the new folders.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            if (mAlbumBean != null &&  mAlbumBean.size() != 0) {
                AlbumBean b = null;
                // 优先找Camera, 其次Photo
                for (int i = 0; i < mAlbumBean.size(); i++) {
                    if (mAlbumBean.get(i).folderName.equals("Camera")) {
                        b = mAlbumBean.get(i);
                        break;
                    }
                    if (mAlbumBean.get(i).folderName.equals("Photo")) {
                        b = mAlbumBean.get(i);
                    }
                }
                if (b == null) {
                    b = mAlbumBean.get(0);
                }
                adapter.setDataSource(b);
                tvCatalog.setText("当前: " + b.folderName);
            } else {
                // With no folders found, an empty "Camera" album is shown so the grid and label
                // still have a source.
                AlbumBean b = new AlbumBean("Camera", 1, new ArrayList<PhotoBean>(), "");
                adapter.setDataSource(b);
                tvCatalog.setText("当前: " + b.folderName);
            }
        }
    };

    private void loadPictrueList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained from handler, so sendToTarget delivers it to
                // handleMessage on the main thread.
                Message msg = handler.obtainMessage();
                AlbumHelper helper = AlbumHelper.newInstance(PhotoSingleActivity.this);
                // The folder scan runs here, off the main thread.
                msg.obj = helper.getFolders();
                msg.sendToTarget();
            }
        }).start();
    }

    private void showSelectedPopup(View view) {
        // The popup is built on first open (and again after the folder scan result arrives), and
        // its list is filled from mAlbumBean as it is at that moment.
        if (mPopupWindow == null) {
            View childView = inflate(R.layout.popup_photo_selected);
            // The popup is as wide as the parent and two thirds of mHeight tall; the final true
            // makes it focusable.
            mPopupWindow = new PopupWindow(childView, LayoutParams.MATCH_PARENT, mHeight * 2 / 3, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    lockbg.setVisibility(View.GONE);
                }
            });
            ListView listView = (ListView) childView.findViewById(R.id.list_catalog);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped folder replaces the grid contents and label, then the popup
                    // closes, and its dismiss listener hides lockbg.
                    AlbumBean b = (AlbumBean) parent.getItemAtPosition(position);
                    adapter.setDataSource(b);
                    tvCatalog.setText("当前: " + b.folderName);
                    mPopupWindow.dismiss();
                }
            });
            AlbumAdapter albumAdapter = new AlbumAdapter(this, listView);
            listView.setAdapter(albumAdapter);
            albumAdapter.addItems(mAlbumBean);
        }
        // Repeated taps while the popup is open do nothing.
        if (!mPopupWindow.isShowing()) {
            lockbg.setVisibility(View.VISIBLE);
            // With Gravity.BOTTOM, the y offset lifts the popup above the bottom by the height of
            // the tapped view.
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, view.getHeight());
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance(this);
        switch (requestCode){
            case PermissionUtil.PERMISSION_REQUEST_CAMERA:
                // If the user grants the camera permission, the shot requested from the grid
                // starts now; a denial shows a dialog leading to the app's settings page.
                if(PermissionUtil.getInstance(this).hasAllPermissionsGranted(grantResults)){
                    onTakeCamera();
                } else {
                    PermissionUtil.getInstance(this).showMissingPermissionDialog("使用相机");
                }
                break;
        }
    }
}
