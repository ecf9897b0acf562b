/*
 * Parses a photo's type, url and preview url from JSON, with "" for missing keys.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class PhotoBElement extends BaseElement {
	      public String type;
	      public String url;
	      public String preUrl;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		this.type = jsonObj.optString("type");
		this .url = jsonObj.optString("url");
		this.preUrl= jsonObj.optString("preUrl");
		
	}
	@Override
	public String toString() {
		// Joins the three values with uneven separators: type "1", url "a.jpg" and preUrl "b.jpg"
		// give "1 ,a.jpg, b.jpg".
		return type+" ,"+url+", "+preUrl;
	}

}
