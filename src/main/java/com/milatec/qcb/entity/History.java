/*
 * Plain record of a search-history entry: a numeric id and its text.
 */
package com.milatec.qcb.entity;

/**
 * 搜索历史（DbUtils 保存）
 */
public class History {
	private int id;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
