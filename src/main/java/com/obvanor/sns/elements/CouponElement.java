/*
 * Coupon record that can be built two ways: by the ten-argument constructor or by the no-argument
 * constructor followed by parseJson. Both paths map the numeric type and ext codes to label
 * strings and then append value, type label and ext label to the hint prefix.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 优惠券实体类 
 */
public class CouponElement extends BaseElement {
	/**优惠券id*/
	public String mCouponId;
	/**优惠券名称*/
	public String mCouponName;
	/**优惠卷类型 1积分的，2现金的，3折扣的*/
	public int mCouponType;
	/**优惠卷类型 1为A类型，2为B类型，3为整张*/
	public int mCouponExt;
	/**优惠卷面值*/
	public String mCouponValue;
	/**优惠卷生效开始时间*/
	public String mCouponStartTime;
	/**优惠卷截止时间*/
	public String mCouponDeadTime;
	/**优惠券描述*/
	public String mCouponDesc;
	/**单位*/
	public int mCouponUnit;
	
	//额外的
	/**优惠卷类型名称*/
	public String mCouponTypeStr="";
	/**优惠卷扩展类型名称*/
	public String mCouponExtStr="";
	/**优惠卷提示语*/
	public String mCouponHintStr="恭喜您捡到";

	//添加的字段
	public String hisId;
	public String inputDate;
	public String isGiveOut;
	public String status;
	public String pageSize;
	public String endRow;
	public String startRow;
	public String createNumber;
	
	/**
	 * Leaves every field at its default, so parseJson or direct assignment has to fill it.
	 */
	public CouponElement(){
		
	}

	/**
	 * The argument order differs from the field order: value, start time and deadline come before
	 * the int type and ext codes.
	 */
	public CouponElement(String couponId, String couponName, String couponValue, String couponStarttime,
						 String couponDeadline, int couponType, int couponExt, String couponDesc, int couponUnitType, String hisId){
		mCouponId = couponId;
		mCouponName = couponName;
		mCouponValue = couponValue;
		mCouponStartTime = couponStarttime;
		mCouponDeadTime = couponDeadline;
		mCouponType = couponType;
		mCouponExt = couponExt;
		mCouponDesc = couponDesc;
		mCouponUnit = couponUnitType;
		this.hisId = hisId;

		//额外的
		//优惠卷类型
		switch (couponType) {
		case 1:
			mCouponTypeStr = "积分劵";
			break;
		case 2:
			mCouponTypeStr = "现金劵";
			break;
		case 3:
			mCouponTypeStr = "折扣劵";
			break;
		default:
			break;
		}

		//优惠卷扩展
		switch (couponExt) {
		case 1:
			mCouponExtStr = "A";
			break;
		case 2:
			mCouponExtStr = "B";
			break;
		case 3:
			mCouponExtStr = "整张";
			break;
		default:
			break;
		}

		// For example, value "10", type 2 and ext 1 give the hint "恭喜您捡到10现金劵A". A null value is
		// written into the hint as "null".
		mCouponHintStr += this.mCouponValue + mCouponTypeStr + mCouponExtStr;

		
	}
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// A null object leaves every field unchanged.
		if (jsonObj != null){
			this.mCouponId = jsonObj.optString("couponsId");
			this.mCouponName = jsonObj.optString("couponsName");
			this.mCouponValue = jsonObj.optString("couponsValue");
			this.mCouponStartTime = jsonObj.optString("couponsStarttime");
			this.mCouponDeadTime = jsonObj.optString("couponsDeadline");
			// A missing or non-numeric type, ext or unit becomes 0. That code matches no case, so
			// the labels stay empty.
			this.mCouponType = jsonObj.optInt("couponsType",0);
			this.mCouponExt = jsonObj.optInt("couponsExt",0);
			this.mCouponDesc = jsonObj.optString("couponsDesc");
			this.mCouponUnit = jsonObj.optInt("unit",0);
			this.hisId = jsonObj.optString("hisId");
			this.inputDate = jsonObj.optString("inputDate");
			this.isGiveOut = jsonObj.optString("isGiveOut");
			this.status = jsonObj.optString("status");
			this.pageSize = jsonObj.optString("pageSize");
			this.endRow = jsonObj.optString("endRow");
			this.startRow = jsonObj.optString("startRow");
			this.createNumber = jsonObj.optString("createNumber");

			
			//额外的
			//优惠卷类型
			switch (this.mCouponType) {
				case 1:
					this.mCouponTypeStr = "积分劵";
					break;
				case 2:
					this.mCouponTypeStr = "现金劵";
					break;
				case 3:
					this.mCouponTypeStr = "折扣劵";
					break;
				default:
				break;
			}

			//优惠卷扩展
			switch (this.mCouponExt) {
				case 1:
					this.mCouponExtStr = "A";
					break;
				case 2:
					this.mCouponExtStr = "B";
					break;
				case 3:
					this.mCouponExtStr = "整张";
					break;
				default:
				break;
			}

			// The hint grows with +=. A second parseJson on the same object appends again, for
			// example giving "恭喜您捡到10现金劵A10现金劵A".
			this.mCouponHintStr += this.mCouponValue + this.mCouponTypeStr + this.mCouponExtStr;
		}
		
	}

}
