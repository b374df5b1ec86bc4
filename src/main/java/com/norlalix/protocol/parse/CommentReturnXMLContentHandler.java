package com.norlalix.protocol.parse;

import com.norlalix.entity.Comment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析XML工具类
 */
public class CommentReturnXMLContentHandler extends DefaultHandler {

	/**
	 * comment实体
	 */
	private Comment comment;

	/**
	 * 当前标签
	 */
	private String localName;

	/** 当前元素的文本 */
	private StringBuffer sb = new StringBuffer();

	/** 标签Code */
	private String CODE = "Code";

	/** 标签 Message */
	private String MESSAGE = "Message";

	/** 标签 Status */
	private String STATUS = "Status";

	/**
	 * Nothing is reset here, so a handler reused for a second parse keeps the last comment until a
	 * new Status element starts.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The name is kept so that characters() knows which field the text belongs to.
		this.localName = localName;
		sb.setLength(0);
		if (STATUS.equals(this.localName)) {
			// A Comment exists only once a Status element has started. Before that, getComment()
			// returns null.
			comment = new Comment();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// This method may receive one element's text in several calls: the pieces are gathered,
		// and the field is set to the whole text read so far.
		sb.append(ch, start, length);
		if (CODE.equals(localName)) {
			comment.setReturnCode(sb.toString());
		} else if (MESSAGE.equals(localName)) {
			comment.setReturnMessage(sb.toString());
		} 
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Cleared so that whitespace between tags is not written into the last field.
		this.localName = null;
	}

	@Override
	public void endDocument() throws SAXException {

	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}//class End
