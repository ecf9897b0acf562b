/*
 * Fills its single pre-built MyBottleElement from the payload, which is the "data" object when
 * present and otherwise the envelope.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.MyBottleElement;

import org.json.JSONObject;

public class PickBottleResponse extends JsonResponse
{
	public MyBottleElement myBottleElement=new MyBottleElement();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		if (jsonObj!=null) {
			myBottleElement.parseJson(jsonObj);
		}
	}

}
