/*
 * Holds a serializable tag with an id, a title, a checked flag and a background resource id,
 * exposed only through plain getters and setters.
 */
package com.obvanor.sns.ui.view.widget;

import java.io.Serializable;

public class Tag implements Serializable {
	/**
	 * An explicit serialVersionUID stops Java serialization from deriving one from the class
	 * shape, so compatible field changes don't by themselves reject earlier serialized tags.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	private boolean isChecked;
	
	private int backgroundResId;
	
	/**
	 * Leaves id and backgroundResId at 0, title null and the tag unchecked.
	 */
	public Tag() {
		
	}
	
	public Tag(int _id, String _title) {
		this.id = _id;
		this.title = _title;
	}
	
	public int getBackgroundResId() {
		return backgroundResId;
	}


	public int getId() {
		return id;
	}


	public String getTitle() {
		return title;
	}


	public boolean isChecked() {
		return isChecked;
	}


	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}


	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
