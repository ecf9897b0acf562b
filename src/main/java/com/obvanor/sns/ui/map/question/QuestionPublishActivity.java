/*
 * Builds a screen for publishing a question with two answers to chosen users, with at most three
 * users selectable. onCreate copies the session's "userList" into CheckUserElement wrappers.
 * registerComponent then puts the question and answer fields in a list header, a checkbox in a
 * footer, and the users in the rows between them. Row clicks flip each wrapper's isCheck flag and
 * the shared counter num. onSendAction validates the text, joins the checked user ids and sends
 * the request, and onNetworkAction handles the reply.
 */
package com.obvanor.sns.ui.map.question;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.RefreshListView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.ui.adapter.QuesPubUserAdapter;

import java.util.ArrayList;

public class QuestionPublishActivity extends SNavigationActivity {

	private EditText quesEdit;
	private EditText ansYesEdit,ansNoEdit;
	private RefreshListView listView;
	private QuesPubUserAdapter adapter;
	/**
	 * Backs the adapter and is also indexed directly by row clicks, so its order must match the
	 * order of the user rows.
	 */
	private ArrayList<CheckUserElement> userArr = new ArrayList<QuestionPublishActivity.CheckUserElement>();
	private SNSApplication app;
	private String selectUid;
	/**
	 * Only raised while below 3, and only lowered when a row that shows its check mark is clicked
	 * again.
	 */
	private int num = 0;  //记录选中人数
	private CheckBox ansYesCheck,ansNoCheck,nmCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_question_publish);

		registerHeadComponent();
		setHeadTitle("发布问题");
		this.getRightPanel().setVisibility(View.GONE);

		app = (SNSApplication) getApplication();

		// Requires the session to hold an ArrayList of UserElement under "userList" before this
		// screen opens, since both the cast and the loop rely on it.
		ArrayList<UserElement> arr = (ArrayList<UserElement>) Session.getSession().get("userList");

		for(UserElement ue :arr){
			userArr.add(new CheckUserElement(ue.userId, ue.headImgPreview, ue.nickName));
		}

		registerComponent();
	}

	private void registerComponent(){

		listView = (RefreshListView) findViewById(R.id.user_listView);

		View headView = inflate(R.layout.head_question_publish);
		listView.addHeaderView(headView);

		View footView = inflate(R.layout.foot_question_listview);
		listView.addFooterView(footView);

		// The edit fields live in the header view, so they are looked up there rather than in the
		// activity layout.
		quesEdit = (EditText) headView.findViewById(R.id.question_edit);
		ansYesEdit= (EditText) headView.findViewById(R.id.answeryes_edit);
		ansNoEdit = (EditText) headView.findViewById(R.id.answerno_edit);
		nmCheck = (CheckBox) footView.findViewById(R.id.cb_nm);

		View sendView = findViewById(R.id.btn_send_text);
		sendView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSendAction();
			}
		});

		adapter = new QuesPubUserAdapter(this, this.userArr);
		adapter.setListener(this.clickListener);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard, using the question field's
				// window token to identify the window.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if(imm != null){
					imm.hideSoftInputFromWindow(quesEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				
				CheckedTextView nameTv = (CheckedTextView)view.findViewById(R.id.item_follow_name);
				if(nameTv == null){
					return;
				}
				
				CheckUserElement ue = (CheckUserElement) nameTv.getTag();
				// List positions are offset by two from userArr indexes, so list position 2 maps
				// to userArr[0]; adding or removing a header view would shift this mapping.
				int pos = i - 2;
				// The check mark's visibility in the clicked row decides whether this click
				// selects or unselects the user.
				if(view.findViewById(R.id.notify_rule_check).getVisibility() == View.GONE){
					// A fourth selection only shows a toast and leaves num and isCheck unchanged.
					if(num<3){
						num++;
						userArr.get(pos).isCheck = true;
						view.findViewById(R.id.notify_rule_check).setVisibility(View.VISIBLE);
						view.findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.color1));
					}else{
						showToast("最多选择三位用户");
					}
				}else{
					num--;
					userArr.get(pos).isCheck = false;
					view.findViewById(R.id.notify_rule_check).setVisibility(View.GONE);
					view.findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.font_color_black20f));
				}

				adapter.notifyDataSetChanged();

			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

		}
	};

	//发送
	private void onSendAction(){

		// Every field is trimmed, so input made only of spaces counts as empty in the checks
		// below.
		String question = quesEdit.getText().toString().trim();
		String ansYes = ansYesEdit.getText().toString().trim();
		String ansNo = ansNoEdit.getText().toString().trim();
		String myAns = "";
		myAns = ansYes;
		//判空
		if(StringTools.isNull(question)){
			showMsgDialog("您所编辑的问题内容不能为空");
			return;
		}

		if(StringTools.isNull(ansYes)||StringTools.isNull(ansNo)){
			showMsgDialog("您所编辑的问题答案不能为空");
			return;
		}

		// The comparison runs after trimming and is case-sensitive, so "Yes " and "Yes" count as
		// the same answer.
		if(ansYes.equals(ansNo)){
			showMsgDialog("您所编辑的问题答案不能相同");
			return;
		}

		//判断答案是否选择
		if(StringTools.isNull(myAns)){
			showMsgDialog("请选择您的答案");
			return;
		}

		//拼接uid
		selectUid = "";
		// Joins checked ids with commas in userArr order; for example, checked users u1 and u3
		// give "u1,u3".
		for(CheckUserElement cue : userArr){
			if(cue.isCheck){
				if(selectUid.equals("")){
					selectUid += cue.userId;
				}else{
					selectUid += ","+cue.userId;
				}
			}
		}
		if(StringTools.isNull(this.selectUid)){
			this.showMsgDialog("您没有对发送的人进行选择");
			return;
		}

		// Passes this activity as the callback, so the reply arrives in onNetworkAction; the
		// footer checkbox is sent as "0" when checked and "1" otherwise.
		ConnectionManager.getInstance().requestPublishPerQues(this.app.getUser_2().sessionId, 
				question, "1", ansYes, ansNo, this.app.getUser_2().userId, selectUid, nmCheck.isChecked()?"0":"1", this);

	}

	@Override
	protected void onNetworkAction(int type, Response response) {
		// Only reply type 4140 is handled. Status code 0 shows a toast and leaves the screen, and
		// any other code shows the server's message.
		if(type == 4140){
			ResultStatusResponse rsr = (ResultStatusResponse)response;
			if(rsr.getStatusCode() == 0){
				this.showToast("问题提交成功");
				this.onBackAction();
			}else{
				this.showToast(rsr.getMsg());
			}
		}
	}

	/**
	 * Row model that pairs a user's id, image and nickname with the isCheck flag read by
	 * onSendAction. As an inner class, each instance keeps a reference to the activity.
	 */
	public class CheckUserElement {

		public String userId;
		public String headImg;
		public String nickName;
		public boolean isCheck = false;

		public CheckUserElement(String userId,String headImg,String nickName){
			this.userId = userId;
			this.headImg = headImg;
			this.nickName = nickName;
		}
	}

}
