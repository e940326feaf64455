/*
 * Parses a general server reply from XML into one reusable ResultInfo. parse clears the error
 * fields and then scans the start tags. An errcode tag supplies the code and description, update
 * supplies a URL, iduser the user id, and kgp and krc an IP address each. Names are compared in
 * lower case. getResult returns the same ResultInfo after every parse, so its contents change when
 * parse runs again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResultParser
{
	private XmlPullParser parser;
	private ResultInfo result;
	
	public ResultParser()
	{
		this.parser = new KXmlParser();
		this.result = new ResultInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		// A null stream returns at once and leaves the previous result untouched.
		if (parser == null || result == null || inputStream == null)return;
		// Clearing first means a reply without an errcode tag reads as error code 0 rather than
		// the last code seen.
		result.clear();
		// Parse and read errors are dropped. Fields set before the failure stay set, and the
		// caller gets no sign that the reply was cut short.
		try{
			parser.setInput(inputStream, null);
			// next() is called inside the switch, so the END_DOCUMENT event is consumed before
			// this test stops the loop.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT){
				switch (parser.next()){
					case XmlPullParser.START_TAG:
						String tag = parser.getName().toLowerCase();
						if(tag != null){
							if(tag.equals("errcode")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("val")){
											result.setErrorCode(parser.getAttributeValue(i));
										}else if(attribute.equals("desc")){
											result.setDescription(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("update")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("url")){
											result.setUpdateUrl(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("iduser")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("val")){
											result.setUserId(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("notify")){
								
							}else if(tag.equals("kgp")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("ipaddr")){
											result.setKgpIpAddr(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("krc")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("ipaddr")){
											result.setKrcIpAddr(parser.getAttributeValue(i));
										}
									}
								}
							}
						}
						break;
				}
			}
		}catch(XmlPullParserException e){
			
		}catch(IOException e){
			
		}
	}
	
	public final ResultInfo getResult()
	{
		return result;
	}
}
