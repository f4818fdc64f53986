/*
 * Mutable holder of a user's account data: identity, image path, payment account id and name,
 * phone number, device id, token, reward and point balances, and a lock flag with its reason.
 * Every field is private and read or written only through its getter and setter, none of which
 * validates, converts or derives a value, so any consistency between fields rests on the callers.
 */
package com.brarara.service.entity;

public class User {

	private long userId;

	private String userName;

	private String userImagePath;

	private String userAliPayId;
	
	/**
	 * Kept as a String; nothing here parses or checks its format.
	 */
	private String messageLastUpdateTime;
	
	/**
	 * Rewards are doubles and points are ints; the history and current balances are separate
	 * fields, all starting at 0, and no method here keeps them in step.
	 */
	private double				rewardHistoryBalance		= 0;
	
	private int				pointHistoryBalance		= 0;
	
	private double				rewardBalance		= 0;
	
	private int				pointBalance		= 0;

	/**
	 * 	手机号码
	 */
	private String userNumberPhone;

	/**
	 * 	支付宝名称
	 */
	private String			userAliPayName;

	/**
	 * 	设备Id
	 */
	private String			userDeviceId;

	/**
	 * 	token
	 */
	private String token;

	/**
	 * Starts false, so a user reads as unlocked until setAccountLocked(true) is called.
	 */
	private boolean		isAccountLocked		= false;

	/**
	 * Set independently of the lock flag and not cleared when the flag goes back to false, so a
	 * stale reason can remain.
	 */
	private String		lockReason;

	public String getLockReason() {
		return lockReason;
	}

	public void setLockReason(String lockReason) {
		this.lockReason = lockReason;
	}        

	public boolean isAccountLocked() {
		return isAccountLocked;
	}

	/**
	 * Only flips the flag; it does not touch lockReason.
	 */
	public void setAccountLocked(boolean isAccountLocked) {
		this.isAccountLocked = isAccountLocked;
	}      

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImagePath() {
		return userImagePath;
	}

	public void setUserImagePath(String userImagePath) {
		this.userImagePath = userImagePath;
	}

	public String getUserAliPayId() {
		return userAliPayId;
	}

	public void setUserAliPayId(String userAliPayId) {
		this.userAliPayId = userAliPayId;
	}

	public String getMessageLastUpdateTime() {
		return messageLastUpdateTime;
	}

	public void setMessageLastUpdateTime(String messageLastUpdateTime) {
		this.messageLastUpdateTime = messageLastUpdateTime;
	}

	public double getRewardHistoryBalance() {
		return rewardHistoryBalance;
	}

	public void setRewardHistoryBalance(double rewardHistoryBalance) {
		this.rewardHistoryBalance = rewardHistoryBalance;
	}

	public int getPointHistoryBalance() {
		return pointHistoryBalance;
	}

	public void setPointHistoryBalance(int pointHistoryBalance) {
		this.pointHistoryBalance = pointHistoryBalance;
	}

	public double getRewardBalance() {
		return rewardBalance;
	}

	/**
	 * Overwrites the current reward balance without changing rewardHistoryBalance.
	 */
	public void setRewardBalance(double rewardBalance) {
		this.rewardBalance = rewardBalance;
	}

	public String getUserNumberPhone() {
		return userNumberPhone;
	}

	public void setUserNumberPhone(String userNumberPhone) {
		this.userNumberPhone = userNumberPhone;
	}

	public String getUserAliPayName() {
		return userAliPayName;
	}

	public void setUserAliPayName(String userAliPayName) {
		this.userAliPayName = userAliPayName;
	}

	public void setPointBalance(int pointBalance) {
		this.pointBalance = pointBalance;
	}

	public int getPointBalance() {
		return pointBalance;
	}

	public String getUserDeviceId() {
		return userDeviceId;
	}

	public void setUserDeviceId(String userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	/**
	 * Returns the token exactly as last set, or null if it never was.
	 */
	public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
