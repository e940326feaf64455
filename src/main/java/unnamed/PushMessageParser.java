/*
 * Reads a push notification XML document with a kXML pull parser and copies attributes of the
 * errcode, iduser, notify and content elements into a PushMessage. The parser and the message are
 * created once and reused. Each parse call therefore overwrites the same object that getMessage
 * returns, and callers must read it before the next parse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Push消息解析器
 */
public final class PushMessageParser
{
	//XML解析器实例
	private XmlPullParser parser;
	//Push消息实例
	private PushMessage message;
	
	public PushMessageParser()
	{
		parser = new KXmlParser();
		message = new PushMessage();
	}
	
	public final void parse(final InputStream inputStream)
	{
		if (parser == null || message == null || inputStream == null)
		{
			return;
		}
		// Clearing first keeps fields of an earlier message out of this one, except userId, which
		// clear leaves alone.
		message.clear();
		try
		{
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(inputStream, null);
			// The event type is checked before each next call, so the loop stops once next has
			// returned END_DOCUMENT.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				switch (parser.next())
				{
					case XmlPullParser.START_TAG:
						// Element and attribute names are lowercased, so "ErrCode" and "errcode"
						// match alike; other elements and attributes are ignored, and a repeated
						// attribute overwrites the earlier value.
						final String name = parser.getName().toLowerCase();
						if (name == null)
						{
							break;
						}
						else if (name.equals("errcode"))
						{
							final int size = parser.getAttributeCount();
							if (size > 0)
							{
								String key = null;
								for (int i = 0; i < size; i++)
								{
									key = parser.getAttributeName(i).toLowerCase();
									if (key.equals("val"))
									{
										message.setErrorCode(parser.getAttributeValue(i));
									}
									else if (key.equals("desc"))
									{
										message.setErrorDesc(parser.getAttributeValue(i));
									}
								}
							}
							break;
						}
						else if (name.equals("iduser"))
						{
							final int size = parser.getAttributeCount();
							if (size > 0)
							{
								String key = null;
								for (int i = 0; i < size; i++)
								{
									key = parser.getAttributeName(i).toLowerCase();
									if (key.equals("val"))
									{
										message.setUserId(parser.getAttributeValue(i));
									}
								}
							}
							break;
						}
						else if (name.equals("notify"))
						{
							final int size = parser.getAttributeCount();
							if (size > 0)
							{
								String key = null;
								for (int i = 0; i < size; i++)
								{
									key = parser.getAttributeName(i).toLowerCase();
									if (key.equals("id"))
									{
										message.setNotifyId(parser.getAttributeValue(i));
									}
									else if (key.equals("title"))
									{
										message.setNotifyTitle(parser.getAttributeValue(i));
									}
								}
							}
							break;
						}
						else if (name.equals("content"))
						{
							final int size = parser.getAttributeCount();
							if (size > 0)
							{
								String key = null;
								for (int i = 0; i < size; i++)
								{
									key = parser.getAttributeName(i).toLowerCase();
									if (key.equals("url"))
									{
										message.setContentUrl(parser.getAttributeValue(i));
									}
									else if (key.equals("cmd"))
									{
										message.setContentCmd(parser.getAttributeValue(i));
									}
									else if (key.equals("desc"))
									{
										message.setContentDesc(parser.getAttributeValue(i));
									}
								}
							}
							break;
						}
				}
			}
		}
		catch (final XmlPullParserException e)
		{
			// On malformed XML or a read error the method returns quietly, keeping whatever fields
			// were set before the failure.
			return;
		}
		catch (final IOException e)
		{
			return;
		}
	}

	/**
	 * 获取推送消息实例
	 */
	public final PushMessage getMessage()
	{
		// The same instance is returned on every call and is refilled by each parse.
		return message;
	}
}
