/*
 * Runs a three-question personality test. On start it asks the server when the user last took the
 * test, and the reply either loads the questions or shows a waiting panel with the days left. Each
 * question shows a page of options as tags, and the user may pick up to three per question. The
 * picks are kept in checkTags at the index of the current question, and more options can be paged
 * in. After the last question a finish panel lists the picks, from which the user either uploads
 * them or starts again. Server replies are handled in onNetworkAction by command number.
 */
package com.obvanor.sns.ui.map.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.client.PopupDialog;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.utils.Session;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.NatureOptionsElement;
import com.obvanor.sns.elements.NatureQuestionElement;
import com.obvanor.sns.elements.TaskElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.LogsTimesResponse;
import com.obvanor.sns.response.NatrueQuestionResponse;
import com.obvanor.sns.response.NatureOptionsResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.view.widget.TagListView;
import com.obvanor.sns.ui.view.widget.TagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 性格测试
 *
 */
public class NatureActivity extends SNavigationActivity {
    private ImageView titleImage;
    private TagListView mTagListView;
    private TagListView taglistWait;
    private TagListView tagListFinish1;
    private TagListView tagListFinish2;
    private TagListView tagListFinish3;
    private TextView waitTime;
    private TextView desctext;
    private TextView quesText;
    private TextView waitText;
    private TextView nextAns;
    private TextView nextStep;
    private View finishPop;
    private View waitPop;
    private View contentView;
    /**
     * Tag clicks are posted through this handler, so the selection update runs as a later message
     * on the thread that created the activity.
     */
    private Handler handler = new Handler();
    /**
     * Holds one inner list of picked options per answered question, indexed like mQuesNum. An
     * inner list is only added when the first option of the current question is checked, and
     * next_step will not advance without one, so while question n is shown the list has n entries
     * until a pick adds its own.
     */
    private List<List<NatureOptionsElement>> checkTags = new ArrayList<>();
    private SNSApplication app;
    private List<NatureQuestionElement> quesList = new ArrayList<NatureQuestionElement>();
    /**
     * The question now on screen; its testId is sent when the next page of options is requested.
     */
    private NatureQuestionElement mQues = new NatureQuestionElement();
    /**
     * When true, initView unchecks the question's preloaded options before showing them, so marks
     * left from an earlier round do not reappear; paging sets it back to false.
     */
    private boolean isClean = false;
    /**
     * The 1-based page of options for the current question. A value of 0 marks that the last page
     * was reached, so the next increment wraps back to page 1.
     */
    private int optionPage = 1;
    private int optionPageSize = 10;
    /**
     * The number of questions asked for. src, str and title each hold three entries, read by
     * mQuesNum.
     */
    private int quesNum = 3;
    /**
     * Index of the question on screen, used in quesList, checkTags and the three display arrays
     * alike.
     */
    private int mQuesNum = 0;
    private int[] src = {R.mipmap.nature_title1, R.mipmap.nature_title2, R.mipmap.nature_title3};
    private String[] str = {"随手填填，7see是会思考的，她正在等着帮你物色朋友哦", "差不多了，小7已初步了解你，慢慢的小7会带适合的人过来", "快了快了，小7已经找到那些人和你类似的了"};
    private String[] title = {"你是个什么样子的人？", "你喜欢什么样的人？", "你的兴趣是什么？"};
    /**
     * Replaced in onCreate by the session's "task" value, which may be null; onUpLoad checks for
     * null before adding taskOrder.
     */
    private TaskElement taskElement = new TaskElement();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_natrue_test);
        registerHeadComponent();
        setHeadTitle("秘密通道");
        getRightLabel().setText("放弃答题");
        app = (SNSApplication) getApplication();
        taskElement = (TaskElement) Session.getSession().get("task");
        // The log-times reply, handled as 3101 below, decides whether the test may be taken now.
        ConnectionManager.getInstance().requestGetUserLogsTimes(app.getUser_2().sessionId, this);
        registerComponent();

    }

    private void registerComponent() {
        finishPop = findViewById(R.id.screen_finish);
        tagListFinish1 = (TagListView) findViewById(R.id.tag_listView_finish_1);
        tagListFinish2 = (TagListView) findViewById(R.id.tag_listView_finish_2);
        tagListFinish3 = (TagListView) findViewById(R.id.tag_listView_finish_3);
        finishPop.setVisibility(View.GONE);
        findViewById(R.id.finish_text).setOnClickListener(clickListener);
        findViewById(R.id.once_more).setOnClickListener(clickListener);
        waitPop = findViewById(R.id.screen_wait);
        waitTime = (TextView) findViewById(R.id.time);
        waitPop.setVisibility(View.GONE);
        waitText = (TextView) findViewById(R.id.content_text_wait);
        contentView = findViewById(R.id.question_layout);
        quesText = (TextView) findViewById(R.id.question_text);
        desctext = (TextView) findViewById(R.id.desc_text);
        nextAns = (TextView) findViewById(R.id.next_ans_text);
        nextStep = (TextView) findViewById(R.id.next_step_text);
        titleImage = (ImageView) findViewById(R.id.title_image);
        mTagListView = (TagListView) findViewById(R.id.tag_listView);
        setUpTagListener();
        nextAns.setOnClickListener(clickListener);
        nextStep.setOnClickListener(clickListener);
    }

    /**
     * Restarts from the finish panel with the questions already loaded. It clears every pick and
     * returns to the first question. It also sets isClean so that initView unchecks options still
     * marked from the last round.
     */
    private void reAction() {
        finishPop.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        getRightPanel().setVisibility(View.VISIBLE);
        checkTags.clear();
        optionPage = 1;
        mQuesNum = 0;
        isClean = true;
        initView(quesList.get(mQuesNum));
    }

    /**
     * Sends the picks as a JSON array with one object per answered question. Each object holds its
     * testId, taken from quesList at the same index, the descriptions of its chosen options, and
     * taskOrder when a task was in the session. The reply arrives as 3104. An exception while
     * building the body is only printed, so nothing is sent and the user sees no message.
     */
    private void onUpLoad() {
        try {
            RequestTask task = new RequestTask();
            task.setSessionId(app.getUser_2().sessionId);
            task.setUrl(ConnectionManager.SERVER_HOST + "/testUserLogs/saveUserLogs.do");
            JSONArray request = new JSONArray();
            for (int i = 0; i < checkTags.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("testId", quesList.get(i).testId);
                JSONArray arr = new JSONArray();
                for (NatureOptionsElement op : checkTags.get(i)) {
                    arr.put(op.testOptionDesc);
                }
                obj.put("testOptionDescs", arr);
                if(taskElement != null){
                    obj.put("taskOrder",taskElement.taskOrder);
                }
                request.put(obj);
            }
            task.addParams("body", request.toString());
            task.setTransport(12);
            ConnectionManager.getInstance().sendRequest(task, 3104, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setUpTagListener() {
        mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {

            @Override
            public void onTagClick(final TagView tagView, final NatureOptionsElement tag) {
                // 处理tag的点击事件
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecking removes the stored pick by matching testOptionId rather than
                        // identity, because an option loaded again from another page is a new
                        // object with the same id. The loop breaks right after the removal, so
                        // only the first match goes and the list is not iterated after being
                        // changed.
                        if (tag.isChecked()) {
                            List<NatureOptionsElement> li = checkTags.get(mQuesNum);
                            for (NatureOptionsElement e : li) {
                                if (e.testOptionId.equals(tag.testOptionId)) {
                                    li.remove(e);
                                    break;
                                }
                            }
                            tagView.setBackgroundResource(R.color.nature_tag_bag);
                            tag.setChecked(false);
                            tag.setBackgroundResId(R.color.nature_tag_bag);
                        } else {
                            // The first check on a question appends its list. This relies on
                            // checkTags holding exactly mQuesNum lists at that point.
                            if (checkTags.isEmpty() || checkTags.size() <= mQuesNum) {
                                checkTags.add(new ArrayList<NatureOptionsElement>());
                            }
                            // Picks are capped at three per question; a fourth tap shows a toast
                            // and leaves the option unchecked.
                            if (checkTags.get(mQuesNum).size() >= 3) {
                                showToast("最多选三项哦");
                            } else {
                                tag.setChecked(true);
                                tag.setBackgroundResId(R.color.nature_tag_check3);
                                tagView.setBackgroundResource(R.color.nature_tag_check3);
                                checkTags.get(mQuesNum).add(tag);
                            }
                        }
                    }
                });
            }

        });

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next_ans_text:
                    isClean = false;
                    // More options are not fetched once three are picked, since none of them could
                    // be chosen. Otherwise the next page is requested, and its reply arrives as
                    // 3103.
                    if (!(checkTags.isEmpty() || checkTags.size() <= mQuesNum) && checkTags.get(mQuesNum).size() >= 3) {
                        showToast("已经选够三个啦");
                    } else {
                        optionPage = optionPage + 1;
                        ConnectionManager.getInstance().requestGetTestOptions(app.getUser_2().sessionId, optionPageSize, optionPage, app.getUser_2().userSex, mQues.testId, NatureActivity.this);
                    }
                    break;
                case R.id.next_step_text:
                    isClean = true;
                    // At least one pick is needed before moving on.
                    if (checkTags.isEmpty() || checkTags.size() <= mQuesNum || (checkTags.get(mQuesNum).size() == 0)) {
                        showToast("请至少选择一个答案");
                    } else {
                        mQuesNum = mQuesNum + 1;
                        if (mQuesNum < quesList.size()) {
                            initView(quesList.get(mQuesNum));
                        } else {
                            // Past the last question the form is hidden and the finish panel shows
                            // each question's picks in its own tag list. The picks are copied as
                            // new elements with the checked colour, so the stored picks are left
                            // unchanged.
                            finishPop.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                            getRightPanel().setVisibility(View.GONE);
                            tagListFinish1.removeAllViews();
                            tagListFinish2.removeAllViews();
                            tagListFinish3.removeAllViews();
                            TagListView[] tagl = {tagListFinish1, tagListFinish2, tagListFinish3};
                            for (int i = 0; i < checkTags.size(); i++) {
                                for (NatureOptionsElement op : checkTags.get(i)) {
                                    tagl[i].addTag(new NatureOptionsElement(R.color.nature_tag_check3, op.testOptionDesc));
                                }
                            }
                        }
                    }
                    break;
                case R.id.finish_text:
                    onUpLoad();
                    break;
                case R.id.once_more:
                    reAction();
                    break;
            }

        }
    };


    @Override
    protected void onRightAction() {
        // Asks the user to confirm leaving the test. The positive button only closes the dialog,
        // and the negative one leaves through onBackAction.
        final PopupDialog dialog = new PopupDialog(NatureActivity.this);
        dialog.setGravity(Gravity.CENTER);
        dialog.setPositiveButton("再想想", new PopupDialog.DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.close();
            }

        });
        dialog.setNegativeButton("确定", new PopupDialog.DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                onBackAction();
            }

        });
        dialog.setMessage("放弃参加性格测试会导致你匹配不到适合的好友哦");

        if (!dialog.isShowing()) {
            dialog.show(getWindow().getDecorView(), -1, -1);
        }
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 3101) {
            LogsTimesResponse resp = (LogsTimesResponse) response;
            if (resp.getStatusCode() == 0) {
                // flag arrives as a string compared to "true". Any other value, including another
                // letter case, shows the waiting panel instead.
                if (resp.flag.equals("true")) {//true,未过改变时间间隔可以答题
                    ConnectionManager.getInstance().requestGetCharacterTest(app.getUser_2().sessionId, quesNum, optionPageSize, optionPage, app.getUser_2().userSex, NatureActivity.this);
                } else {
                    getRightPanel().setVisibility(View.GONE);
                    waitPop.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    // Shows the first two entries of result joined by an ideographic comma, so the
                    // reply must hold at least two.
                    waitText.setText(resp.result.get(0) + "、" + resp.result.get(1));
                    long day = 0;
                    // time is read as milliseconds and counted in started days by dividing and
                    // adding one. For example, 90,000,000 ms gives 1 + 1 = 2 days, and 0 gives 1.
                    day = Long.valueOf(resp.time) / (1000 * 60 * 60 * 24) + 1;
                    waitTime.setText("距离重新测试还剩" + day + "天");
                    // The "task" broadcast is sent here and also after a successful upload.
                    Intent intent = new Intent();
                    intent.setAction("task");
                    sendBroadcast(intent);
                }
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 3102) {
            NatrueQuestionResponse resp = (NatrueQuestionResponse) response;
            if (resp.getStatusCode() == 0) {
                // Questions are appended rather than replaced, and the one at mQuesNum is shown
                // with the options it carries.
                quesList.addAll(resp.mArr);
                initView(quesList.get(mQuesNum));
            } else {
                showToast(resp.getMsg());
            }
        } else if (cmd == 3103) {
            NatureOptionsResponse resp = (NatureOptionsResponse) response;
            if (resp.getStatusCode() == 0) {
                // A short page means the options are used up, so setting optionPage to 0 makes the
                // next tap request page 1 again. For example, page 3 returns 7 of 10, optionPage
                // becomes 0, and next_ans raises it to 1.
                if (resp.mArr.size() < optionPageSize) {
                    optionPage = 0;
                }
                // Options already picked for this question are marked checked by matching
                // testOptionId. Paging back to them keeps their picked look, and a tap then
                // unchecks them.
                if (!(checkTags.isEmpty() || checkTags.size() <= mQuesNum)) {
                    for (int i = 0; i < resp.mArr.size(); i++) {
                        List<NatureOptionsElement> li = checkTags.get(mQuesNum);
                        for (int j = 0; j < li.size(); j++) {
                            if (li.get(j).testOptionId.equals(resp.mArr.get(i).testOptionId)) {
                                resp.mArr.get(i).setChecked(true);
                                resp.mArr.get(i).setBackgroundResId(R.color.nature_tag_check3);
                            }
                        }
                    }
                }
                mTagListView.setTags(resp.mArr);
            } else {
                // A failure whose message contains "数据" on a later page restarts paging at page 1
                // instead of showing a toast.
                if (resp.getMsg().contains("数据") && optionPage != 1) {
                    optionPage = 1;
                    ConnectionManager.getInstance().requestGetTestOptions(app.getUser_2().sessionId, optionPageSize, optionPage, app.getUser_2().userSex, mQues.testId, NatureActivity.this);
                } else {
                    showToast(resp.getMsg());
                }
            }
        } else if (cmd == 3104) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                Intent intent = new Intent();
                intent.setAction("task");
                sendBroadcast(intent);
                onBackAction();
            } else {
                showToast(resp.getMsg());

            }
        }
    }

    /**
     * Shows a question. The image, description and title come from the arrays at mQuesNum, not
     * from nques, and paging restarts at 1. The first options shown are the ones carried in the
     * question itself.
     */
    private void initView(NatureQuestionElement nques) {
        titleImage.setImageResource(src[mQuesNum]);
        desctext.setText(str[mQuesNum]);
        quesText.setText(title[mQuesNum]);
        optionPage = 1;
        mQues = nques;
        if (isClean) {
            for (int i = 0; i < nques.list.size(); i++) {
                nques.list.get(i).setChecked(false);
                nques.list.get(i).setBackgroundResId(R.color.nature_tag_bag);
            }
        }
        mTagListView.setTags(nques.list);
    }
}
