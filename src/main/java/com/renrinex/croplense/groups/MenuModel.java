package com.renrinex.croplense.groups;

/**
 * 
 * Model Class of a Menu entry: a title with an int, used as an icon or as an id
 * 
 */
public class MenuModel {

	String title;
	int image;

	public MenuModel(String title, int image) {
		super();
		this.title = title;
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public int getImage() {
		return image;
	}
}
