/*
 * Turns a SAX event stream into a list of jokes. startDocument makes an empty list, each Joke
 * start tag opens a new Joke, and Subject or Content text is copied into that Joke. Each Joke end
 * tag then appends it, and getJokeList returns the list. Tags are matched by local name, so the
 * parser must report local names.
 */
package com.norlalix.protocol.parse;

import com.norlalix.entity.Joke;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 段子解析XML
 */
public class JokeXMLContentHandler extends DefaultHandler {

    /** joke实体 */
    private Joke joke;

    /** JokeList集合 */
    private ArrayList<Joke> jokeList;

    /** 当前解析的元素标签 */
    private String localName;

    /** 当前元素的文本 */
    private StringBuffer sb = new StringBuffer();

    /** 标签 Joke */
    private String JOKE = "Joke";

    /** 标签 Subject */
    private String SUBJECT = "Subject";

    /** 标签 Content */
    private String CONTENT = "Content";

    @Override
    public void startDocument() throws SAXException {
        jokeList = new ArrayList<Joke>();
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {
        this.localName = localName;
        // Emptying the buffer at each start tag keeps text from an earlier element out of this
        // one.
        sb.setLength(0);
        if (JOKE.equals(this.localName)) {
            joke = new Joke();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A text may come in pieces (an escaped character is a piece of its own): gathered in sb.
        sb.append(ch, start, length);
        // Each piece rewrites the field with all the text gathered so far. For example, pieces
        // "a", "&" and "b" set "a", then "a&", then "a&b".
        if (SUBJECT.equals(localName)) {
            joke.setSubject(sb.toString());
        } else if (CONTENT.equals(localName)) {
            joke.setContent(sb.toString());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clearing the tag name stops whitespace between tags from overwriting a finished Subject
        // or Content. The check below uses the parameter, not this cleared field.
        this.localName = null;
        if (JOKE.equals(localName)) {
            jokeList.add(joke);
        }
    }

    public ArrayList<Joke> getJokeList() {
        return jokeList;
    }
}//class End
