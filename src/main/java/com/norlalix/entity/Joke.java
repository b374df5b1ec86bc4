/*
 * Holds a joke's subject, which JokeAdapter shows as the row title, and its content.
 * JokeXMLContentHandler fills both.
 */
package com.norlalix.entity;

/**
 * 段子实体
 */
public class Joke {

	private String subject;
	private String content;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
