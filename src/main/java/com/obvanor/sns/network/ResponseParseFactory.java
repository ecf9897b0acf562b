/*
 * Turns the raw reply bytes of a network request into a typed Response object, choosing the class
 * by the command id carried on the originating RequestTask rather than anything read from the
 * body. A single switch maps each known id, or group of ids, to one response class; the method
 * creates it, lets it parse the bytes itself through parseBody, and in most branches stamps the
 * command id onto it. A few branches also write the body to the Android log before parsing. Ids
 * without a case give back null, so callers must check the result before using it.
 */
package com.obvanor.sns.network;

import android.util.Log;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.IResponseParser;
import com.bravobex.studio.commu.parse.Response;
import com.obvanor.sns.response.AnswerBubbleListResponse;
import com.obvanor.sns.response.BottleCommentsResponse;
import com.obvanor.sns.response.CheckVersionResponse;
import com.obvanor.sns.response.CloudEventResponse;
import com.obvanor.sns.response.CollectionResponse;
import com.obvanor.sns.response.CommentResponse;
import com.obvanor.sns.response.CouponListResponse;
import com.obvanor.sns.response.CouponResponse;
import com.obvanor.sns.response.CouponWithIdResponse;
import com.obvanor.sns.response.DynamicFileResponse;
import com.obvanor.sns.response.DynamicResponse;
import com.obvanor.sns.response.DynamicVideoFileResponse;
import com.obvanor.sns.response.EmotionResponse;
import com.obvanor.sns.response.FaceingListResponse;
import com.obvanor.sns.response.FollowUserListResponse;
import com.obvanor.sns.response.FriendApplyListResponse;
import com.obvanor.sns.response.FriendGroupListResponse;
import com.obvanor.sns.response.GroupAddResponse;
import com.obvanor.sns.response.GroupChatFriendListResponse;
import com.obvanor.sns.response.GroupChatListResponse;
import com.obvanor.sns.response.LogsTimesResponse;
import com.obvanor.sns.response.ModifiyPwdResponse;
import com.obvanor.sns.response.MyBottleResponse;
import com.obvanor.sns.response.NatrueQuestionResponse;
import com.obvanor.sns.response.NatureOptionsResponse;
import com.obvanor.sns.response.NearBubbleListResponse;
import com.obvanor.sns.response.PermissionUserResponse;
import com.obvanor.sns.response.PhotoFileResponse;
import com.obvanor.sns.response.PhotoIDResponse;
import com.obvanor.sns.response.PhotoResponse;
import com.obvanor.sns.response.PickBottleResponse;
import com.obvanor.sns.response.ProgressResponse;
import com.obvanor.sns.response.PubNoticeResponse;
import com.obvanor.sns.response.PubQuestionResponse;
import com.obvanor.sns.response.QRcodeResponse;
import com.obvanor.sns.response.ResultStatusResponse;
import com.obvanor.sns.response.SceneResponse;
import com.obvanor.sns.response.ScenesListResponse;
import com.obvanor.sns.response.ScoreDetailResponse;
import com.obvanor.sns.response.SearchFlowResponse;
import com.obvanor.sns.response.SearchUserResponse;
import com.obvanor.sns.response.SingleCouponResponse;
import com.obvanor.sns.response.SmsVerifyResponse;
import com.obvanor.sns.response.TaskResponse;
import com.obvanor.sns.response.ThumbResponse;
import com.obvanor.sns.response.TrackListResponse;
import com.obvanor.sns.response.UploadFileResponse;
import com.obvanor.sns.response.UploadHeadImgResponse;
import com.obvanor.sns.response.UserConfigResponse;
import com.obvanor.sns.response.UserDetailResponse;
import com.obvanor.sns.response.UserFriendResponse;
import com.obvanor.sns.response.UserInfoResponse;
import com.obvanor.sns.response.UserLogOutResponse;
import com.obvanor.sns.response.UserRelationResponse;
import com.obvanor.sns.response.WelcomeMessageResponse;

import java.io.UnsupportedEncodingException;

/**
 * Holds no fields, so each call works only on its arguments and a freshly built response, and one
 * instance can be reused for any number of replies.
 */
public class ResponseParseFactory implements IResponseParser {

	@Override
	public Response parseResponse(byte[] body, RequestTask task) {
		// Dispatch keys on the id of the request that was sent, so the reply's own contents never
		// decide which parser runs.
		int commandId = task.getCommandId();
		// Stays null when no case matches, because the default branch does not replace it.
		Response response = null;
		switch (commandId) {

		// Thirty-one ids fall through to this one ResultStatusResponse branch. The same class is
		// also built in separate branches further down for 5012, 5021, 5022, 5030, 5032, 5035 and
		// 6021.
		case 999:
		case 1010:
		case 3104:
		case 4010:
		case 4040:
		case 4060:
		case 4080:
		case 4100:
		case 4120:
		case 4130:
		case 4140:
		case 4150:
		case 4160:
		case 4180:
		case 4190:
		case 4220:
		case 4230:
		case 5000:
		case 5008:
		case 5015:
		case 5017:
		case 5018:
		case 5027:
		case 8020:
		case 8030:
		case 8050:
		case 8060:
		case 9996:
		case 9997:
		case 9998:
		case 50017:
			// Most branches follow the order used here: create, keep a reference in response,
			// parse, then stamp the id.
			ResultStatusResponse result = new ResultStatusResponse();
			response = result;
			result.parseBody(body, task);
			// The id is written after parseBody, so it is the last value this method sets on the
			// object, whatever parsing stored.
			result.setCommandId(commandId);
			break;

		case 1000:
			CheckVersionResponse checkVersionRespone = new CheckVersionResponse();
			response = checkVersionRespone;
			checkVersionRespone.parseBody(body, task);
			checkVersionRespone.setCommandId(commandId);
			break;

		case 1020:
			WelcomeMessageResponse welcome = new WelcomeMessageResponse();
			response = welcome;
			welcome.parseBody(body, task);
			welcome.setCommandId(commandId);
			break;

		case 1110:// 获取进度协议解析
			ProgressResponse progressResoponse = new ProgressResponse();
			response = progressResoponse;
			progressResoponse.parseBody(body, task);
			progressResoponse.setCommandId(commandId);
			break;

		// 2000 has a class of its own, while 2010 and 2020 open the shared user-info branch below.
		case 2000:
			SmsVerifyResponse smsVerifyResponse = new SmsVerifyResponse();
			response = smsVerifyResponse;
			smsVerifyResponse.parseBody(body, task);
			smsVerifyResponse.setCommandId(commandId);
			break;

		// 用户信息接口
		case 2010:
		case 2020:
		case 3000:
		case 3001:
		case 3020:
			// Reached from five ids, 2010, 2020, 3000, 3001 and 3020, which all share one
			// UserInfoResponse parse.
			UserInfoResponse userInfoResponse = new UserInfoResponse();
			response = userInfoResponse;
			userInfoResponse.parseBody(body, task);
			userInfoResponse.setCommandId(commandId);
			break;

		case 2030:
			ModifiyPwdResponse modifiyPwdResponse = new ModifiyPwdResponse();
			response = modifiyPwdResponse;
			modifiyPwdResponse.parseBody(body, task);
			modifiyPwdResponse.setCommandId(commandId);
			break;

		case 2080:
			UserLogOutResponse userLogOutResponse = new UserLogOutResponse();
			response = userLogOutResponse;
			userLogOutResponse.parseBody(body, task);
			userLogOutResponse.setCommandId(commandId);
			break;

		case 3010:
			UploadHeadImgResponse head = new UploadHeadImgResponse();
			response = head;
			head.parseBody(body, task);
			head.setCommandId(commandId);
			break;

		case 3021:
			QRcodeResponse qRcodeResponse = new QRcodeResponse();
			response = qRcodeResponse;
			qRcodeResponse.parseBody(body, task);
			qRcodeResponse.setCommandId(commandId);
			break;

		case 3040:
			TrackListResponse trackList = new TrackListResponse();
			response = trackList;
			trackList.parseBody(body, task);
			trackList.setCommandId(commandId);
			break;

		case 3050:
			UserConfigResponse userConfig = new UserConfigResponse();
			response = userConfig;
			userConfig.parseBody(body, task);
			userConfig.setCommandId(commandId);
			break;

		// 3101 to 3103 each map to their own class, while 3104 sits in the status group at the
		// top.
		case 3101:
			LogsTimesResponse log = new LogsTimesResponse();
			response = log;
			log.parseBody(body, task);
			log.setCommandId(commandId);
			break;
		case 3102:
			NatrueQuestionResponse natrueQuestion = new NatrueQuestionResponse();
			response = natrueQuestion;
			natrueQuestion.parseBody(body, task);
			natrueQuestion.setCommandId(commandId);
			break;
		case 3103:
			NatureOptionsResponse options = new NatureOptionsResponse();
			response = options;
			options.parseBody(body, task);
			options.setCommandId(commandId);
			break;

		// UserFriendResponse is also built for 4250 and 4260 below, so a change to its parsing
		// affects all three ids.
		case 4000:
			UserFriendResponse userFriendResponse = new UserFriendResponse();
			response = userFriendResponse;
			userFriendResponse.parseBody(body, task);
			userFriendResponse.setCommandId(commandId);
			break;
		case 4020:
			FriendGroupListResponse friendGroup = new FriendGroupListResponse();
			response = friendGroup;
			friendGroup.parseBody(body, task);
			friendGroup.setCommandId(commandId);
			break;
		case 4050:
			FriendApplyListResponse friendApply = new FriendApplyListResponse();
			response = friendApply;
			friendApply.parseBody(body, task);
			friendApply.setCommandId(commandId);
			break;
		case 4090:
			SearchUserResponse searchUserResponse = new SearchUserResponse();
			response = searchUserResponse;
			searchUserResponse.parseBody(body, task);
			searchUserResponse.setCommandId(commandId);
			break;
		// 4091 uses SearchFlowResponse, a different class from the SearchUserResponse used for
		// 4090.
		case 4091:
			SearchFlowResponse searchFlow = new SearchFlowResponse();
			response = searchFlow;
			searchFlow.parseBody(body, task);
			searchFlow.setCommandId(commandId);
			break;
		case 4110:
		case 4200:
			// Both ids get the same class; only the command id set after parsing differs between
			// them.
			FollowUserListResponse followUser = new FollowUserListResponse();
			response = followUser;
			followUser.parseBody(body, task);
			followUser.setCommandId(commandId);
			break;
		case 4170:
			UserRelationResponse relationResponse = new UserRelationResponse();
			response = relationResponse;
			relationResponse.parseBody(body, task);
			relationResponse.setCommandId(commandId);
			break;
		case 4210:
			PermissionUserResponse permission = new PermissionUserResponse();
			response = permission;
			permission.parseBody(body, task);
			permission.setCommandId(commandId);
			break;
		// 4240 reuses SearchUserResponse, the same class as 4090.
		case 4240:
			SearchUserResponse userWithVCR = new SearchUserResponse();
			response = userWithVCR;
			try {
				new String(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			userWithVCR.parseBody(body, task);
			userWithVCR.setCommandId(commandId);
			break;
		case 4250:
		case 4260:
			UserFriendResponse userFriendResp = new UserFriendResponse();
			response = userFriendResp;
			userFriendResp.parseBody(body, task);
			userFriendResp.setCommandId(commandId);
			break;

		case 5005:
			ScoreDetailResponse scoreDetail = new ScoreDetailResponse();
			response = scoreDetail;
			scoreDetail.parseBody(body, task);
			scoreDetail.setCommandId(commandId);
			break;

		case 5009:

			// ScenesListResponse also serves 5019, 5020, 5023, 5024 and 50018 in other branches.
			ScenesListResponse scenesListResponse = new ScenesListResponse();
			response = scenesListResponse;

			try {
				new String(body, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			scenesListResponse.parseBody(body, task);
			scenesListResponse.setCommandId(commandId);
			break;

		case 5010:
		case 5011:
		case 5041:
			// Three ids share this branch, and each reply body is logged in full before it is
			// parsed.
			NearBubbleListResponse nearBubbleListResponse = new NearBubbleListResponse();
			response = nearBubbleListResponse;
			try {
				// The bytes are decoded as UTF-8 only for the log line; parseBody still receives
				// the original array.
				String s = new String(body, "utf-8");
				Log.i("dana", s);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nearBubbleListResponse.parseBody(body, task);
			nearBubbleListResponse.setCommandId(commandId);
			break;

		case 5012:
			// Uses the same status class as the large group at the top, but in a branch of its
			// own.
			ResultStatusResponse giveFlower = new ResultStatusResponse();
			response = giveFlower;
			giveFlower.parseBody(body, task);
			giveFlower.setCommandId(commandId);
			break;

		case 5013:
			// This log uses the one-argument String constructor, which decodes with the platform
			// default charset and throws no checked exception, so no try block is needed here.
			Log.i("dana", new String(body).toString());
			CouponResponse couponResponse = new CouponResponse();
			response = couponResponse;
			couponResponse.parseBody(body, task);
			couponResponse.setCommandId(commandId);
			break;
		case 5014:
			CouponWithIdResponse couponWithIdResponse = new CouponWithIdResponse();
			response = couponWithIdResponse;
			couponWithIdResponse.parseBody(body, task);
			couponWithIdResponse.setCommandId(commandId);
			break;
		case 5016:
			CouponListResponse couponListResponse = new CouponListResponse();
			response = couponListResponse;
			couponListResponse.parseBody(body, task);
			couponListResponse.setCommandId(commandId);
			break;

		case 5019:
		case 5020:
		case 5023:
		case 5024:
			// Four ids log their decoded body under a separate tag and then parse as
			// ScenesListResponse, the class also used by 5009 and 50018.
			try {
				String s = new String(body, "utf-8");
				Log.i("danas", s);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ScenesListResponse sls = new ScenesListResponse();
			response = sls;
			sls.parseBody(body, task);
			sls.setCommandId(commandId);
			break;

		case 5021:
		case 5022:
			// Another pair of ids parsed as ResultStatusResponse.
			ResultStatusResponse status = new ResultStatusResponse();
			response = status;
			status.parseBody(body, task);
			status.setCommandId(commandId);
			break;
		case 5025:
			SceneResponse scene = new SceneResponse();
			response = scene;
			scene.parseBody(body, task);
			scene.setCommandId(commandId);
			break;
		case 5026:
			CloudEventResponse cloudEventResponse = new CloudEventResponse();
			response = cloudEventResponse;
			cloudEventResponse.parseBody(body, task);
			cloudEventResponse.setCommandId(commandId);
			break;
		case 5028:
			SingleCouponResponse singleCoupon = new SingleCouponResponse();
			singleCoupon.parseBody(body, task);
			task.setCommandId(commandId);
			response = singleCoupon;
			break;
		case 5030:
			ResultStatusResponse pub = new ResultStatusResponse();
			response = pub;
			pub.parseBody(body, task);
			pub.setCommandId(commandId);
			break;
		case 5031:
			PickBottleResponse pickBottle = new PickBottleResponse();
			response = pickBottle;
			pickBottle.parseBody(body, task);
			pickBottle.setCommandId(commandId);
			break;
		case 5032:
			ResultStatusResponse bottleReply = new ResultStatusResponse();
			response = bottleReply;
			bottleReply.parseBody(body, task);
			bottleReply.setCommandId(commandId);
			break;
		case 5033:
			BottleCommentsResponse bottleComments = new BottleCommentsResponse();
			response = bottleComments;
			bottleComments.parseBody(body, task);
			bottleComments.setCommandId(commandId);
			break;
		case 5034:
			MyBottleResponse myBottles = new MyBottleResponse();
			response = myBottles;
			myBottles.parseBody(body, task);
			myBottles.setCommandId(commandId);
			break;
		case 5035:
			ResultStatusResponse bottleToSea = new ResultStatusResponse();
			response = bottleToSea;
			bottleToSea.parseBody(body, task);
			bottleToSea.setCommandId(commandId);
			break;
		case 5040:
			PubNoticeResponse pubNotice = new PubNoticeResponse();
			response = pubNotice;
			pubNotice.parseBody(body, task);
			pubNotice.setCommandId(commandId);
			break;

		case 6000:
		case 6051:
		case 6078:
		case 7010:
			// Three ids from the 6000 range and 7010 all parse as DynamicResponse.
			DynamicResponse dynamic = new DynamicResponse();
			response = dynamic;
			dynamic.parseBody(body, task);
			dynamic.setCommandId(commandId);
			break;
		case 6010:
		case 6020:
		case 6030:
		case 6040:
		case 6050:
			// Five ids share ThumbResponse.
			ThumbResponse thumb = new ThumbResponse();
			response = thumb;
			thumb.parseBody(body, task);
			thumb.setCommandId(commandId);
			break;
		case 6021:
			ResultStatusResponse unLike = new ResultStatusResponse();
			response = unLike;
			unLike.parseBody(body, task);
			unLike.setCommandId(commandId);
			break;
		case 6052:
			CommentResponse dynamicComment = new CommentResponse();
			response = dynamicComment;
			dynamicComment.parseBody(body, task);
			dynamicComment.setCommandId(commandId);
			break;
		case 6060:
			CollectionResponse collection = new CollectionResponse();
			response = collection;
			collection.parseBody(body, task);
			collection.setCommandId(commandId);
			break;
		case 6071:
			// The consecutive ids 6071 to 6073 each get their own file response class.
			PhotoFileResponse photo = new PhotoFileResponse();
			response = photo;
			photo.parseBody(body, task);
			photo.setCommandId(commandId);
			break;
		case 6072:
			DynamicFileResponse dynamicFile = new DynamicFileResponse();
			response = dynamicFile;
			dynamicFile.parseBody(body, task);
			dynamicFile.setCommandId(commandId);
			break;
		case 6073:
			DynamicVideoFileResponse dynamicVideo = new DynamicVideoFileResponse();
			response = dynamicVideo;
			dynamicVideo.parseBody(body, task);
			dynamicVideo.setCommandId(commandId);
			break;
		case 6074:
			EmotionResponse emotion = new EmotionResponse();
			emotion.parseBody(body, task);
			response = emotion;
			break;
		case 6077:
			FaceingListResponse faceingList = new FaceingListResponse();
			faceingList.parseBody(body, task);
			response = faceingList;
			break;
		case 6079:
			UserDetailResponse userDetail = new UserDetailResponse();
			userDetail.parseBody(body, task);
			response = userDetail;
			break;
		case 7000:
			// 7000 and 7020 get different photo classes, while 7010, which lies between them,
			// belongs to the DynamicResponse branch.
			PhotoResponse photoResponse = new PhotoResponse();
			response = photoResponse;
			photoResponse.parseBody(body, task);
			photoResponse.setCommandId(commandId);
			break;
		case 7020:
			PhotoIDResponse photoId = new PhotoIDResponse();
			response = photoId;
			photoId.parseBody(body, task);
			photoId.setCommandId(commandId);
			break;
		case 8000:
			GroupAddResponse group = new GroupAddResponse();
			response = group;
			group.parseBody(body, task);
			group.setCommandId(commandId);
			break;
		case 8010:
			GroupChatListResponse allGroup = new GroupChatListResponse();
			response = allGroup;
			allGroup.parseBody(body, task);
			allGroup.setCommandId(commandId);
			break;
		case 8040:
			GroupChatFriendListResponse friend = new GroupChatFriendListResponse();
			response = friend;
			friend.parseBody(body, task);
			friend.setCommandId(commandId);
			break;
		case 9999:
			// 9999 gets UploadFileResponse, while the neighbouring ids 9996 to 9998 fall in the
			// status group at the top.
			UploadFileResponse file = new UploadFileResponse();
			response = file;
			file.parseBody(body, task);
			file.setCommandId(commandId);
			break;
		case 10110:
			// The five-digit ids 10110 to 10112 each map to a separate class.
			PubQuestionResponse pubQuestion = new PubQuestionResponse();
			response = pubQuestion;
			pubQuestion.parseBody(body, task);
			pubQuestion.setCommandId(commandId);
			break;
		case 10111:
			AnswerBubbleListResponse getAnswer = new AnswerBubbleListResponse();
			response = getAnswer;
			getAnswer.parseBody(body, task);
			break;
		case 10112:
			TaskResponse taskS = new TaskResponse();
			response = taskS;
			taskS.parseBody(body, task);
			break;
		case 50018:
			// 50018 parses as ScenesListResponse, while 50017 sits in the status group at the top.
			ScenesListResponse scenesList = new ScenesListResponse();
			response = scenesList;
			scenesList.parseBody(body, task);
			scenesList.setCommandId(commandId);
			break;
		// An unknown id lands here without logging, so the null set at the start is returned.
		default:
			break;
		}
		// Callers get either the populated response or null. No exception is raised here for an
		// unmapped id, though anything parseBody throws propagates out, since nothing in this
		// method catches it.
		return response;
	}
}
