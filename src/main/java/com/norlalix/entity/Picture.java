/*
 * Describes one picture record as strings: id, image path, small image path, text and type. A
 * record whose image path, text, small image path and type are all "0" is taken by
 * PictureActivity's loader as the end of the data.
 */
package com.norlalix.entity;

/**
 * 图片实体
 */
public class Picture {

	private String id;
	private String imagePath;
	private String imageText;
	private String smallImagePath;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageText() {
		return imageText;
	}

	public void setImageText(String imageText) {
		this.imageText = imageText;
	}

	public String getSmallImagePath() {
		return smallImagePath;
	}

	public void setSmallImagePath(String smallImagePath) {
		this.smallImagePath = smallImagePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
