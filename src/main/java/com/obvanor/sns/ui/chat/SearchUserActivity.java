/*
 * Lets the user type a query, run a user search and open a profile from the results. The text
 * watcher keeps the screen in step with the box: an empty box shows the hint and hides the search
 * action, a non-empty box shows the action, and every edit hides the previous results. Tapping the
 * action sends requestSearchUser with the current text. onNetworkAction handles the 4090 reply by
 * showing the results or a no-data hint. It also replaces userArr so that list taps index the same
 * data the adapter shows.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.ClearEditText;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.UserElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.SearchUserResponse;
import com.obvanor.sns.ui.adapter.SearchUserAdapter;

import java.util.ArrayList;

public class SearchUserActivity extends SNavigationActivity {
	private SNSApplication app;
	private TextView hintTxt;
	private LinearLayout resultLayout;
	private LinearLayout actionLayout;
	private TextView keyTxt;
	private ClearEditText searchEdt;
	private SearchUserAdapter adapter;
	private ArrayList<UserElement> userArr = new ArrayList<UserElement>();
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SNSApplication) getApplication();
		setBackgroundDrawable(R.color.color9);
		// Opens the keyboard together with the screen so typing can start at once.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.screen_search_user);
		registerHeadComponent();
		setHeadTitle("搜索用户");
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		hintTxt = (TextView) findViewById(R.id.search_hint);
		resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
		actionLayout = (LinearLayout) findViewById(R.id.search_action);
		actionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputPanel(searchEdt);
				searchKey = searchEdt.getText().toString();
				ConnectionManager.getInstance().requestSearchUser(
						app.getUser_2().sessionId, searchKey, true,
						SearchUserActivity.this);
			}
		});
		keyTxt = (TextView) findViewById(R.id.search_key);
		searchEdt = (ClearEditText) findViewById(R.id.search_edit);
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// keyTxt mirrors the box on every change, so it always shows the exact text that a
				// tap on the action will search for.
				keyTxt.setText(searchEdt.getText());
				if (StringTools.isNull(searchEdt.getText().toString())) {
					hintTxt.setText(R.string.txt_hint_search_activity);
					hintTxt.setVisibility(View.VISIBLE);
					actionLayout.setVisibility(View.GONE);
				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before each edit, so results from the last search disappear as soon as the
				// query changes and come back only with a new reply.
				resultLayout.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ListView list = (ListView) findViewById(R.id.search_result);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchUserActivity.this,
						UserInfoActivity.class);
				intent.putExtra("sessionId", 88);
				// userArr is replaced by the reply's list in onNetworkAction, which keeps
				// positions aligned with the adapter; before any reply it is empty.
				intent.putExtra("userId", userArr.get(position).userId);
				startActivity(intent);
			}
		});
		adapter = new SearchUserAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4090) {
			SearchUserResponse resp = (SearchUserResponse) response;
			if (resp.getStatusCode() == 0) {
				// After any successful reply the action is hidden; it shows again once the text
				// changes and the box is non-empty.
				actionLayout.setVisibility(View.GONE);
				if (resp.userArr.size() > 0) {
					hintTxt.setVisibility(View.GONE);
				} else {
					hintTxt.setText(R.string.txt_hint_search_no_data);
					hintTxt.setVisibility(View.VISIBLE);
				}
				resultLayout.setVisibility(View.VISIBLE);
				// The field and the adapter share the same list so onItemClick reads the row that
				// was tapped.
				userArr = resp.userArr;
				adapter.setDataSource(userArr);
			} else {
				// On a non-zero status only the server message is shown, and the results stay
				// hidden.
				showToast(resp.getMsg());
			}
		}
	}
}
