/*
 * Serializable bean for one event record, with string fields for text, URLs, times and types, and
 * int fields for id, order and paging rows. It only stores values through its setters and returns
 * them through its getters, with no parsing or checks.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class layout. Adding or removing
 * a field therefore stops earlier serialized instances from being read back.
 */
public class CloudEventElement implements Serializable {
	private String eventDesc;
	/**
	 * The int fields default to 0 and the string fields to null until their setters are called.
	 */
	private int endRow;
	private String endTime;
	private String createTime;
	private String status;
	/**
	 * pageSize, startRow and endRow sit beside the event data and are stored like any other field,
	 * with nothing linking them.
	 */
	private int pageSize;
	private String displayTypeUrl;
	private int startRow;
	private int eventOrder;
	private String eventUrl;
	private String displayType;
	private String eventType;
	private String playType;
	private String eventName;
	private String startTime;
	private int eventId;

	/**
	 * Setters assign as given, with no range, null or format check.
	 */
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}


	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setDisplayTypeUrl(String displayTypeUrl) {
		this.displayTypeUrl = displayTypeUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public void setEventOrder(int eventOrder) {
		this.eventOrder = eventOrder;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Getters return the stored value or reference as it is.
	 */
	public String getEventDesc() {
		return eventDesc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getDisplayTypeUrl() {
		return displayTypeUrl;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public String getEventType() {
		return eventType;
	}

	public String getPlayType() {
		return playType;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getEndRow() {
		return endRow;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getEventId() {
		return eventId;
	}

	public int getStartRow() {
		return startRow;
	}

	public String getDisplayType() {
		return displayType;
	}

	public int getEventOrder() {
		return eventOrder;
	}

	public String getEventName() {
		return eventName;
	}
	
	
}
