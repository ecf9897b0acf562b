/*
 * Collects a report: the user picks one of five reasons and submits it. The report type, content
 * id and reported user id come from intent extras and are sent unchanged with requestAddReport,
 * together with the session id and the current user's id. The three arrays hold the row, label and
 * check image for each reason at the same position. index records the picked row and drives both
 * the visible check mark and the reason text that is sent. A successful 4140 reply shows a toast
 * and leaves the screen.
 */
package com.obvanor.sns.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.ResultStatusResponse;

public class UserReportActivity extends SNavigationActivity {
	private View[] viewItems = new View[5];
	private TextView[] textItems = new TextView[5];
	private ImageView[] imgItems=new ImageView[5];
	/**
	 * -1 means no reason has been chosen yet; otherwise it is 0 to 4, an index into all three
	 * arrays.
	 */
	private int index=-1;
	private SNSApplication app;
	private String reportType;
	private String reportContentId;
	private String reportedUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();
		reportType = getIntent().getStringExtra("reportType");
		reportContentId = getIntent().getStringExtra("reportContentId");
		reportedUserId = getIntent().getStringExtra("reportedUserId");
		setContentView(R.layout.screen_user_report);
		registerHeadComponent();
		setHeadTitle("举报原因");
		getLeftPanel().setVisibility(View.VISIBLE);
		getRightPanel().setVisibility(View.GONE);
		registerComponent();
	}

	private void registerComponent() {
		// clickListener is a field initializer, so it is already set when this runs even though it
		// is declared further down.
		viewItems[0]=findViewById(R.id.report_reason_one_view);
		viewItems[0].setOnClickListener(clickListener);
		textItems[0]=(TextView)findViewById(R.id.report_reason_one_text);
		imgItems[0]=(ImageView)findViewById(R.id.report_reason_one_img);
		viewItems[1]=findViewById(R.id.report_reason_two_view);
		viewItems[1].setOnClickListener(clickListener);
		textItems[1]=(TextView)findViewById(R.id.report_reason_two_text);
		imgItems[1]=(ImageView)findViewById(R.id.report_reason_two_img);
		viewItems[2]=findViewById(R.id.report_reason_three_view);
		viewItems[2].setOnClickListener(clickListener);
		textItems[2]=(TextView)findViewById(R.id.report_reason_three_text);
		imgItems[2]=(ImageView)findViewById(R.id.report_reason_three_img);
		viewItems[3]=findViewById(R.id.report_reason_four_view);
		viewItems[3].setOnClickListener(clickListener);
		textItems[3]=(TextView)findViewById(R.id.report_reason_four_text);
		imgItems[3]=(ImageView)findViewById(R.id.report_reason_four_img);
		viewItems[4]=findViewById(R.id.report_reason_five_view);
		viewItems[4].setOnClickListener(clickListener);
		textItems[4]=(TextView)findViewById(R.id.report_reason_five_text);
		imgItems[4]=(ImageView)findViewById(R.id.report_reason_five_img);
		findViewById(R.id.report_reason_submit).setOnClickListener(clickListener);
	}

	private void changeImageStyle() {
		// Shows only the check image of the chosen row, so picking a new reason clears the old
		// mark; with index -1 all images are hidden.
		for (int i = 0; i < 5; i++) {
			if (i == index) {
				imgItems[i].setVisibility(View.VISIBLE);
			} else {
				imgItems[i].setVisibility(View.GONE);
			}
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.report_reason_one_view:
				index=0;
				changeImageStyle();
				break;
			case R.id.report_reason_two_view:
				index=1;
				changeImageStyle();
				break;
			case R.id.report_reason_three_view:
				index=2;
				changeImageStyle();
				break;
			case R.id.report_reason_four_view:
				index=3;
				changeImageStyle();
				break;
			case R.id.report_reason_five_view:
				index=4;
				changeImageStyle();
				break;
			case R.id.report_reason_submit:
				// Stops a submit with no reason chosen, which would otherwise index textItems with
				// -1.
				if(index==-1){
					showToast("请选择举报原因");
				}else{
					// The reason sent is the label shown on the chosen row; for example, index 2
					// sends the text of the third row.
					String reason=textItems[index].getText().toString();
					ConnectionManager.getInstance().requestAddReport(app.getUser_2().sessionId, reportType, reportContentId, reportedUserId, 
							app.getUser_2().userId, reason, true, UserReportActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		if (cmd == 4140) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("举报成功");
				onBackAction();
			} else {
				// On failure the screen stays open with the server message, so the user can submit
				// again.
				showToast(resp.getMsg());
			}
		}
	}

}
