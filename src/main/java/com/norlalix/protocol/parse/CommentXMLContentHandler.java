/*
 * Builds a list of comments by SAX: startDocument makes an empty list, each Comment start tag
 * makes a new Comment, text inside Name and Content is appended to its fields, and each Comment
 * end tag adds it to the list. The localName field tracks the element being read and is cleared at
 * every end tag. getComment returns the last Comment built.
 */
package com.norlalix.protocol.parse;

import com.norlalix.entity.Comment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析XML工具类
 */
public class CommentXMLContentHandler extends DefaultHandler {

	/**
	 * comment实体
	 */
	private Comment comment;

	/**
	 * 评论集合
	 */
	private ArrayList<Comment> commentList;

	/**当前标签*/
	private String localName;

	/** 标签Comment */
	private String COMMENT = "Comment";

	/** 标签 名字*/
	private String NAME = "Name";
	
	/** 标签 CONTENT*/
	private String CONTENT = "Content";

	@Override
	public void startDocument() throws SAXException {
		// A fresh list for each document, so a reused handler does not keep entries from an
		// earlier parse.
		commentList = new ArrayList<Comment>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.localName = localName;
		if (COMMENT.equals(this.localName)) {
			// Only a Comment start tag makes a new object; Name and Content tags keep writing into
			// the current one.
			comment = new Comment();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		StringBuffer sb = new StringBuffer();
		sb.append(ch, start, length);
		// A text may come in pieces (an escaped "&" or "<" is a piece of its own): append them.
		if (NAME.equals(localName)) {
			// The null check keeps the first piece from getting a "null" prefix: pieces "Tom ",
			// "&", " Jerry" give "Tom & Jerry".
			comment.setUserName(comment.getUserName() == null ? sb.toString() : comment.getUserName() + sb);
		} else if (CONTENT.equals(localName)) {
			comment.setContent(comment.getContent() == null ? sb.toString() : comment.getContent() + sb);
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Clearing localName stops text after a closing tag, such as whitespace before the next
		// element, from being added to the last field.
		this.localName = null;
		// Compares the parameter, because the field was just cleared.
		if (localName.equals(COMMENT)) {
			commentList.add(comment);
		}
	}

	@Override
	public void endDocument() throws SAXException {

	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}//class End
