/*
 * Integer codes for whether a task or its group can be applied for; the values 4 to 6 have no
 * constant.
 */
package com.brarara.wcs.entity;

public interface TaskApplyStatus {
	public static final int NORMAL = 0;// 正常状态

	public static final int GROUP_TASK_CAN_APPLY = 1;// 组合任务，原子任务均可申请

	public static final int GROUP_TASK_JUSTGROUP_CAN_APPLY = 2;// 组合任务可以申请，但原子任务不能申请

	public static final int GROUP_HAS_APPLY = 3;// 已经申请了任务，或者已申请通过

	public static final int BADGE_TASK_HAS_NOT_ABDGE = 7;// 徽章任务，没有所需徽章
	
}
