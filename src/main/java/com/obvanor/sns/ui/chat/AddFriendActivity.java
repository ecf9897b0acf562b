/*
 * Lists three ways to add a friend: search for a user, pick from phone contacts, or scan a QR
 * code. Taps go through one shared listener that opens the search screen, opens the contact list
 * once the contacts permission is confirmed, or starts the scanner for a result. The scan result
 * comes back in onActivityResult, which opens a profile. A permission reply that arrives later is
 * handled in onRequestPermissionsResult, which either opens the contact list or shows the
 * missing-permission dialog.
 */
package com.obvanor.sns.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravobex.studio.utils.PermissionUtil;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.zbar.CaptureActivity;

/**
 * 
         * 功能描述：添加好友   主要添加方式：
         * 1.搜索账号（showme账号，手机号）
         * 2.通讯录好友
         * 3.扫一扫（二维码扫描）
 */
public class AddFriendActivity extends SNavigationActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        setContentView(R.layout.screen_add_friend);
        registerHeadComponent();
        setHeadTitle("添加好友");
        getRightPanel().setVisibility(View.GONE);
        registerComponent();
    }

    /**
     * One listener serves all three rows and picks the action by the id of the tapped view. Ids
     * that match none of the cases do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
               //搜索好友
                case R.id.add_friend_one_view :
                    startActivity(SearchUserActivity.class);
                    break;
                case R.id.add_friend_two_view :
                    //获取通讯录需要手动开启权限
                    if (PermissionUtil.getInstance(AddFriendActivity.this).requestPermission(new String[]{Manifest.permission.READ_CONTACTS}, PermissionUtil.PERMISSION_REQUEST_CONTACT)) {
                        startActivity(PhoneContactActivity.class);
                    }
                    break;
                case R.id.add_friend_three_view :
                        // The scanner is started for result with request code 200, which
                        // onActivityResult reads.
                        startActivityForResult(CaptureActivity.class, 200);
                    break;
            }
        }
    };

    private void registerComponent(){
        findViewById(R.id.add_friend_one_view).setOnClickListener(clickListener);
        findViewById(R.id.add_friend_two_view).setOnClickListener(clickListener);
        findViewById(R.id.add_friend_three_view).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a scan that ends without RESULT_OK, is ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            //扫描结果中“=”后的部分为用户ID
            String[] datas = data.getStringExtra("result").split("=");
            if (datas.length > 1) {
                Intent intent = new Intent(AddFriendActivity.this, UserInfoActivity.class);
                intent.putExtra("userId", datas[1]);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance(this);
        // Only the contacts request is handled here. Other request codes only reach the
        // superclass.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CONTACT) {
            // 判断是否所有的权限都已经授予了
            if (PermissionUtil.getInstance(this).hasAllPermissionsGranted(grantResults)) {
                startActivity(PhoneContactActivity.class);
            }else{
                PermissionUtil.getInstance(this).showMissingPermissionDialog("读取联系人");
            }
        }
    }

}
