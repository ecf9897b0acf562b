/*
 * Parses one footprint record, mapping keys such as footprintId and sendWord onto the mTrack
 * fields. It sets mTrackIsToday to 1 when the arrival date matches today.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.DateUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class TrackElement extends BaseElement {
	public String mTrackId;
	public String mTrackImgUrl;
	public String mTrackSceneId;
	public String mTrackSceneName;
	public String mTrackDescribe;
	public String mTrackDate;
	public int mTrackIsToday;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {
			mTrackId = jsonObj.optString("footprintId");
			mTrackSceneId = jsonObj.optString("sceneId");
			mTrackSceneName = jsonObj.optString("sceneName");
			mTrackImgUrl = jsonObj.optString("sceneUrl");
			mTrackDescribe = jsonObj.optString("sendWord");
			mTrackDate = jsonObj.optString("arriveTime");
			// Only the first 10 characters are kept before comparing with DateUtil's string for
			// today. The flag is set only on an exact match; otherwise it keeps its default 0.
			if(mTrackDate.length() > 10) {
				mTrackDate = mTrackDate.substring(0, 10);
			}
			Calendar c = Calendar.getInstance();
			String today = DateUtil.toDateStr(c);
			if(mTrackDate.equals(today)) {
				mTrackIsToday = 1;
			}
			
		}
	}
	
}
