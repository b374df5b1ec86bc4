package com.norlalix.protocol.parse;

import com.norlalix.entity.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析XML工具类
 */
public class UserXMLContentHandler extends DefaultHandler {

    /** user实体 */
    private User user;

    /** 当前解析的元素标签 */
    private String localName;

    /** 当前元素的文本 */
    private StringBuffer sb = new StringBuffer();

    /** 标签 UUID */
    private String UUID = "UUID";

    /** 标签 Code */
    private String CODE = "Code";

    /** 标签 Message */
    private String MESSAGE = "Message";

    @Override
    public void startDocument() throws SAXException {
        // A User is always created, so getUser() is not null after parsing, even when no UUID,
        // Code or Message tag appears.
        user = new User();
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
        // No element creates an object here. The tag name alone decides which field is set.
        this.localName = localName;
        sb.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in pieces (an escaped character is a piece of its own): they are
        // gathered, and the field is set to the whole text read so far.
        sb.append(ch, start, length);
        if (UUID.equals(localName)) {
            user.setUuid(sb.toString());
        } else if (CODE.equals(localName)) {
            user.setReturnCode(sb.toString());
        } else if (MESSAGE.equals(localName)) {
            user.setReturnMessage(sb.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Cleared so that whitespace between elements is not written into Code, Message or UUID.
        this.localName = null;
    }

    @Override
    public void endDocument() throws SAXException {

    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}//class End
