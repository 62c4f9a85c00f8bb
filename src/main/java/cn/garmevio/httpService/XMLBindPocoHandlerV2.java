/*
 * Collects the text of four XML elements (poco-id, password, nickname and jane_id) into fields
 * during a SAX parse, to be read through the getters once parsing ends. startElement records the
 * current element's local name, characters appends text to the matching field only while that name
 * is set, and endElement clears it. A field stays null when its element is absent, and a repeated
 * element appends its text to the earlier value.
 */
package cn.garmevio.httpService;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandlerV2 extends DefaultHandler
{
	private String pocoID;
	private String password;
	private String nickname;
	private String janeID;
	private String tempString;

	private static final String POCOID = "poco-id";
	private static final String PASSWORD = "password";
	private static final String NICKNAME="nickname";
	private static final String JANEID="jane_id";

	public String getPocoID() {
		return pocoID;
	}
	public String getPassword() {
		return password;
	}
	public String getNickname() {
		return nickname;
	}
	public String getJaneID() {
		return janeID;
	}
	@Override
	public void characters(char[] ch, int start, int lenght)
			throws SAXException {
		super.characters(ch, start, lenght);
		// A parser may deliver one element's text over several calls, so each chunk is appended
		// rather than assigned.
		String valuse=new String(ch, start, lenght);
		if(POCOID.equals(tempString)){
			pocoID=join(pocoID, valuse);
		}
		else if(PASSWORD.equals(tempString)){
			password=join(password, valuse);
		}
		else if(NICKNAME.equals(tempString)){
			nickname=join(nickname, valuse);
		}
		else if(JANEID.equals(tempString)){
			janeID=join(janeID, valuse);
		}
	}

	/**
	 * The first chunk replaces null, and later chunks concatenate: "ab" followed by "cd" yields
	 * "abcd".
	 */
	private static String join(String current, String chunk) {
		return current == null ? chunk : current + chunk;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Clearing the name means whitespace between elements, and text in a parent after a child
		// element closes, is not added to any field.
		tempString=null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tempString=localName;
	}

}
