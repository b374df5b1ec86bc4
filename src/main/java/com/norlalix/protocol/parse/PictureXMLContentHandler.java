package com.norlalix.protocol.parse;

import com.norlalix.entity.Picture;
import com.norlalix.util.SMHappyClientTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析XML工具类
 */
public class PictureXMLContentHandler extends DefaultHandler {

    /** picture实体 */
    private Picture picture;

    /** PictureList集合 */
    private ArrayList<Picture> pictureList;

    /** 当前解析的元素标签 */
    private String localName;

    /** 当前元素的文本 */
    private StringBuffer sb = new StringBuffer();

    /** 标签 Picture */
    private String PICTURE = "Picture";
    
    /** 标签 ID */
    private String ID = "ID";

    /** 标签 ImagePath */
    private String IMAGEPATH = "ImagePath";

    /** 标签 ImageText */
    private String IMAGETEXT = "ImageText";

    /** 标签 SmallImagePath */
    private String SMALLIMAGEPATH = "SmallImagePath";

    /** 标签 TYPE */
    private String TYPE = "Type";

    @Override
    public void startDocument() throws SAXException {
        // The list is made new for each parse. A document without Picture elements gives an empty
        // list.
        pictureList = new ArrayList<Picture>();
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
        this.localName = localName;
        sb.setLength(0);
        if (PICTURE.equals(this.localName)) {
            // Each Picture element starts a fresh object. Fields that come later are written to it
            // until the next Picture element starts.
            picture = new Picture();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls (an escaped character is a call of its
        // own): the pieces are gathered, and the field is set to the whole text read so far.
        sb.append(ch, start, length);
        if (ID.equals(localName)) {
            picture.setId(sb.toString());
        } else if (IMAGEPATH.equals(localName)) {
            picture.setImagePath(sb.toString());
        } else if (IMAGETEXT.equals(localName)) {
            try {
                // Only the image text is passed through UTFToString. If that throws
                // UnsupportedEncodingException, the text keeps its earlier value and parsing goes on.
                picture.setImageText(SMHappyClientTools.UTFToString(sb.toString()));
            } catch (UnsupportedEncodingException e) {
            }
        } else if (SMALLIMAGEPATH.equals(localName)) {
            picture.setSmallImagePath(sb.toString());
        } else if (TYPE.equals(localName)) {
            picture.setType(sb.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Reset so that whitespace after a closing tag does not overwrite the field just read.
        this.localName = null;
        if (PICTURE.equals(localName)) {
            // Added only when the Picture element closes. The same object stays in the list after
            // getPicture() is called.
            pictureList.add(picture);
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPictureList(ArrayList<Picture> pictureList) {
        this.pictureList = pictureList;
    }

    public ArrayList<Picture> getPictureList() {
        return pictureList;
    }
}//class End
