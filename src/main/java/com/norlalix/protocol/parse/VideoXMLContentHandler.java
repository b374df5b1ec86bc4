package com.norlalix.protocol.parse;

import com.norlalix.entity.Video;
import com.norlalix.util.SMHappyClientTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 视频实体解析XML
 */
public class VideoXMLContentHandler extends DefaultHandler {

    /** video实体 */
    private Video video;

    /** VIDEOList集合 */
    private ArrayList<Video> videoList;

    /** 当前解析的元素标签 */
    private String localName;

    /** 当前元素的文本 */
    private StringBuffer sb = new StringBuffer();

    /** 标签 VIDEO */
    private String VIDEO = "Video";
    
    /** 标签 ID */
    private String ID = "ID";

    /** 标签 VideoImagePath */
    private String VIDEOIMAGEPATH = "VideoImagePath";

    /** 标签 VideoText */
    private String VIDEOTEXT = "VideoText";

    /** 标签 AndroidVideoPath */
    private String VIDEOPATH = "AndroidVideoPath";

    /** 微博视频文字介绍 */
    private String WEIBO = "WeiBo";

    @Override
    public void startDocument() throws SAXException {
        // The list is new for every parse. A response without Video elements gives an empty list.
        videoList = new ArrayList<Video>();
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
        this.localName = localName;
        sb.setLength(0);
        if (VIDEO.equals(this.localName)) {
        	// Each Video element gets a new object. Tags that come later fill this object until
        	// the next Video element begins.
        	video = new Video();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One text node may come through several calls (an escaped character is a call of its
        // own): the pieces are gathered, and the field is set to the whole text read so far.
        sb.append(ch, start, length);
        if (ID.equals(localName)) {
        	video.setId(sb.toString());
        } else if (VIDEOIMAGEPATH.equals(localName)) {
        	video.setVideoImagePath(sb.toString());
        } else if (VIDEOTEXT.equals(localName)) {
            try {
                // Only VideoText is converted with UTFToString. If that fails, videoText keeps
                // its earlier value and the parse continues.
                video.setVideoText(SMHappyClientTools.UTFToString(sb.toString()));
            } catch (UnsupportedEncodingException e) {
            }
        } else if (VIDEOPATH.equals(localName)) {
        	video.setVideoPath(sb.toString());
        } else if (WEIBO.equals(localName)) {
        	//微博视频文案
        	video.setVideoTextWeiBo(sb.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Reset so that whitespace after a closing tag does not replace the value just read.
        this.localName = null;
        if (VIDEO.equals(localName)) {
        	// The video is added at its closing tag, so the list order matches the document.
        	videoList.add(video);
        }
    }

    @Override
    public void endDocument() throws SAXException {

    }

    public ArrayList<Video> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<Video> videoList) {
		this.videoList = videoList;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}
	
}//class End
