package com.brarara.wcs.entity;

/**
 * Result of taking a task, carried by ApplyTaskV2Event. The sources read nothing from it.
 */
public class ApplyTaskInfo {
}
