/*
 * Shows a form for writing a bubble and sends it to the server. On submit, empty text only shows a
 * toast; otherwise requestAddBubble goes out with the session id and user id from the
 * application's getUser_2. The reply with command 5000 either closes the screen with 200 and a
 * top-to-bottom transition on status 0, or shows the server's message.
 */
package com.obvanor.sns.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;

public class EditBubbleActivity extends SNavigationActivity {
    
    private SNSApplication app;
    private EditText etContent;
    private ImageView[] chooseType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SNSApplication) getApplication();
        setContentView(R.layout.screen_bubble_edit);
        registerHeadComponent();
        setHeadTitle("编辑泡泡");
        
        registerComponent();
    }
    
    @Override
    public void onBackAction() {
        super.onBackAction();
        overridePendingTransition(R.anim.top_to_bottom_in, R.anim.top_to_bottom_out);
    }
    
    /**
     * Sends the hardware back key through onBackAction, so it gets the same exit transition.
     */
    @Override
    public void onBackPressed() {
        onBackAction();
    }
    
    private void registerComponent() {
        etContent = (EditText) findViewById(R.id.et_content);
        
        View contactLayout = findViewById(R.id.layout_contact);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            }
        });
        
        final ImageView imgOff = (ImageView) findViewById(R.id.img_switch);
        // The tag holds the off state as a Boolean, starting false; each tap flips it and shows
        // toggle_off when it turns true.
        imgOff.setTag(false);
        imgOff.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                boolean off = !((Boolean) view.getTag());
                imgOff.setImageResource(off ? R.mipmap.toggle_off : R.mipmap.toggle_on);
                imgOff.setTag(off);
            }
        });
        
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                onSubmitAction();
            }
        });
        
        chooseType = new ImageView[2];
        chooseType[0] = (ImageView) findViewById(R.id.edit_love);
        chooseType[0].setOnClickListener(listener);
        chooseType[1] = (ImageView) findViewById(R.id.edit_question);
        chooseType[1].setOnClickListener(listener);
    }
    
    private View.OnClickListener listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.edit_love:
                    break;
                case R.id.edit_question:
                    break;
            }
        }
    };
    
    private void changeChooseStyle(int index) {
        for(int i = 0; i < 2; i++) {
            chooseType[i].setBackgroundResource(R.mipmap.icon_love);
        }
        chooseType[index].setBackgroundResource(R.mipmap.icon_question);
    }
    
    private void onSubmitAction() {
        String content = etContent.getText().toString();
        // Empty input only shows a toast, and no request is sent.
        if (StringTools.isNull(content)) {
            showToast("亲,搞点内容了");
        } else {
            // The session and user ids are read from the application at the moment of submit.
            ConnectionManager.getInstance().requestAddBubble(
                    app.getUser_2().sessionId,
                    app.getUser_2().userId,
                    content,
                    "1111",
                    true,
                    this);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // This override handles only command 5000 and does not pass other commands on to the base
        // class.
        if (cmd == 5000) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                showToast("发送成功");
                // Passes 200 to onBackAction, then applies the same top-to-bottom transition used
                // for back.
                onBackAction(200);
                overridePendingTransition(R.anim.top_to_bottom_in, R.anim.top_to_bottom_out);
            } else {
                showToast(resp.getMsg());
            }
        }
    }
}
