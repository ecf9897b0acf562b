/*
 * Builds a friend group or a group chat from a chosen name and a grid of members, or edits an
 * existing friend group, depending on the sessionId extra: 200 is group chat, 100 is edit, and any
 * other value creates a group. The grid data is friendArr, whose last entry is always an add
 * placeholder that opens the friend picker; picked members go in front of it. Submitting checks
 * the name and member count and builds a comma-separated id list. Group chat then builds a
 * combined avatar on a background thread, hands it to mHandler, uploads it, and creates the chat
 * from the returned URL; the other two modes send one request directly. Each success reply shows a
 * toast and closes with result 99.
 */
package com.obvanor.sns.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravobex.studio.commu.net.AttachElement;
import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.ui.view.UnScrollGridView;
import com.bravobex.studio.utils.Session;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.FriendGroupElement;
import com.obvanor.sns.elements.GroupChatElement;
import com.obvanor.sns.elements.MyBitmapEntity;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.GroupAddResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.UploadFileResponse;
import com.obvanor.sns.sqlite.SqLiteGroupObject;
import com.obvanor.sns.ui.adapter.GridFriendAdapter;
import com.obvanor.sns.utils.BitmapUtil;
import com.obvanor.sns.utils.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//添加好友组
public class FriendsAddGroupActivity extends SNavigationActivity {

	private SNSApplication app;
	private int sessionId;

	/**
	 * In mode 100 this is replaced by the group stored under "friendGroupEl" in the Session.
	 */
	private FriendGroupElement el = new FriendGroupElement();
	private ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
	/**
	 * Holds only the members picked on this screen; in mode 100 only these are sent, with the
	 * members removed here (removeArr) and the name.
	 */
	private ArrayList<FriendElement> newAddArr = new ArrayList<FriendElement>();
	/**
	 * Members removed on this screen, sent with the edit request in mode 100.
	 */
	private ArrayList<FriendElement> removeArr = new ArrayList<FriendElement>();

	private EditText nameEdt;
	private GridFriendAdapter adapter;

	private String pageName = "";

	/**
	 * The comma-separated member ids built by submitAction; it stays in a field because the group
	 * chat request is sent later, after the avatar upload.
	 */
	private String users;
	private String name;
	/**
	 * Set from the upload reply so the group saved on cmd 8000 records the avatar URL.
	 */
	private String imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBackgroundDrawable(R.color.color9);
		app = (SNSApplication) getApplication();

		Intent intent = getIntent();
		sessionId = intent.getIntExtra("sessionId", -1);
		setContentView(R.layout.screen_friend_addgroup);
		registerHeadComponent();
		getLeftPanel().setVisibility(View.VISIBLE);
		getRightLabel().setText("提交");
		registerComponent();
	}

	@Override
	protected void onRightAction() {
		submitAction();
	}

	private void registerComponent() {
		// Only 200 gets the group chat wording; mode 100 and all other values use the group
		// wording.
		if (sessionId==200) {
			pageName = "群聊";
		}else {
			pageName = "分组";
		}
		setHeadTitle("添加"+pageName);
		TextView nameTxt = (TextView) findViewById(R.id.friend_addGroup_nameTxt);
		nameTxt.setText(pageName+"名称：");
		
		nameEdt = (EditText) findViewById(R.id.friend_addGroup_name);

		UnScrollGridView gridView = (UnScrollGridView) findViewById(R.id.friend_gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last grid position is the add placeholder; the current list goes into the
				// Session under "selectedFriends" before the picker opens with request code 200.
				if (position == (friendArr.size() - 1)) {
					Session.getSession().put("selectedFriends", friendArr);
					startActivityForResult(FriendsListActivity.class, 200);
				} else {
					Intent intent = new Intent(FriendsAddGroupActivity.this,UserInfoActivity.class);
					intent.putExtra("sessionId", 91);
					intent.putExtra("userId", friendArr.get(position).id);
					startActivity(intent);
				}
			}
		});
		adapter = new GridFriendAdapter(this, clickListener, 1);
		gridView.setAdapter(adapter);

		addLastElement();
		adapter.setDataSource(friendArr);
	}

	/**
	 * The placeholder is added first, and each loaded member is inserted at index 0, so the
	 * placeholder stays last. Loading [A, B] gives [P], then [A, P], then [B, A, P], which
	 * reverses the stored order.
	 */
	private void addLastElement() {
		FriendElement el = new FriendElement();
		// The placeholder gets an image but no id, which keeps it out of removal matches and id
		// lists.
		el.img = "assets://face/icon/add_pic_ic.png";
		friendArr.add(el);
		//编辑已有好友组，载入原有成员
		if (sessionId==100) {
			this.el = (FriendGroupElement) Session.getSession().get("friendGroupEl");
			nameEdt.setText(this.el.groupName);
			if (this.el.friendArr.size() > 0) {
				for (FriendElement friend : this.el.friendArr) {
					friendArr.add(0, friend);
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_grid_remove) {
				FriendElement friend = (FriendElement) v.getTag();
				// Removes every entry with the tapped id; i-- keeps the loop from skipping the
				// element that moves into slot i. A removed member also leaves newAddArr and goes
				// into removeArr.
				for (int i = 0; i < friendArr.size(); i++) {
					FriendElement el = friendArr.get(i);
					if (friend.id.equals(el.id)) {
						friendArr.remove(i);
						i--;
						newAddArr.remove(el);
						removeArr.add(el);
					}
				}
				adapter.setDataSource(friendArr);
			}
		}
	};

	private void submitAction() {
		name = nameEdt.getText().toString();
		// The name must be present and at most 10 characters long before any members are checked.
		if (StringTools.isNull(name)) {
			showToast(pageName+"名称不能为空");
		} else if (name.length() > 10) {
			showToast(pageName+"名称长度不能超过10个字符");
		} else {
			StringBuilder sb = new StringBuilder();
			if (sessionId==100) {
				// The group keeps at least one member; only the ones picked here are added.
				if (friendArr.size() > 1) {
					for (FriendElement el : newAddArr) {
						if (!StringTools.isNull(el.id)) {
							sb.append(el.id).append(",");
						}
					}
				} else {
					showToast(pageName+"成员不能为空");
					return;
				}
			} else {
				// A size above 1 means at least one real member besides the placeholder; entries
				// whose id StringTools.isNull flags are skipped, which leaves out the placeholder.
				if (friendArr.size() > 1) {
					for (FriendElement el : friendArr) {
						if (!StringTools.isNull(el.id)) {
							sb.append(el.id).append(",");
						}
					}
				} else {
					showToast(pageName+"成员不能为空");
					return;
				}
			}
			// Cuts the trailing comma, so "a,b," becomes "a,b"; users stays null when no id was
			// added, for example an edit with only removals.
			users = null;
			if (sb.length() > 0) {
				users = sb.toString().substring(0, sb.length() - 1);
			}
			if (sessionId==200) {
				// Building the avatar fetches member images, so it runs off the main thread and
				// passes its result back through mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						synthesisImage();
					}
				}).start();
			} else if (sessionId==100) {
				StringBuilder removed = new StringBuilder();
				for (FriendElement el : removeArr) {
					// Adds a comma only before the second and later ids, so [a, b] gives "a,b".
					removed.append(removed.length() > 0 ? "," : "").append(el.id);
				}
				ConnectionManager.getInstance().requestAddFriendGroupUser(app.getUser_2().sessionId, el.groupId, name, users,
						removed.toString(), true, FriendsAddGroupActivity.this);
			} else {
				ConnectionManager.getInstance().addFriendGroup(app.getUser_2().sessionId, name, users, true,
						FriendsAddGroupActivity.this);
			}
		}
	}

	/**
	 * Created on the main thread, so createAndUpload and the upload request run there, not on the
	 * worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			createAndUpload(bitmap);
		};
	};

	private void createAndUpload(Bitmap bitmap) {
		// The timestamped name keeps successive uploads from sharing one file. A failed save is
		// logged and shown, and no upload is sent.
		String fileName = Environment.getExternalStorageDirectory() + "/showme/cache/temp/" + System.currentTimeMillis() + ".jpg";
		try {
			BitmapUtil.saveMyBitmap(bitmap, fileName);
		} catch (IOException e) {
			e.printStackTrace();
			showToast(pageName+"头像保存失败");
			return;
		}
		File file = new File(fileName);
		RequestTask task = new RequestTask();
		task.setSessionId(app.getUser_2().sessionId);
		task.setUrl(ConnectionManager.SERVER_HOST + "/social/dynamic/uploadImgs.do");
		AttachElement attachEl = new AttachElement("imgFiles");
		attachEl.addAttach(file);
		task.setAttach(attachEl);
		task.setTransport(30);
		// Command 9999 ties this upload to the matching branch in onNetworkAction.
		ConnectionManager.getInstance().sendRequest(task, 9999, true, this);
	}

	@Override
	protected void onNetworkAction(int cmd, Response response) {
		// Commands 4010 and 4160 are handled alike: a zero status shows a toast and closes the
		// screen with result 99.
		if (cmd == 4010) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("添加成功");
				onBackAction(99);
			} else {
				showToast(resp.getMsg());
			}
		}else if (cmd == 8000) {
			GroupAddResponse resp = (GroupAddResponse) response;
			if (resp.getStatusCode() == 0) {
				// Saves the new chat locally with the server's group id, the name, the uploaded
				// avatar URL and friendArr.size() as its member count.
				GroupChatElement newGroup = new GroupChatElement(resp.groupId,name,imgUrl,""+friendArr.size());
				SqLiteGroupObject.getInstance(this, 1).insertUserGroup(newGroup);
				showToast("添加成功");
				onBackAction(99);
			} else {
				showToast(resp.getMsg());
			}
		}else if (cmd == 4160) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("添加成功");
				onBackAction(99);
			} else {
				showToast(resp.getMsg());
			}
		}else if (cmd == 9999) {
			UploadFileResponse resp = (UploadFileResponse)response;
			if (resp.getStatusCode()==0) {
				// Only the first uploaded URL is used, both as the stored avatar and in the group
				// chat request.
				imgUrl = resp.urlArr.get(0);
				ConnectionManager.getInstance().requestAddGroupChat(app.getUser_2().sessionId, name,users,resp.urlArr.get(0),true,FriendsAddGroupActivity.this);
			}else {
				showToast(resp.getMsg());
			}
		}
	}

	// 生成合成头像，交给 mHandler 上传
	private void synthesisImage() {
		// 得到需要合成的头像和位置
		List<MyBitmapEntity> mEntityList;
		// More than 10 entries, that is nine or more members plus the placeholder, use the layout
		// for 9 tiles; otherwise the layout matches the member count, size - 1.
		if (friendArr.size() > 10) {
			mEntityList = getBitmapEntitys(9);
		} else {
			mEntityList = getBitmapEntitys(friendArr.size()-1);
		}
		Bitmap[] bitmaps = new Bitmap[friendArr.size()-1];
		// At most the first 10 positions are read; the placeholder has no id and is skipped, and
		// every thumbnail is a square of the first layout entry's width.
		for (int i = 0; i < friendArr.size() && i < 10; i++) {
			Log.i("GroupAvatar", i+"/"+friendArr.size());
			if (!StringTools.isNull(friendArr.get(i).id)) {
				Log.i("GroupAvatar", "do");
				if (i < 10) {
					
					bitmaps[i] = ThumbnailUtils.extractThumbnail(
							BitmapUtil.returnBitmap(ConnectionManager.IMG_SERVER_HOST+friendArr.get(i).img),
							(int) mEntityList.get(0).width, (int) mEntityList.get(0).width);
				}
			}
			
		}
		Message message = new Message();
		message.what = 0;
		message.obj = BitmapUtil.getCombineBitmaps(mEntityList, bitmaps);
		mHandler.sendMessage(message);
	}

	// 读取资源文件中合成头像的位置和大小
	private List<MyBitmapEntity> getBitmapEntitys(int index) {
		List<MyBitmapEntity> mList = new LinkedList<MyBitmapEntity>();
		String value = PropertiesUtil.readData(FriendsAddGroupActivity.this, String.valueOf(index), R.raw.data);
		assert value != null;
		String[] arr1 = value.split(";");
		for (String item : arr1) {
			String[] arr2 = item.split(",");
			MyBitmapEntity entity = null;
			for (int i = 0; i < arr2.length; i++) {
				entity = new MyBitmapEntity();
				entity.x = Float.valueOf(arr2[0]);
				entity.y = Float.valueOf(arr2[1]);
				entity.width = Float.valueOf(arr2[2]);
				entity.height = Float.valueOf(arr2[3]);
			}
			mList.add(entity);
		}
		return mList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200) {
			if (resultCode == 99) {
				@SuppressWarnings("unchecked")
				HashMap<String, FriendElement> friendHash = (HashMap<String, FriendElement>) Session.getSession().get(
						"chooseFriendArr");
				// The picker passes its choice back in the Session under "chooseFriendArr" rather
				// than in the result Intent.
				addUser(friendHash);
			}
		}
	}

	private void addUser(HashMap<String, FriendElement> friendHash) {
		// HashMap order is unspecified, so members are not added in the order they were picked;
		// each one also goes into newAddArr, so mode 100 submits it.
		for (Map.Entry<String, FriendElement> entry : friendHash.entrySet()) {
			FriendElement el = entry.getValue();
			friendArr.add(0, el);
			newAddArr.add(el);
		}
		adapter.setDataSource(friendArr);
	}

}
