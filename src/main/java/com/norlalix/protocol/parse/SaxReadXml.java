/*
 * Static helpers that each parse one XML stream into entities. Every method builds its own
 * handler, runs Android's Xml.parse over the stream with UTF-8, and returns what that handler
 * gathered. Parse errors pass to the caller as exceptions.
 */
package com.norlalix.protocol.parse;

import android.util.Xml;

import com.norlalix.entity.Comment;
import com.norlalix.entity.Joke;
import com.norlalix.entity.Picture;
import com.norlalix.entity.User;
import com.norlalix.entity.Video;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sax解析xml的類
 */
public class SaxReadXml {

	/**
	 * 使用Sax解析返回数据XML内容
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static User readUserXml(InputStream is)  throws Exception{
		// A new handler for each call, since handlers keep their parse state in fields.
		UserXMLContentHandler userHandler = new UserXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, userHandler);
		// The User is created at startDocument, so it is not null after a parse even when UUID,
		// Code and Message are all missing; those fields then stay null.
		return userHandler.getUser();
	}
	
	/**
	 * 读取Picture详情
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Picture> readPictureXml(InputStream is) throws Exception {
		PictureXMLContentHandler pictureHandler = new PictureXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, pictureHandler);
		// An empty list when no Picture element appears.
		return pictureHandler.getPictureList();
	}
	
	/**
	 * 解析视频实体
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Video> readVideoXml(InputStream is) throws Exception {
		VideoXMLContentHandler videoHandler = new VideoXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, videoHandler);
		return videoHandler.getVideoList();
	}
	
	/**
	 * 解析单条评论
	 * 
	 * @param is
	 * @return
	 * @throws Exception 
	 */
	public static Comment readCommentXml(InputStream is) throws Exception {
		CommentXMLContentHandler commentHandler = new CommentXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, commentHandler);
		// Uses the list handler but returns only the last Comment it built: earlier Comment
		// elements are dropped, and with none the result is null.
		return commentHandler.getComment();
	}
	
	/**
	 * 解析单条评论 回复
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static Comment readCommentStatusXml(InputStream is) throws Exception {
		CommentReturnXMLContentHandler commentHandler = new CommentReturnXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, commentHandler);
		// Null unless a Status element was seen, since the Comment is created only there.
		return commentHandler.getComment();
	}
	
	/**
	 * 解析评论列表
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Comment>readCommentListXml(InputStream is) throws Exception {
		CommentXMLContentHandler commentHandler = new CommentXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, commentHandler);
		// An empty list, not null, when the document has no Comment element.
		return commentHandler.getCommentList();
	}
		
	/**
	 * 解析段子列表
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Joke> readJokeXml(InputStream is) throws Exception {
		JokeXMLContentHandler jokeHandler = new JokeXMLContentHandler();
		Xml.parse(is, Xml.Encoding.UTF_8, jokeHandler);
		return jokeHandler.getJokeList();
	}
	
}//class End
