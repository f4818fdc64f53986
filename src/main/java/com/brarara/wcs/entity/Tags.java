/*
 * Plain data holder for a tag's id, name and description.
 */
package com.brarara.wcs.entity;

public class Tags
{
	public int id;

	public String name;

	public String desc;
}
