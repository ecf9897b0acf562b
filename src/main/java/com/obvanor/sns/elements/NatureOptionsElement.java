/*
 * Represents one selectable option of a test. It parses the option's server fields from JSON and
 * also carries local UI state (a background resource id, a display title, a checked flag and an
 * id) that the JSON does not set. parseJson copies each key into a public String field and then
 * mirrors testOptionTitle into title, so getTitle works the same for parsed and hand-built
 * options. NatureQuestionElement builds its list of these from its optionList.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class NatureOptionsElement extends BaseElement {

	private static final long serialVersionUID = 2684657309332033242L;
	/** 背景资源 */
	private int backgroundResId;
	
	/** 标题 */
	private String title;
	
	/**
	 * isChecked and id are never set by parseJson or the constructors, so they stay false and 0
	 * until setChecked and setId are called.
	 */
	private boolean isChecked;
	
	private int id;
	
	public String createTime;
	public String testId;
	public String createUserId;
	public String testOptionTitle;
	public String testOptionDesc;
	public String testOptionSex;
	public String testOptionId;
	public String order;
	public String sort;
	public String currentPage;
	public String pageSize;
	public String startRow;
	public String startTime;
	public String endRow;
	public String rows;
	public String endTime;
	public String page;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// optString returns "" for a missing key, so every public field is non-null after parsing,
		// and numbers arrive as their text.
		this.createTime = jsonObj.optString("createTime");
		this.testId = jsonObj.optString("testId");
		this.createUserId = jsonObj.optString("createUserId");
		this.testOptionTitle = jsonObj.optString("testOptionTitle");
		this.testOptionDesc = jsonObj.optString("testOptionDesc");
		this.testOptionSex = jsonObj.optString("testOptionSex");
		this.testOptionId = jsonObj.optString("testOptionId");
		this.order = jsonObj.optString("order");
		this.sort = jsonObj.optString("sort");
		this.currentPage = jsonObj.optString("currentPage");
		this.pageSize = jsonObj.optString("pageSize");
		this.startRow = jsonObj.optString("startRow");
		this.startTime = jsonObj.optString("startTime");
		this.endRow = jsonObj.optString("endRow");
		this.rows = jsonObj.optString("rows");
		this.endTime = jsonObj.optString("endTime");
		this.page = jsonObj.optString("page");
		// Runs last, after testOptionTitle is assigned, so a missing title key leaves title as "".
		setTitle(testOptionTitle);
	}

	public NatureOptionsElement() {
	}

	/**
	 * @param backgroundResId
	 * @param title
	 */
	public NatureOptionsElement(int backgroundResId, String title) {
		this.backgroundResId = backgroundResId;
		this.title = title;
	}
	public NatureOptionsElement(String title) {
		this.title = title;
	}
	/**
	 * @return the backgroundResId
	 */
	public int getBackgroundResId() {
		return backgroundResId;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the isChecked
	 */
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * @param backgroundResId
	 *            the backgroundResId to set
	 */
	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	/**
	 * @param isChecked
	 *            the isChecked to set
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
