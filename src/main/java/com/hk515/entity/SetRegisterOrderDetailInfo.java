/*
 * Holds the details of one registration order: id, status, a queue-start flag, a location and
 * three text fields. It can be built empty and filled through setters, or filled in one step by
 * the seven-argument constructor.
 */
package com.hk515.entity;

public class SetRegisterOrderDetailInfo {
	//订单号
	private long orderId;
	
	//订单状态
	private int orderStatus;
	
	//是否开始取号
	private boolean isQueueStart;
	
	//就诊位置
	private String visitLocation;
	
	//就诊前多少分钟
	private String visitBeforeTime;
	
	//进入取号界面提示
	private String visitHintText;
	
	//订单退号提示
	private String refundHintText;

	
	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}


	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public boolean isQueueStart() {
		return isQueueStart;
	}

	public void setIsQueueStart(boolean isQueueStart) {
		this.isQueueStart = isQueueStart;
	}

	public String getVisitLocation() {
		return visitLocation;
	}

	public void setVisitLocation(String visitLocation) {
		this.visitLocation = visitLocation;
	}

	public String getVisitBeforeTime() {
		return visitBeforeTime;
	}

	public void setVisitBeforeTime(String visitBeforeTime) {
		this.visitBeforeTime = visitBeforeTime;
	}

	public String getVisitHintText() {
		return visitHintText;
	}

	public void setVisitHintText(String visitHintText) {
		this.visitHintText = visitHintText;
	}

	public String getRefundHintText() {
		return refundHintText;
	}

	public void setRefundHintText(String refundHintText) {
		this.refundHintText = refundHintText;
	}

	/**
	 * Leaves orderId and orderStatus at 0, the flag false and the strings null until setters run.
	 */
	public SetRegisterOrderDetailInfo(){
		
	}
	
	/**
	 * Assigns each argument to the field of the same name, in parameter order. No argument is
	 * checked, so null strings and any status value are kept.
	 */
	public SetRegisterOrderDetailInfo(long orderId, int orderStatus,
			boolean isQueueStart, String visitLocation, String visitBeforeTime, 
			String visitHintText, String refundHintText) {
		//订单号
		this.orderId = orderId;
		
		//订单状态
		this.orderStatus = orderStatus;
		
		//是否开始取号
		this.isQueueStart = isQueueStart;
		
		//就诊位置
		this.visitLocation = visitLocation;
		// visitBeforeTime is a String, so a count such as "30" arrives as text and must be parsed
		// before use.
		this.visitBeforeTime = visitBeforeTime;
		this.visitHintText = visitHintText;
		this.refundHintText = refundHintText;
	}
	
	
	
}
