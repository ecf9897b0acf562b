/*
 * Reads the "headImg" and "headImgPreview" values; each becomes an empty string when its key is
 * missing.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class UploadHeadImgResponse  extends JsonResponse {
    public String headImgUrl ;
    public String headImgPreviewUrl ;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        headImgUrl = jsonObj.optString("headImg");
        headImgPreviewUrl = jsonObj.optString("headImgPreview");
    }
}
