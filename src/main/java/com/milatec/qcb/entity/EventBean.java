/*
 * Carries a string map and a sender name; both are set in the constructor and have no setters.
 */
package com.milatec.qcb.entity;

import java.util.Map;

/**
 * EventBus 事件：数据与发送方名称
 */
public class EventBean {
	private Map<String, String> map;
	private String postName;

	public EventBean(Map<String, String> map, String postName) {
		this.map = map;
		this.postName = postName;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public String getPostName() {
		return postName;
	}
}
