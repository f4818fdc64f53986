/*
 * Serializable item with an id, name, optional icon, order position and selection value, reachable
 * both through public fields and through getters and setters. The five-argument constructor chains
 * to the four-argument one and then adds the icon, so the shorter form leaves icon null.
 */
package com.brarara.service.entity;

import java.io.Serializable;

/**
 * 栏目对应的类
*/
public class ChannelItem implements Serializable {

	/**
	 * Fixed serialization id; changing it stops earlier serialized instances from being read back
	 * by Java serialization.
	 */
	private static final long serialVersionUID = -6465237897027410019L;
	/**
	 * 栏目对应ID
	*/
	public Long id;
	/**
	 * 栏目对应NAME
	*/
	public String name;
	/**
	 * 栏目表示图片
	*/
	public String icon;
	/**
	 * 排序
	*/
	public Integer orderId;
	/**
	 * 选择
	*/
	public Integer selected;

	/**
	 * Leaves every field null, so getId and getOrderId throw until their fields are set.
	 */
	@SuppressWarnings("unused")
	public ChannelItem() {
	}

	public ChannelItem( long id, String name, int orderId,
						int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;

	}
	public ChannelItem( long id, String name,String icon, int orderId,
						int selected) {
		this( id,  name,  orderId,
				 selected);
		this.icon = icon;

	}

	/**
	 * Unboxes the Long field, so it throws NullPointerException while id is null.
	 */
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unboxes orderId and throws NullPointerException when it was never set.
	 */
	public int getOrderId() {
		return orderId;
	}

	public Integer getSelected() {
		return selected;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		// orderId is not part of this text.
		return "ChannelItem [id=" + id + ", name=" + name + ",icon = "+icon+", selected=" + selected
				+ "]";
	}

}
