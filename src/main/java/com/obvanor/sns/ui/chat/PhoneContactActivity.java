/*
 * Lists the phone's contacts so the user can text them an invitation. A background thread reads
 * every phone-number row from the contacts provider into applyArr. It then posts a message to
 * mHandler, which runs on the thread that built the activity and hands the finished list to the
 * adapter. Tapping a row opens the SMS composer, addressed to that row's number, with the
 * invitation text and download link as the body. FriendApplyElement fields are reused: mApplyMsg
 * holds the number, mApplyUserNickName the name, mApplyId the contact id and mApplyUserImg the
 * photo id.
 */
package com.obvanor.sns.ui.chat;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendApplyElement;
import com.obvanor.sns.ui.adapter.FriendApplyAdapter;

import java.util.ArrayList;

/**
 * 添加手机联系人界面
 */
public class PhoneContactActivity extends SNavigationActivity {

    /**
     * The column order here fixes the index constants below; changing one without the other reads
     * the wrong column.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};

    private static final String SMSURL = "http://www.download.example";

    private static final String SMSContent = "Hi，我在7see的世界等你，欢迎加入，下载地址：";

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    private static final int PHONES_NUMBER_INDEX = 1;

    private static final int PHONES_PHOTO_ID_INDEX = 2;

    private static final int PHONES_CONTACT_ID_INDEX = 3;

    private FriendApplyAdapter applyAdapter;
    private ArrayList<FriendApplyElement> applyArr = new ArrayList<FriendApplyElement>();

    /**
     * The message code is not checked; any message publishes applyArr as it stands.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            applyAdapter.setDataSource(applyArr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundDrawable(R.color.color9);
        setContentView(R.layout.screen_phone_contact);

        registerHeadComponent();
        setHeadTitle("添加手机联系人");

        getLeftPanel().setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.GONE);
        registerComponent();

    }

    private void registerComponent() {
        ListView list = (ListView) findViewById(R.id.phone_contact_list);

        // Created before the loader thread starts, because the handler's callback uses it.
        applyAdapter = new FriendApplyAdapter(this, null);
        list.setAdapter(applyAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no header offset here: position indexes applyArr directly.
                FriendApplyElement el = applyArr.get(position);
                Uri smsToUri = Uri.parse("smsto:" + el.mApplyMsg);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", SMSContent + SMSURL);
                startActivity(mIntent);
            }
        });

        // The query runs off the main thread, and the list stays empty until the handler fires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //得到手机通讯录联系人信息
                getPhoneContacts();
            }
        }).start();
    }

    private void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                FriendApplyElement contacts = new FriendApplyElement();
                //得到手机号码
                contacts.mApplyMsg = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(contacts.mApplyMsg))
                    continue;

                //得到联系人名称
                contacts.mApplyUserNickName  = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //得到联系人ID
                contacts.mApplyId = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX) + "";

                //得到联系人头像ID
                contacts.mApplyUserImg = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX) + "";

                applyArr.add(contacts);
            }
            phoneCursor.close();
            // Sent only when the query returned a cursor; with a null cursor the list is never
            // filled.
            mHandler.sendEmptyMessage(1);
        }
    }

}
