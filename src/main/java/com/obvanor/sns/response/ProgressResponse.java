/*
 * Reads "data" from the envelope as an int into progress, 0 when absent or not numeric.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class ProgressResponse extends JsonResponse
{
	public int progress;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		this.progress = jsonObj.optInt("data");
	}

}
