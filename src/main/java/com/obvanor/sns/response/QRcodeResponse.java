/*
 * Keeps the "QRCodeUrl" string from the payload in data, "" when the key is absent.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class QRcodeResponse extends JsonResponse
{
	public String data = "";

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
        if (jsonObj != null)
        {
            data = jsonObj.optString("QRCodeUrl");
        }
	}
}
