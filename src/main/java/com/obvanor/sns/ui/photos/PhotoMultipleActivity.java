/*
 * Lets the user pick several photos from device albums, or take one new photo, and hands them back
 * to the caller as an "images" extra. A background thread loads the albums and a main-thread
 * handler shows one of them in the grid. Each PhotoBean's isChecked flag holds the selection, so
 * choices survive switching albums in the popup catalog. The selection is read back by scanning
 * every album. A camera shot skips the grid: its file is added to the media store and returned
 * alone at once.
 */
package com.obvanor.sns.ui.photos;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravobex.studio.client.NavigationActivity;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.photos.AlbumBean;
import com.bravobex.studio.photos.AlbumHelper;
import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.AlbumAdapter;
import com.bravobex.studio.ui.photos.PhotoAdapter;
import com.obvanor.sns.client.R;
import com.obvanor.sns.utils.PermissionUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义多选图库Activity
 */
public class PhotoMultipleActivity extends NavigationActivity {

    /**
     * Request code for the camera capture; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    private static final int RESULT_CAMERA = 1;
    /**
     * Limit on checked photos across all albums; the "MAXSIZE" extra in onCreate replaces the
     * default of 9.
     */
    private int maxSize = 9;
    private PhotoAdapter adapter;
    private TextView tvCatalog;
    private View viewCatalog;
    private PopupWindow mPopupWindow;
    /**
     * Set by the handler once loading ends and null until then, which is why the counting methods
     * and the popup check for null first.
     */
    private List<AlbumBean> mAlbumBean;
    private View lockbg;
    private File tempFile;
    /**
     * The capture target path is kept as a String so onSaveInstanceState can carry it across
     * recreation of the activity.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_image_grid);
        maxSize = getIntent().getIntExtra("MAXSIZE", 9);
        registerHeadComponent();
        setHeadTitle("选择图片");
        getRightLabel().setText("完成");
        registeComponent();
    }


    @Override
    protected void onBackAction() {
        // The back key, the back action and the "完成" label all end in the one-argument overload
        // with RESULT_OK, so every exit returns the current selection.
        onBackAction(RESULT_OK);
    }

    @Override
    protected void onBackAction(int resultCode) {
        Intent intent = new Intent();
        // getSelectedItem builds an ArrayList, which is Serializable; it is empty when nothing is
        // checked or the albums have not loaded.
        intent.putExtra("images", (Serializable) getSelectedItem());
        super.onBackAction(resultCode, intent);
    }

    @Override
    protected void onRightAction() {
        onBackAction(RESULT_OK);
    }

    private void registeComponent() {
        GridView grid = (GridView) findViewById(R.id.child_grid);

        grid.setOnItemClickListener(itemListener);
        adapter = new PhotoAdapter(this, grid, false);
        adapter.setOnCheckedChangeListener(checkedChangeListener);
        grid.setAdapter(adapter);

        viewCatalog = findViewById(R.id.layout_catalog);
        tvCatalog = (TextView) findViewById(R.id.tv_catalog);
        // 选中菜单
        viewCatalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSelectedPopup(viewCatalog);
            }
        });
        lockbg = findViewById(R.id.lockbg);

        // Loading starts only after the adapter and tvCatalog exist, because the handler writes to
        // both.
        loadPictrueList();
    }

    private void onTakeCamera() {
        FileHandler fileHandler = FileHandler.getInstance();
        // The name carries the current millisecond, for example "SM_" followed by a millisecond
        // count and ".jpg", so each capture gets its own file.
        path = fileHandler.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";

        // tempFile is only set to a file here, when the camera directory can be created.
        tempFile = null;
        if(fileHandler.createCameraPath()){
            tempFile = new File(path);
        }

        if (tempFile != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the image to this file, so onActivityResult
            // reads the file through path and not through the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, RESULT_CAMERA);
        } else {
            showToast("照相机初始化失败");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity can be destroyed while the camera app is in front; without this, path would
        // be null when the result comes back.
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
        if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK) {

            // Rebuilt from path because a recreated activity has lost the earlier tempFile object.
            tempFile = new File(path);
            insertToMediaStore(tempFile); //将拍摄的图片保存入相册

            List<PhotoBean> selecteds = new ArrayList<>();
            // Only the path is filled in, and the result holds just this shot; photos checked in
            // the grid are not added.
            selecteds.add(new PhotoBean(null, 0L, null, tempFile.getAbsolutePath(), false));

            Intent intent = new Intent();
            intent.putExtra("images", (Serializable) selecteds);
            onBackAction(resultCode, intent);
        }
    }

    private void insertToMediaStore(File sourceFile) {

        ContentValues newValues = new ContentValues(6);
        String title = sourceFile.getName();
        newValues.put(MediaStore.Images.Media.TITLE, title);
        newValues.put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.getName());
        newValues.put(MediaStore.Images.Media.DATA, sourceFile.getPath());
        // DATE_MODIFIED is stored in seconds, hence the division of the millisecond clock by 1000.
        newValues.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        newValues.put(MediaStore.Images.Media.SIZE, sourceFile.length());
        newValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // Registers the new file with the media store so it shows up in the device gallery albums.
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);
    }

    private void loadPictrueList() {
        // Scanning folders runs off the main thread; the result travels to the main thread as
        // msg.obj through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = AlbumHelper.newInstance(PhotoMultipleActivity.this).getFolders();
                msg.sendToTarget();
            }
        }).start();

    }

    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs where the adapter and views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mAlbumBean = (List<AlbumBean>) msg.obj;
            // With no albums the grid stays empty and the catalog label keeps its layout text.
            if (mAlbumBean == null || mAlbumBean.size() == 0) {
                return;
            }
            AlbumBean b = null;
            // A "Camera" folder ends the search at once. A "Photo" folder is kept but the loop
            // goes on, so a later Camera still wins. For example [Photo, Screenshots, Camera]
            // gives Camera, [Screenshots, Photo] gives Photo, and [A, B] falls back to A.
            for (int i = 0; i < mAlbumBean.size(); i++) {
                if (mAlbumBean.get(i).folderName.equals("Camera")) {
                    b = mAlbumBean.get(i);
                    break;
                } else if (mAlbumBean.get(i).folderName.equals("Photo")) {
                    b = mAlbumBean.get(i);
                }
            }

            if(b == null)
                b = mAlbumBean.get(0);
            adapter.setDataSource(b);
            tvCatalog.setText("当前: " + b.folderName);
        }

    };

    /**
     * 图片选择监听事件
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 is the camera cell; every other position is a photo.
            if (position == 0) {

                // When requestPermission returns true the camera opens here; otherwise
                // onRequestPermissionsResult opens it once the grant arrives.
                if (PermissionUtil.getInstance(PhotoMultipleActivity.this).requestPermission(new String[]{Manifest.permission.CAMERA}, PermissionUtil.PERMISSION_REQUEST_CAMERA)) {
                    onTakeCamera();
                }

            } else {
                CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.child_checkbox);
                // Toggling the checkbox fires checkedChangeListener, which updates the bean and
                // the count label.
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
            }
        }
    };

    /**
     * 选择结果监听事件
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            PhotoBean bean = (PhotoBean) buttonView.getTag();
            // The count is taken before this bean's flag is set, so it leaves out the tapped cell.
            // With maxSize 9 and 9 already checked, a tenth is refused. setChecked(false) then
            // fires this listener again with isChecked false, which clears the flag.
            if (isChecked && getSelectedCount() >= maxSize) {
                showToast("您最多只能选择" + maxSize + "张照片");
                buttonView.setChecked(false);
            } else {
                bean.isChecked = isChecked;
            }

            // For example 3 checked of 9 shows "完成(3/9)".
            getRightLabel().setText("完成(" + getSelectedCount() + "/" + maxSize + ")");
        }
    };

    /**
     * 获取已经选择的条目数量
     */
    private int getSelectedCount() {
        int count = 0;
        if (mAlbumBean == null) {
            return count;
        }
        // All albums are counted, so checks made in another album also count toward maxSize.
        for (AlbumBean aBean : mAlbumBean) {
            for (PhotoBean bean : aBean.sets) {
                if (bean.isChecked) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取已经被选择的 Item
     */
    private List<PhotoBean> getSelectedItem() {
        List<PhotoBean> beans = new ArrayList<PhotoBean>();
        if (mAlbumBean == null) {
            return beans;
        }
        // The result follows album order and then photo order, not the order in which photos were
        // tapped.
        for (AlbumBean aBean : mAlbumBean) {
            for (PhotoBean bean : aBean.sets) {
                if (bean.isChecked)
                    beans.add(bean);
            }
        }
        return beans;
    }

    private void showSelectedPopup(View parentView) {
        if (mAlbumBean == null || mAlbumBean.isEmpty()) {
            return;
        }
        // The popup and its album list are built once, on the first call; later calls reuse them.
        if (mPopupWindow == null) {
            View view = inflate(R.layout.popup_photo_selected);
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    mHeight * 2 / 3, true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every way the popup closes hides the grey overlay again.
                    lockbg.setVisibility(View.GONE);
                }
            });

            ListView listView = (ListView) view.findViewById(R.id.list_catalog);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing an album only swaps the grid's data; checks stay on the beans, so
                    // they persist.
                    AlbumBean b = (AlbumBean) adapterView.getItemAtPosition(i);
                    adapter.setDataSource(b);
                    tvCatalog.setText("当前: " + b.folderName);
                    mPopupWindow.dismiss();
                }
            });

            AlbumAdapter albumAdapter = new AlbumAdapter(this, listView);
            listView.setAdapter(albumAdapter);

            albumAdapter.addItems(mAlbumBean);
        }

        // Skips showing the overlay and popup again if the popup is already open.
        if (!mPopupWindow.isShowing()) {
            //popup显示时，背景页面设置变灰，不可点击
            lockbg.setVisibility(View.VISIBLE);
            mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.RIGHT,
                    0, parentView.getHeight());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed and returns the selection, as the done button does;
                // returning true stops the default handling.
                onBackAction();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtil permissionUtil = PermissionUtil.getInstance(this);
        // Results for any other request code are ignored.
        if(requestCode == PermissionUtil.PERMISSION_REQUEST_CAMERA) {
            if (permissionUtil.hasAllPermissionsGranted(grantResults)) {
                onTakeCamera();
            } else {
                permissionUtil.showMissingPermissionDialog("使用相机");
            }
        }
    }
}
