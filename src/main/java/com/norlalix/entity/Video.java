/*
 * Holds one video record as five strings with no checks, so any field may be null or empty.
 * Setters store the given value as is. VideoXMLContentHandler creates one instance per Video
 * element and fills it as text arrives, so videoText holds the result of UTFToString.
 */
package com.norlalix.entity;

/**
 * 视频实体
 */
public class Video {

    /**ID*/
	private String id;
	
	/**视频图片地址*/
	private String videoImagePath;
	
	/**视频文字介绍*/
	private String videoText;
	
	/**视频地址*/
	private String videoPath;
	
	/**视频文字微博文字介绍*/
	private String videoTextWeiBo;
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getVideoImagePath() {
		return videoImagePath;
	}
	
	public void setVideoImagePath(String videoImagePath) {
		this.videoImagePath = videoImagePath;
	}
	
	public String getVideoText() {
		return videoText;
	}
	
	public void setVideoText(String videoText) {
		this.videoText = videoText;
	}
	
	public String getVideoPath() {
		return videoPath;
	}
	
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	
	public String getVideoTextWeiBo() {
		return videoTextWeiBo;
	}

	public void setVideoTextWeiBo(String videoTextWeiBo) {
		this.videoTextWeiBo = videoTextWeiBo;
	}

	@Override
	public String toString() {
		// Joins all five fields with labels. A null field prints as "null" and does not throw.
		return "ID-->"+this.id+"   videoImagePath-->"+this.videoImagePath+"   videoText-->"+this.videoText
				+"   videoPath-->"+this.videoPath+"   videoTextWeiBo-->"+this.videoTextWeiBo;
	}
	
}
