/*
 * Pairs a PhotoAdapter with a list of PhotoElement. parseJson reads nothing, so arr starts empty
 * and holds only what is added to it directly.
 */
package com.obvanor.sns.elements;

import com.obvanor.sns.ui.adapter.PhotoAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoAlbumElement extends BaseElement {
	public PhotoAdapter adapter;
	 public ArrayList<PhotoElement> arr = new ArrayList<PhotoElement>();
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
	}

}
