/*
 * Mutable holder of a user's account data: identity, image path, payment account id and name,
 * phone number with a separate numeric country code, device id, token, reward and point balances,
 * and a lock flag with its reason. Every field is private and accessed only through its paired
 * getter and setter, none of which validates, converts or derives anything, so callers must keep
 * related fields consistent. It carries the same fields as User plus the country code.
 */
package com.brarara.service.entity;

public class UserV2 {

	private long userId;

	private String userName;

	private String userImagePath;

	private String userAliPayId;
	
	private String messageLastUpdateTime;
	
	/**
	 * Reward amounts are doubles and point amounts are ints; history and current balances start at
	 * 0 and are stored apart, with no method here linking them.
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
	 * 	国家代码
	 */
	private int countryCode;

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
	 * Starts false, so the user reads as unlocked until setAccountLocked(true) is called.
	 */
	private boolean		isAccountLocked		= false;

	/**
	 * Independent of the lock flag; unlocking does not clear it, so the old reason can remain.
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
	 * Changes only the flag and leaves lockReason as it was.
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
	 * Replaces the current reward balance and leaves rewardHistoryBalance unchanged.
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

	/**
	 * Returns 0 when never set, since the int field has no initializer; it is kept apart from
	 * userNumberPhone and never joined to it here.
	 */
	public int getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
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
