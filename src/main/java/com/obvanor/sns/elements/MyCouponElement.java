/*
 * Holds one coupon record as a plain mutable bean: raw coupon data (id, name, value, unit,
 * description, start time, deadline, status, give-out flag, input date), paging numbers and three
 * display strings. It extends nothing and parses nothing itself, so every field is filled through
 * its setter. NewCouponElement carries one instance as its payload.
 */
package com.obvanor.sns.elements;

/**
 * 我的 优惠券实体
 */
public class MyCouponElement {
	
	private String inputDate;
	private String isGiveOut;
	private String status;
	private int pageSize;
	private String couponsValue;
	private String couponsDesc;
	private int endRow;
	private String unit;
	private int startRow;
	private String couponsId;
	private String couponsStarttime;
	private int createNumber;
	private String couponsDeadline;
	private String couponsName;
	private int couponsExt;
	private int couponsType;
	/**
	 * The three display strings are separate from couponsType and couponsExt. Setting an int code
	 * leaves its matching text unchanged, so both must be set together to stay in step. They start
	 * as "" rather than null, so they can be concatenated or shown before any setter runs.
	 */
	private String mCouponTypeStr="";
	private String mCouponExtStr="";
	/**
	 * Starts with a preset Chinese hint instead of being empty, so a caller that never sets it
	 * still gets that text.
	 */
	private String mCouponHintStr="恭喜您捡到";
	/**
	 * hisId also starts as "", while every other String field here stays null until its setter
	 * runs.
	 */
	private String hisId="";
	public String getHisId() {
		return hisId;
	}
	public void setHisId(String hisId) {
		this.hisId = hisId;
	}
	/**
	 * These accessor names keep the lowercase m of their fields. A reflection-based mapper that
	 * derives property names from getters would see names such as mCouponTypeStr, so renaming an
	 * accessor changes that property name.
	 */
	public String getmCouponTypeStr() {
		return mCouponTypeStr;
	}
	public void setmCouponTypeStr(String mCouponTypeStr) {
		this.mCouponTypeStr = mCouponTypeStr;
	}
	public String getmCouponExtStr() {
		return mCouponExtStr;
	}
	public void setmCouponExtStr(String mCouponExtStr) {
		this.mCouponExtStr = mCouponExtStr;
	}
	public String getmCouponHintStr() {
		return mCouponHintStr;
	}
	public void setmCouponHintStr(String mCouponHintStr) {
		this.mCouponHintStr = mCouponHintStr;
	}
	public void setInputDate(String inputDate) {
		this.inputDate = inputDate;
	}
	public void setIsGiveOut(String isGiveOut) {
		this.isGiveOut = isGiveOut;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setCouponsValue(String couponsValue) {
		this.couponsValue = couponsValue;
	}
	public void setCouponsDesc(String couponsDesc) {
		this.couponsDesc = couponsDesc;
	}
	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}
	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}
	public void setCouponsStarttime(String couponsStarttime) {
		this.couponsStarttime = couponsStarttime;
	}
	public void setCreateNumber(int createNumber) {
		this.createNumber = createNumber;
	}
	public void setCouponsDeadline(String couponsDeadline) {
		this.couponsDeadline = couponsDeadline;
	}
	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}
	
	public int getCouponsExt() {
		return couponsExt;
	}
	public void setCouponsExt(int couponsExt) {
		this.couponsExt = couponsExt;
	}
	public int getCouponsType() {
		return couponsType;
	}
	public void setCouponsType(int couponsType) {
		this.couponsType = couponsType;
	}
	public String getInputDate() {
		return inputDate;
	}
	public String getIsGiveOut() {
		return isGiveOut;
	}
	public String getStatus() {
		return status;
	}
	public int getPageSize() {
		return pageSize;
	}
	public String getCouponsValue() {
		return couponsValue;
	}
	public String getCouponsDesc() {
		return couponsDesc;
	}
	public int getEndRow() {
		return endRow;
	}
	public String getUnit() {
		return unit;
	}
	public int getStartRow() {
		return startRow;
	}
	public String getCouponsId() {
		return couponsId;
	}
	public String getCouponsStarttime() {
		return couponsStarttime;
	}
	public int getCreateNumber() {
		return createNumber;
	}
	public String getCouponsDeadline() {
		return couponsDeadline;
	}
	public String getCouponsName() {
		return couponsName;
	}
}
