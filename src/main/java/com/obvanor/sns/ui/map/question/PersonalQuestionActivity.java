/*
 * Lists personal questions fetched from the server and lets the user answer each with yes or no.
 * The list is requested on creation. The adapter holds the same dataArr list, so filling dataArr
 * and notifying the adapter updates the view. Each answer button carries its question as its view
 * tag, and the answer reply only shows a message.
 */
package com.obvanor.sns.ui.map.question;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.PerQuestionElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.adapter.PersQuesAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 私人问题
 *
 */
public class PersonalQuestionActivity extends SNavigationActivity {
    private RefreshListView listView;
    /**
     * The adapter receives this list when the activity is created; the 4140 reply below fills it.
     */
    private ArrayList<PerQuestionElement> dataArr;
    private PersQuesAdapter qAdapter;
    private SNSApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_personal_question);
        registerHeadComponent();
        setHeadTitle("私人问题");
        getRightPanel().setVisibility(View.GONE);
        app = (SNSApplication) getApplication();

        registerComponent();
        getQuestion();
    }

    private void registerComponent() {
        listView = (RefreshListView) findViewById(R.id.per_listView);
        dataArr = new ArrayList<PerQuestionElement>();
        qAdapter = new PersQuesAdapter(this, dataArr);
        qAdapter.setListener(clickListener);
        listView.setAdapter(qAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is read and cast before the id check, so any view given this listener must
            // carry a PerQuestionElement tag or none.
            PerQuestionElement tag = (PerQuestionElement) v.getTag();
            switch (v.getId()) {
                case R.id.ques_ansyes:
                case R.id.ques_ansno:
                    // The yes answer sends "1" and the no answer "0", as the home's answer buttons do.
                    ConnectionManager.getInstance().requestPriAnswerAndGet(app.getUser_2().sessionId, tag.createUserId,
                            tag.createUserNickName, tag.persQuestId, v.getId() == R.id.ques_ansyes ? "1" : "0",
                            PersonalQuestionActivity.this);
                    break;
                default:
                    return;
            }

        }
    };

    private void getQuestion() {
        // Asks for the question list with the session and the signed-in user's id.
        ConnectionManager.getInstance().requestGetPersonalQues(app.getUser_2().sessionId, app.getUser_2().userId, this);
    }

    /**
     * Sends the same request as getQuestion, which reloads the whole list.
     */
    private void answerQuestion() {
        ConnectionManager.getInstance().requestGetPersonalQues(app.getUser_2().sessionId, app.getUser_2().userId, this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Reply 4140: a success fills the list from the reply's data, and a failure also shows the
        // message as a toast. Reply 6079 (an answer) shows its message.
        if (cmd == 6079) {
            showToast(response.getMsg());
        } else if (cmd == 4140) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                Log.e("infoget", resp.content);
                try {
                    // Items are parsed into a separate list before dataArr is cleared. A malformed
                    // reply therefore leaves the shown list as it was, and the error is only
                    // printed.
                    JSONArray arr = new JSONObject(resp.content).getJSONArray("data");
                    ArrayList<PerQuestionElement> parsed = new ArrayList<PerQuestionElement>();
                    for (int i = 0; i < arr.length(); i++) {
                        PerQuestionElement el = new PerQuestionElement();
                        el.parseJson(arr.getJSONObject(i));
                        parsed.add(el);
                    }
                    dataArr.clear();
                    dataArr.addAll(parsed);
                    qAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("infoee", resp.content);
                showToast(resp.getMsg());
            }
        }
    }
}
