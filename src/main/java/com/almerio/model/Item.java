package com.almerio.model;

/**
 * One row of an info list: a title and its value.
 */
public class Item {
	private String title;
	private String description;

	/**
	 * Both fields stay null until set; a row then shows empty text.
	 */
	public Item() {
	}

	public Item(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
