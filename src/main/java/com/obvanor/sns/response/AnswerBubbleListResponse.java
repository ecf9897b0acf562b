/*
 * Parses a mixed feed reply into a single list of HomeBaseElement. For each entry, the homeType
 * string selects the element class, and fastjson maps the entry into it. Dynamic entries then have
 * their numbered picture fields gathered into two lists. Coupon entries get display labels and a
 * hint built from their numeric codes. canAsk and canAskNum are copied as strings next to the
 * list.
 */
package com.obvanor.sns.response;

import com.alibaba.fastjson.JSON;
import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.elements.HomeBaseElement;
import com.obvanor.sns.elements.MyCouponElement;
import com.obvanor.sns.elements.NewButtleElement;
import com.obvanor.sns.elements.NewCouponElement;
import com.obvanor.sns.elements.NewDynamicElement;
import com.obvanor.sns.elements.NewGoodsElements;
import com.obvanor.sns.elements.NewUserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerBubbleListResponse extends JsonResponse {

	/**
	 * Entries keep server order, but those with an unhandled homeType are left out, so indexes
	 * here can differ from the raw array.
	 */
	public ArrayList<HomeBaseElement> user = new ArrayList<HomeBaseElement>();
	public String canAsk;
	public String canAskNum;
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// getJSONArray throws JSONException when "user" is missing or is not an array, which
		// aborts parsing before canAsk is read.
		JSONArray JsonArr = jsonObj.getJSONArray("user");
		this.canAsk = jsonObj.optString("canAsk");
		this.canAskNum = jsonObj.optString("canAskNum");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				String type = obj.optString("homeType");
				// optString gives an empty string for a missing homeType, which matches no branch,
				// so that entry is skipped.
				if (type.equals("111111")) {
					NewUserElement el = JSON.parseObject(obj.toString(),NewUserElement.class);	
					user.add(el);	
				}else if(type.equals("222222")){
						NewDynamicElement el = JSON.parseObject(obj.toString(),NewDynamicElement.class);	
						// 删除SubStr的新增的_s字符串
						NewDynamicElement.HomeDataMapEntity homeDataMapEntity = el.getHomeDataMap();
						// All nine picture slots are handled alike. A slot is skipped when
						// StringTools.isNull reports it or when it holds the literal text "null".
						// Otherwise the full list gets the URL with every "_s" removed, and the
						// preview list gets it unchanged; for example "a_s.jpg" adds "a.jpg" and
						// "a_s.jpg". Both lists gain entries in slot order 1 to 9.
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl1()) && !homeDataMapEntity.getPicUrl1().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl1().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl1());
						}
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl2()) && !homeDataMapEntity.getPicUrl2().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl2().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl2());
						}
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl3()) && !homeDataMapEntity.getPicUrl3().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl3().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl3());
						}		
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl4()) && !homeDataMapEntity.getPicUrl4().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl4().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl4());
						}
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl5()) && !homeDataMapEntity.getPicUrl5().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl5().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl5());
						}	
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl6()) && !homeDataMapEntity.getPicUrl6().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl6().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl6());
						}	
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl7()) && !homeDataMapEntity.getPicUrl7().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl7().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl7());
						}
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl8()) && !homeDataMapEntity.getPicUrl8().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl8().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl8());
						}		
						if(!StringTools.isNull(homeDataMapEntity.getPicUrl9()) && !homeDataMapEntity.getPicUrl9().equals("null")){
							el.getHomeDataMap().getPicUrls().add(el.getHomeDataMap().getPicUrl9().replace("_s", ""));
							el.getHomeDataMap().getPicPreviewUrls().add(homeDataMapEntity.getPicUrl9());
						}				
						
					user.add(el);
					
				}else if(type.equals("333333")){
					
				}else if(type.equals("444444")){
					
				}else if(type.equals("555555")){
					// Types 333333 and 444444 have empty branches, so those entries are dropped
					// like unknown types. Goods entries and 666666 entries are mapped directly,
					// with no further processing.
					NewGoodsElements el = JSON.parseObject(obj.toString(),NewGoodsElements.class);	
					user.add(el);	
				}else if(type.equals("666666")){
					NewButtleElement el = JSON.parseObject(obj.toString(),NewButtleElement.class);	
					user.add(el);	
				}else if(type.equals("777777")){
					NewCouponElement el = JSON.parseObject(obj.toString(),NewCouponElement.class);	
					// The type and ext labels are set only for codes 1 to 3; any other code leaves
					// that label as the parsed element already had it.
					MyCouponElement homeDataMapEntity = el.getHomeDataMap();
					int type1 = homeDataMapEntity.getCouponsType();// 券类型
					int value = homeDataMapEntity.getCouponsExt();// A/B/整张
					switch (type1) {
					case 1:
						homeDataMapEntity.setmCouponTypeStr("积分劵");
						break;
					case 2:
						homeDataMapEntity.setmCouponTypeStr("现金劵");
						break;
					case 3:
						homeDataMapEntity.setmCouponTypeStr("折扣劵");
						break;
					default:
						break;
					}
					
					switch (value) {
					case 1:
						homeDataMapEntity.setmCouponExtStr("A");
						break;
					case 2:
						homeDataMapEntity.setmCouponExtStr("B");
						break;
					case 3:
						homeDataMapEntity.setmCouponExtStr("整张");
						break;
					default:
						break;
					}
					// The hint is appended to, not replaced: the existing hint, then couponsValue,
					// the type label and the ext label. For example, couponsType 2, couponsExt 1
					// and value 10 append 10, the second type label and "A".
					homeDataMapEntity.setmCouponHintStr(homeDataMapEntity.getmCouponHintStr()+homeDataMapEntity.getCouponsValue()+homeDataMapEntity.getmCouponTypeStr() +homeDataMapEntity.getmCouponExtStr());
					user.add(el);	
				}
			}
		}
	}

}
