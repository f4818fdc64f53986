/*
 * Integer status codes for a group task, from abandoned to timed out; the values 2, 3 and 8 have
 * no constant.
 */
package com.brarara.wcs.entity;

public interface GroupStatus
{
	public final int STATUS_ABANDONED = 1;// 放弃
	
	public final int STATUS_WORKING = 4;// 做任务中
	
	public final int STATUS_WAIT_APPROVAL = 5;// 提交了任务等待审批
	
	public final int STATUS_REJECT = 6;// 任务没通过
	
	public final int STATUS_PASSED = 7;// 任务通过
	
	public final int STATUS_TIME_OUT = 9;// 提交的时候超时
}
