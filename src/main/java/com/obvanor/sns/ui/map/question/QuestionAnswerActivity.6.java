package com.obvanor.sns.ui.map.question;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bravobex.studio.commu.parse.Response;
import com.bravobex.studio.file.FileHandler;
import com.bravobex.studio.ui.view.DiscreteSeekBar;
import com.bravobex.studio.utils.DeviceUtil;
import com.bravobex.studio.utils.Session;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNSApplication;
import com.obvanor.sns.client.SNavigationActivity;
import com.obvanor.sns.elements.CouponElement;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.MessageUserElement;
import com.obvanor.sns.elements.MyBottleElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.NewFlowElement;
import com.obvanor.sns.elements.PubNoticeElement;
import com.obvanor.sns.elements.PubQuestionElement;
import com.obvanor.sns.elements.ScenceElement;
import com.obvanor.sns.elements.TaskElement;
import com.obvanor.sns.network.ConnectionManager;
import com.obvanor.sns.response.AnswerBubbleListResponse;
import com.obvanor.sns.response.CheckVersionResponse;
import com.obvanor.sns.response.CloudEventResponse;
import com.obvanor.sns.response.CouponListResponse;
import com.obvanor.sns.response.CouponWithIdResponse;
import com.obvanor.sns.response.EmotionResponse;
import com.obvanor.sns.response.FaceingListResponse;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.NearBubbleListResponse;
import com.obvanor.sns.response.PickBottleResponse;
import com.obvanor.sns.response.PubNoticeResponse;
import com.obvanor.sns.response.PubQuestionResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.response.SingleCouponResponse;
import com.obvanor.sns.response.TaskResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.response.UserDetailResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.sqlite.SqLiteUnReadObject;
import com.obvanor.sns.sqlite.SqliteSceneObject;
import com.obvanor.sns.ui.box2d.Circle2DView;
import com.obvanor.sns.ui.box2d.CircleTag;
import com.obvanor.sns.ui.chat.ChatingActivity;
import com.obvanor.sns.ui.chat.RequestIntegralActivity;
import com.obvanor.sns.ui.map.BottleDetailsActivity;
import com.obvanor.sns.ui.view.ArticleView;
import com.obvanor.sns.ui.view.CloudView;
import com.obvanor.sns.ui.view.MediaView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.jbox2d.dynamics.Body;

/**
 * Screen that shows question and answer bubbles in a Box2D-backed Circle2DView and handles the
 * server replies routed to onNetworkAction.
 */
public class QuestionAnswerActivity extends SNavigationActivity implements MediaView.MediaCallback, Circle2DView.CircleCallback{
	
	/**
	 * Starts at 1 and returns to 1 after a short or failed bubble page.
	 */
	protected int curPage = 1;

    private View playView;
	private DiscreteSeekBar sendGratuity;
	private DiscreteSeekBar progress;

	public TaskElement taskElement;
	
	private RelativeLayout articleView;

	public NewDynamicElement.HomeDataMapEntity mediaDynamicElement;
    public NewDynamicElement.HomeDataMapEntity txtDynamicElement;
    private MenuFragment leftFragment;

	protected SNSApplication mApp;

	private TextView notifyText;
	private ArrayList<String> curEmotions = new ArrayList<String>();
	
	private ArrayList<PubNoticeElement> noticeArr;
	
	private ArrayList<PubQuestionElement> quesArr;

	private CouponElement registCouponElement;

    PopupWindow receiveBottlePW = new PopupWindow();
	
	private boolean isOpen = false;
	
	private SqliteSceneObject sqliteObj;
    public MyCouponElement couponElement;
    private Circle2DView mCircleView;
	
	private int answerNum = 0;
	
	private ImageView addImage;
	
	private TextView message;
	
	private boolean officShow = false;
	
	private float ballWidth;

	private String curDate;
	
	private ArrayList<HomeBaseElement> homeDatas = new ArrayList<HomeBaseElement>();
    private ArrayList<HomeBaseElement> showDatas = new ArrayList<HomeBaseElement>();

	private int curQuestOrder = 0;//全局题目序列号

	protected View layoutBottom;
	private int emotionSize = 0;
	private boolean getRegistCoupon = false;

    public boolean fromTask = false;

	private PopupWindow mPopupWindowCoupon;

	/**
	 * Each command code casts the response to its own type. The code and the response class must
	 * match.
	 */
	@Override
	protected void onNetworkAction(int cmd, Response response) {
		Intent intent;
		if (cmd == 5010 || cmd == 5011) {
			NearBubbleListResponse resp = (NearBubbleListResponse) response;
			// The tag is the question order captured when the request was sent, and it must be an
			// Integer. A reply that carries an older order is ignored entirely, so bubbles from a
			// previous question never reach the view.
			if (((Integer)response.getTag()) == curQuestOrder) {//防止发送两次请求引起的Bubble重复的问题
				if (resp.getStatusCode() == 0) {
					// Pages hold 30 items. A short page is taken as the last one and paging wraps
					// to page 1; a full page moves to the next. For example, 30 items on page 1
					// give curPage 2, and 12 items give curPage 1.
					if(resp.datas.size() < 30) {
						curPage = 1;
					}
					else {
						curPage++;
					}
					homeDatas.addAll(resp.datas);
					Log.i("roman",mCircleView.world.getBodyCount() + "////ss");
					// New bubbles are always appended to homeDatas, but the view is cleared and
					// rebuilt only while nothing is on screen. Otherwise the running circle thread
					// is expected to pick them up.
					if(showDatas.size() == 0) {
						mCircleView.clear();
						createTagArr(((Integer)response.getTag()));
					}
					controlCircleThread(true);
				}
				else {
					curPage = 1;
					if (((Integer)response.getTag()) == curQuestOrder) {//防止发送两次请求引起的Bubble重复的问题
                        // This is the fallback when the bubble request fails on an empty screen.
                        // It shows the user's own tag when logged in, plus one topic ball of type
                        // 8. That ball's bitmap arrives later through the loader callback.
                        if(showDatas.size() == 0) {
						mCircleView.clear();
                        if (mApp.isLogin()) {
                            addUserElementTag();
                        }
						NewFlowElement element = new NewFlowElement();
                        final CircleTag tag = mCircleView.addItem(null, null, ballWidth, element, 1, circleItemListener);
						tag.setType(8);
                        // The image is requested at the ball's size and cached in memory and on
                        // disk.
                        ImageLoader.getInstance().loadImage(ConnectionManager.IMG_SERVER_HOST + "/media/toolImages/topic.png", new ImageSize((int)ballWidth, (int)ballWidth),
                                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										tag.setBitmap(loadedImage);
									}
								});
                    }
					}

				}
			}

		} else if (cmd == 10110) {
			PubQuestionResponse resp = (PubQuestionResponse) response;
			if (resp.getStatusCode() == 0) {
				quesArr.clear();
				quesArr.addAll(resp.dataArr);
				if(officShow) {
					showOfficerQue(addImage,0);
				}
				initRecyclePager(1);
			} else {
				showToast(resp.getMsg());
			}

		} else if (cmd == 10111) {
			
			AnswerBubbleListResponse resp = (AnswerBubbleListResponse) response;
			if (resp.getStatusCode() == 0) {
				controlCircleThread(false);

				homeDatas.addAll(resp.user);
				addThreeUsers(resp.user);

				// The physics thread is paused before the answer users are added. The worker waits
				// one second and then posts 0x55 if answerNum has reached 3, or 0x11 otherwise.
				// answerNum is read after the wait, so changes made during that second count.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						if(answerNum >= 3) {
							msg.what = 0x55;
						}
						else {
							msg.what = 0x11;
						}
						mHandler.sendMessage(msg);
					};
				}.start();
				
				

			} else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 5040) {
			//广播
			PubNoticeResponse resp = (PubNoticeResponse) response;
			if (resp.getStatusCode() == 0) {
				noticeArr.clear();
				noticeArr.addAll(resp.noticeArr);
				String str = "";
				for(PubNoticeElement pn : noticeArr) {
					// Each notice is followed by a run of tabs and line breaks that spaces it from
					// the next one in the single text view.
					str += pn.noticeContent + "\t\r\t\r\n \t\n\t\n\n\t\n \t\n\n\t\n\t\n \t\n\t\n";
				}
				notifyText.setText(str);
			} else {
				showToast(resp.getMsg());
			}
			
		} else if (cmd == 6020) {
			ThumbResponse resp = (ThumbResponse) response;
			if (resp.getStatusCode() == 0) {
				if(playView != null && playView.getVisibility() == View.VISIBLE) {
					if(sendGratuity != null) {
						((TextView)playView.findViewById(R.id.tv_reward)).setText((Integer.valueOf(((TextView)playView.findViewById(R.id.tv_reward)).getText().toString()) + sendGratuity.getProgress()) + "");
						(playView.findViewById(R.id.tv_reward)).callOnClick();
						sendGratuity.setProgress(0);
					}
				}
				if(articleView != null && articleView.getVisibility() == View.VISIBLE) {
					if(progress != null) {
						((TextView)articleView.findViewById(R.id.item_circle_img)).setText((Integer.valueOf(((TextView)articleView.findViewById(R.id.item_circle_img)).getText().toString()) + progress.getProgress()) + "");
						progress.setProgress(0);
					}
				}
				mApp.getUser_2().userPoints = resp.points;
			}
			// The server message is shown whether or not the request succeeded.
			showToast(resp.getMsg());
		} else if(cmd == 5019) {//普遍化场景
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
				// Generic scenes are cached under user id "0". Deleting them before inserting
				// replaces the cache instead of duplicating rows.
				sqliteObj.delete("0");
				sqliteObj.insert(resp.dataArr);
                updateSceneShow(resp.dataArr);
			}
            
		} 
		else if(cmd == 5020) {//获取用户场景
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
					sqliteObj.delete(mApp.getUser_2().userId);
					// Scenes are stamped with the current user id before they are stored, so later
					// selects by that id find them.
					for(ScenceElement el : resp.dataArr) {
						el.userId = mApp.getUser_2().userId;
					}
					sqliteObj.insert(resp.dataArr);
                    updateSceneShow(resp.dataArr);
			}
		} else if(cmd == 5024) {//改变场景回调
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
				// Only the first returned scene is applied. Ordering is requested only for a
				// logged-in user.
				if(resp.dataArr.size() > 0) {
                    onChangeSceneAction(resp.dataArr.get(0), true);
					if (mApp.isLogin()) {
						requestOrderScene(resp.dataArr.get(0));
					}
				}
			}
		} else if(cmd == 5009) {//改变场景随机回调
			ScenesListResponse resp = (ScenesListResponse)response;
			if (resp.getStatusCode() == 0) {
				if(resp.dataArr.size() > 0) {
                    onChangeSceneAction(resp.dataArr.get(0), true);
					if (mApp.isLogin()) {
						requestOrderScene(resp.dataArr.get(0));
					}
				}
                
			}
		} else if(cmd == 5026) {//云监听
			CloudEventResponse resp = (CloudEventResponse)response;
			((CloudView)findViewById(R.id.cloudview)).removeAllViews();
			if (resp.getStatusCode() == 0) {
                ((CloudView)findViewById(R.id.cloudview)).addClouds(resp.datas);
            }
		} 
		else if (cmd == 10112) {//任务回调监听
			TaskResponse resp = (TaskResponse)response;
			if (resp.getStatusCode() == 0) {
				// A task with an empty code counts as no task, and the task button is hidden.
				if (resp.taskElement != null && !(resp.taskElement.taskCode.equals(""))) {
					this.taskElement = resp.taskElement;
					findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
					Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
					(findViewById(R.id.iv_more)).startAnimation(shakeAnimation);					
				}else {
					this.taskElement = null;
					findViewById(R.id.iv_more).setVisibility(View.GONE);
				}
			}
		} 
		else if (cmd == 5021) {//发表场景
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if (resp.getStatusCode() == 0) {
				// The tag holds the published scene. Its row is replaced by user and scene id, and
				// the display is reloaded from the database.
				ScenceElement el = (ScenceElement)resp.getTag();
				el.userId = mApp.getUser_2().userId;
				sqliteObj.delete(el.userId,el.sceneId);
				sqliteObj.insert(el);
                updateSceneShow(sqliteObj.select(el.userId));
			}
		}
		else if(cmd == 5030) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("发送成功！");
			}
		}
		else if(cmd == 6074) {
			EmotionResponse emotionResp = (EmotionResponse) response;
			byte[] bytes = ((EmotionResponse) response).bytes;
			if(bytes.length > 0) {
				BufferedOutputStream bos = null;
				try {
					File file = new File(FileHandler.getInstance().getRootPath()+ "/showme/cache/temp/emotion/" + emotionResp.id + ".gif");
					// An existing file ends the whole handler here. This happens before matching
					// bodies are refreshed and before the id is removed from curEmotions.
					if (file.exists()) {
						return;
					}
					if (!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
			        file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					bos.write(bytes);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	
				// Every body that carries this emotion id is refreshed, but only while emotionSize
				// is below 3.
				for (Body body : mCircleView.find(emotionResp.id)) {
					if(emotionSize < 3) {
						getEmotion((CircleTag) body.m_userData , emotionResp.id);
					}
				}
			}
			curEmotions.remove(emotionResp.id);
		}
		else if(cmd == 1000) {
			CheckVersionResponse resp = (CheckVersionResponse) response;
			if (resp.getStatusCode() == 0) {
				int verCode = DeviceUtil.getVersionCode(this);
				// The dialog appears only when the server version is newer. VERSION_DATE is stored
				// for optional updates and for up-to-date installs, but not for forced ones.
				if(resp.verEl.vercode > verCode) {
					if(resp.verEl.force.equals("1")) {//强制
						showUpdateDialog(resp.verEl,true);
						}
					else {//非强制
						showUpdateDialog(resp.verEl,false);
						mApp.setValue("VERSION_DATE", curDate);
						}
					}
				else {
					mApp.setValue("VERSION_DATE", curDate);
					}
				}
			}
		else if(cmd == 5014) {
			CouponWithIdResponse resp = (CouponWithIdResponse) response;
			// isOpen is set whether the request succeeded or failed.
			isOpen = true;
			if (resp.getStatusCode() == 0) {
				Log.i("roman", resp.id + "sssssss");
                couponElement.setHisId(resp.id);
				showCoupon(false);
			} else {
				showCoupon(true);
			}
		}
		else if(cmd == 5031) {
	        final PickBottleResponse resp = (PickBottleResponse) response;
			if (resp.getStatusCode() == 0) {                
	        	if(resp.myBottleElement != null){
	        		final MyBottleElement el = resp.myBottleElement;
	                // The popup is shown first and its views are filled afterwards. The throw
	                // action dismisses it, sends the bottle back and plays the drift animation.
	                receiveBottlePW.showAtLocation(layoutBottom,Gravity.BOTTOM, 0, 0);
	                View view = receiveBottlePW.getContentView();
	                ((TextView)view.findViewById(R.id.tv_nickname)).setText(el.nickName);
	                ((TextView)view.findViewById(R.id.tv_location)).setText(el.buttleLocation);
	                ((TextView)view.findViewById(R.id.tv_msg)).setText(el.buttleContent);
	                view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
						}
					});
	                view.findViewById(R.id.tv_throw).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
							ConnectionManager.getInstance().requestBottleToSea(resp.myBottleElement.buttleId, QuestionAnswerActivity.this);
							onThrowBottle(R.mipmap.bottle_drift);
						}
					});
	                ImageLoader.getInstance().displayImage(ConnectionManager.IMG_SERVER_HOST + el.headImgPreview, (ImageView)view.findViewById(R.id.img_avatar), options);
	                view.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							receiveBottlePW.dismiss();
							Intent intent = new Intent(QuestionAnswerActivity.this,BottleDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("bottle", el);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
	        	}else{
	        		showToast("没有更多漂流瓶");
	        	}
			}else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 5016) {
			CouponListResponse resp = (CouponListResponse) response;
			if (resp.getStatusCode() == 0) {
				if(resp.couponArr.size() > 0){
					intent = new Intent(this,RequestIntegralActivity.class);
					// The first coupon reaches RequestIntegralActivity through Session under
					// "couponEl", not through the intent.
					Session.getSession().put("couponEl", resp.couponArr.get(0));
					startActivity(intent);
				}
			}else if(resp.getMsg().contains("暂无数据")){
				showToast("没有优惠券");
			} else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 5028) {
			SingleCouponResponse resp = (SingleCouponResponse) response;
			if (resp.getStatusCode() == 0) {
				// The flag is set on success even when no coupon element is returned.
				getRegistCoupon = true;
				Log.i("roman","success");
				if(resp.couponElement != null) {
					Log.i("roman","success" + resp.couponElement.mCouponName);
					registCouponElement = resp.couponElement;
				}
			}else if(resp.getMsg().contains("暂无数据")){
				showToast("没有优惠券");
			} else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 5015) {
			FollowUserListResponse resp = (FollowUserListResponse) response;
			if (resp.getStatusCode() == 0) {
				showToast("已向拥有另一半积分劵用户发送请求");
				mPopupWindowCoupon.dismiss();
			}else {
				showToast(resp.getMsg());
			}
		}
		else if(cmd == 5041) {
			final NearBubbleListResponse resp = (NearBubbleListResponse) response;
			if (resp.getStatusCode() == 0) {
                // At most one type 2 tag is removed per reply, and its data leaves showDatas with
                // it. The new tag is added only when the reply has data, and the task is then
                // refreshed.
                CircleTag deleteTag = mCircleView.delete(null, 2);
                if(deleteTag != null) {
                    showDatas.remove(deleteTag.getObj());
                }
                if(resp.datas.size() > 0){
                    addSingleTag(resp.datas.get(0));
                    showToast("有礼盒飞入，眼疾手快别让它跑了哦！");
                   ConnectionManager.getInstance().requestGetTask(QuestionAnswerActivity.this);
                }
			}
            else {
                showToast(resp.getMsg());
            }
		}
		else if(cmd == 6021) {
			ResultStatusResponse resp = (ResultStatusResponse)response;
			if (resp.getStatusCode() == 0) {
				// The element is not changed here. The count shown is its stored unlike count plus
				// one, so 4 shows 5.
				if(playView != null && mediaDynamicElement != null) {
					((TextView)playView.findViewById(R.id.tv_hit)).setText((mediaDynamicElement.getUnlikeCount() + 1) + "");
				}
				if(articleView != null && txtDynamicElement != null) {
					((TextView)articleView.findViewById(R.id.item_circle_si)).setText((txtDynamicElement.getUnlikeCount() + 1) + "");
					// An ArticleView the size of articleView is laid over it. One second later
					// cHandler receives message 0.
					ArticleView newArticle = new ArticleView(QuestionAnswerActivity.this);
					newArticle.setLayoutParams(new ViewGroup.LayoutParams(articleView.getWidth(), articleView.getHeight()));
					articleView.addView(newArticle);
	                new Thread() {
	                    @Override
	                    public void run() {
	                        super.run();
	                        try {
	                            Thread.sleep(1000);
	                            cHandler.sendEmptyMessage(0);
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }.start();
				}
			}
			showToast(resp.getMsg());
		}
        //获取用户详细信息，做聊信功能
        else if(cmd == 6079) {
            UserDetailResponse resp = (UserDetailResponse) response;
            if (resp.getStatusCode() == 0) {
                if(resp.userEl != null) {
                    // Unread messages and the chat partner are put in Session before
                    // ChatingActivity starts, and the chat user id is set on the application.
                    Session.getSession().put("newMessage", SqLiteUnReadObject.getInstance(this, 1).selectUnReadMessage(resp.userEl.userId));
                    MessageUserElement message = new MessageUserElement(resp.userEl.userId,resp.userEl.nickName,resp.userEl.headImg,"");
                    Session.getSession().put("chatEl", message);
                    intent = new Intent(this, ChatingActivity.class);
                    mApp.setChatUserId(message.userId);
                    intent.putExtra("sessionId", 200);
                    startActivity(intent);
                }
            }else {
                showToast(resp.getMsg());
            }
        }
        //获取我们的信息，包括表情，登录信息等
        else if(cmd == 3020) {
            UserInfoResponse resp = (UserInfoResponse) response;
            if (resp.getStatusCode() == 0) {
                leftFragment.setFace(resp.userEl.userPhizId);
                // The current sessionId is copied onto the fresh user before it replaces the
                // stored one.
                resp.userEl.sessionId = mApp.getUser_2().sessionId;
                mApp.setUser(resp.userEl);
                // The task coupon is requested only when the mood was set from a task. Both flags
                // are cleared so it is requested once.
                if(fromTask && taskElement != null && taskElement.taskCode.equals("moodSet")){
                    ConnectionManager.getInstance().requestGetTaskCoupon(taskElement.taskId,this);
                    taskElement = null;
                    fromTask = false;
                }

            }else {
                showToast(resp.getMsg());
            }
        }
		else if(cmd == 6077) {
			FaceingListResponse resp = (FaceingListResponse) response;
			if (resp.getStatusCode() == 0) {
				leftFragment.setData(resp.faceArr);
			}
		}
		else if(cmd == 4100) {
			ResultStatusResponse resp = (ResultStatusResponse) response;
			if (resp.getStatusCode() == 0) {
				((ImageView)playView.findViewById(R.id.iv_add)).setImageResource(R.mipmap.play_concernecomplete);
				showToast("关注成功");
			}else {
				showToast(response.getMsg());
			}
		}
	}
}
