/*
 * Feeds hand-written XML replies to SaxReadXml and SMHappyClientTools and checks the entities they
 * build. It also checks how a text's link tag is rewritten for sharing. No activity is started.
 */
package com.norlalix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlalix.entity.Comment;
import com.norlalix.entity.Joke;
import com.norlalix.entity.Picture;
import com.norlalix.entity.User;
import com.norlalix.entity.Video;
import com.norlalix.protocol.parse.SaxReadXml;
import com.norlalix.util.SMHappyClientTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The rules under the lists, comments and accounts: reading server replies, link titles. */
public class ProtocolTest extends AppTestBase {

	static InputStream reply(String records) {
		// Wraps the records in the SMHappy root under a UTF-8 XML declaration, then encodes the
		// text as UTF-8 bytes.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SMHappy>" + records
				+ "</SMHappy>").getBytes(StandardCharsets.UTF_8));
	}

	/** Texts with escaped characters, which the parser hands over in pieces, come back whole. */
	@Test
	public void handlersReadRecordsDecodeTextsAndKeepTheEndRecord() throws Exception {
		// ImageText is percent-encoded with plus for space, and ImagePath contains an escaped
		// ampersand; both must come back decoded.
		List<Picture> pictures = SaxReadXml.readPictureXml(reply("<Picture><ID>7</ID><ImagePath>http://h/a.gif?w=1&amp;h=2</ImagePath>"
				+ "<ImageText>%E5%91%A8%E4%B8%80+%3Cb%3E50%25%3C%2Fb%3E</ImageText><SmallImagePath>http://h/s.png</SmallImagePath>"
				+ "<Type>gif</Type></Picture><Picture><ID>0</ID><ImagePath>0</ImagePath><ImageText>0</ImageText>"
				+ "<SmallImagePath>0</SmallImagePath><Type>0</Type></Picture>"));
		// The record whose fields are all "0" is the end record and is kept as a second picture.
		assertEquals(2, pictures.size());
		Picture p = pictures.get(0);
		assertEquals("7 http://h/a.gif?w=1&h=2 周一 <b>50%</b> http://h/s.png gif",
				p.getId() + " " + p.getImagePath() + " " + p.getImageText() + " " + p.getSmallImagePath() + " " + p.getType());
		// The end record's "0" text is left as it is.
		assertEquals("0", pictures.get(1).getImageText());

		Video v = SaxReadXml.readVideoXml(reply("<Video><ID>3</ID><VideoImagePath>http://h/v.png</VideoImagePath>"
				+ "<VideoText>%E7%8C%AB+cat</VideoText><AndroidVideoPath>http://h/v.html?id=3&amp;p=1</AndroidVideoPath>"
				+ "<WeiBo>#猫# &amp; #狗#</WeiBo></Video>")).get(0);
		// WeiBo text is not percent-decoded, only unescaped, so its ampersand and hash signs come
		// through unchanged.
		assertEquals("3 http://h/v.png 猫 cat http://h/v.html?id=3&p=1 #猫# & #狗#", v.getId() + " " + v.getVideoImagePath() + " "
				+ v.getVideoText() + " " + v.getVideoPath() + " " + v.getVideoTextWeiBo());

		// A user reply has no wrapping record; the code and message sit directly under the root.
		User u = SaxReadXml.readUserXml(reply("<UUID>u-1</UUID><Code>00013</Code><Message>密码&amp;用户名错误</Message>"));
		assertEquals("00013 密码&用户名错误", u.getReturnCode() + " " + u.getReturnMessage());

		Comment status = SaxReadXml.readCommentStatusXml(reply("<Status><Code>00014</Code><Message>评论失败</Message></Status>"));
		assertEquals("00014 评论失败", status.getReturnCode() + " " + status.getReturnMessage());

		Joke joke = SaxReadXml.readJokeXml(reply("<Joke><Subject>猫 &amp; 狗</Subject><Content>1 &lt; 2</Content></Joke>")).get(0);
		assertEquals("猫 & 狗 1 < 2", joke.getSubject() + " " + joke.getContent());
		// A bare Code with no Status element yields null.
		assertNull(SMHappyClientTools.getReturnCommentStatusInformation(reply("<Code>0</Code>")));

	}

	@Test
	public void linkAddressReplacesTheLinkTagForSharing() {
		// The link tag is replaced by its href with a space on each side, and the link's own text
		// is dropped.
		assertEquals("原图看看 http://h/p5.png 吧", SMHappyClientTools.getLinkAddress("原图看看<a href=\"http://h/p5.png\">这里</a>吧"));
		// Extra attributes and markup nested inside the link are dropped as well.
		assertEquals("a http://h/x b", SMHappyClientTools.getLinkAddress("a<a href=\"http://h/x\" target=\"_b\"><font color=\"red\">go</font></a>b"));
	}
}
