/*
 * SAX handler that gathers the text of poco-id, password and nickname elements into private fields
 * as a document is parsed. startElement records the open tag, characters appends text while it is
 * open, and endElement clears it so text between elements is ignored.
 */
package cn.garmevio.blogcore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBindPocoHandler extends DefaultHandler
{
	private String currentTag;
	private String pocoId;
	private String password;
	private String nickname;
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		
		// Matching uses localName, which SAX parsers fill in only when namespace processing is on;
		// the qualified name arrives in name.
		this.currentTag = localName;
		
		// A new element starts its value afresh; its text is then gathered across calls.
		if("poco-id".equals(this.currentTag))
		{
			this.pocoId = null;
		}
		else if("password".equals(this.currentTag))
		{
			this.password = null;
		}
		else if("nickname".equals(this.currentTag))
		{
			this.nickname = null;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		
		// Clearing here also drops any text that follows a nested child inside one of the three
		// elements.
		this.currentTag = null;
	}
	
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException
	{
		super.characters(chars, start, length);
		
		String value = new String(chars, start, length);
		
		// Each call appends to the stored value, so a value split across calls is kept whole.
		if("poco-id".equals(this.currentTag))
		{
			this.pocoId = this.pocoId == null ? value : this.pocoId + value;
		}
		else if("password".equals(this.currentTag))
		{
			this.password = this.password == null ? value : this.password + value;
		}
		else if("nickname".equals(this.currentTag))
		{
			this.nickname = this.nickname == null ? value : this.nickname + value;
		}
	}
}
