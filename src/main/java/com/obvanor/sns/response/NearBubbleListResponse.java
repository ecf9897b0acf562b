/*
 * Builds a mixed feed list from the "data" array, choosing the element class for each object by
 * its "homeType" string and binding it with fastjson. Items of the NewDynamicElement type also get
 * two picture lists built from up to nine URL fields. Items of the NewCouponElement type get type
 * and ext labels and a hint composed from their numeric fields. Objects whose type has no branch,
 * or an empty branch, are left out, so datas follows input order with those gaps.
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

public class NearBubbleListResponse extends JsonResponse {
    /**
     * Each added element is one of five classes stored as HomeBaseElement: NewUserElement,
     * NewDynamicElement, NewGoodsElements, NewButtleElement or NewCouponElement.
     */
    public ArrayList<HomeBaseElement> datas = new ArrayList<HomeBaseElement>();

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if (JsonArr != null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                // A missing "homeType" gives "", which matches no branch, so the object is
                // skipped.
                String type = obj.optString("homeType");
                if (type.equals("111111"))
                {
                    NewUserElement el = JSON.parseObject(obj.toString(), NewUserElement.class);
                    this.datas.add(el);
                }else if (type.equals("222222"))
                {
                    NewDynamicElement el = JSON.parseObject(obj.toString(), NewDynamicElement.class);
                    // If getHomeDataMap returns null the next line throws, and parseBody sets
                    // status -1 with only the earlier items in datas.
                    NewDynamicElement.HomeDataMapEntity entity = el.getHomeDataMap();
                    // A slot is used only when StringTools.isNull returns false and it is not the
                    // literal text "null". Accepted slots append in order 1 to 9, so picUrls and
                    // picPreviewUrls stay index-aligned.
                    if (!StringTools.isNull(entity.getPicUrl1()) && !entity.getPicUrl1().equals("null"))
                    {
                        // replace removes every "_s", not only a suffix: "x_s/y_s.jpg" goes to
                        // picUrls as "x/y.jpg", while the preview list keeps "x_s/y_s.jpg".
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl1().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl1());
                    }

                    if (!StringTools.isNull(entity.getPicUrl2()) && !entity.getPicUrl2().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl2().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl2());
                    }

                    if (!StringTools.isNull(entity.getPicUrl3()) && !entity.getPicUrl3().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl3().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl3());
                    }

                    if (!StringTools.isNull(entity.getPicUrl4()) && !entity.getPicUrl4().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl4().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl4());
                    }

                    if (!StringTools.isNull(entity.getPicUrl5()) && !entity.getPicUrl5().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl5().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl5());
                    }

                    if (!StringTools.isNull(entity.getPicUrl6()) && !entity.getPicUrl6().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl6().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl6());
                    }

                    if (!StringTools.isNull(entity.getPicUrl7()) && !entity.getPicUrl7().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl7().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl7());
                    }

                    if (!StringTools.isNull(entity.getPicUrl8()) && !entity.getPicUrl8().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl8().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl8());
                    }

                    if (!StringTools.isNull(entity.getPicUrl9()) && !entity.getPicUrl9().equals("null"))
                    {
                        entity.getPicUrls().add(el.getHomeDataMap().getPicUrl9().replace("_s",""));
                        entity.getPicPreviewUrls().add(entity.getPicUrl9());
                    }




                    // The item is added only after all nine slots are checked; the next two types
                    // have empty branches and add nothing.
                    this.datas.add(el);
                } else if (type.equals("333333"))
                {

                } else if (type.equals("444444"))
                {

                } else if (type.equals("555555"))
                {
                    // NewGoodsElements and NewButtleElement items are added exactly as fastjson
                    // binds them.
                    NewGoodsElements el = JSON.parseObject(obj.toString(), NewGoodsElements.class);
                    this.datas.add(el);
                } else if (type.equals("666666"))
                {
                    NewButtleElement el = JSON.parseObject(obj.toString(), NewButtleElement.class);
                    this.datas.add(el);
                } else if (type.equals("777777"))
                {
                    // The coupon wrapper is bound first, then its MyCouponElement is decorated in
                    // place before the wrapper is added.
                    NewCouponElement el = JSON.parseObject(obj.toString(), NewCouponElement.class);
                    MyCouponElement entity = el.getHomeDataMap();
                    // Only values 1, 2 and 3 set a label; any other value leaves the label the
                    // element already had, and that is what flows into the hint.
                    int couponType = entity.getCouponsType();
                    int couponExt = entity.getCouponsExt();
                    switch (couponType)
                    {
                        case 1:
                            entity.setmCouponTypeStr("积分劵");
                            break;
                        case 2:
                            entity.setmCouponTypeStr("现金劵");
                            break;
                        case 3:
                            entity.setmCouponTypeStr("折扣劵");
                            break;
                    }

                    switch (couponExt)
                    {
                        // couponsExt uses the same 1 to 3 scheme with its own labels.
                        case 1:
                            entity.setmCouponExtStr("A");
                            break;
                        case 2:
                            entity.setmCouponExtStr("B");
                            break;
                        case 3:
                            entity.setmCouponExtStr("整张");
                            break;
                    }
                    // Appends to the existing hint rather than replacing it. For couponsType 2,
                    // couponsExt 1 and a value of 50, the hint becomes its old text, then "50",
                    // then the type-2 label, then "A".
                    entity.setmCouponHintStr(entity.getmCouponHintStr() + entity.getCouponsValue() + entity.getmCouponTypeStr() + entity.getmCouponExtStr());
                    this.datas.add(el);
                }
            }
        }
    }

}
