/*
 * Fills one reusable SplashInfo from an XML reply, which getSplashInfo returns. parse blanks the
 * info with reset and then handles each start tag. An errcode tag gives the error code and
 * description, ddnew gives one value, and splash gives the id, URL and start and end days. Tag and
 * attribute names are lowercased before they are compared, and a repeated tag overwrites earlier
 * values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SplashParser
{
	private XmlPullParser parser;
	private SplashInfo splashInfo;
	
	public SplashParser()
	{
		this.parser = new KXmlParser();
		this.splashInfo = new SplashInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		// A null stream leaves the previous SplashInfo as it was.
		if (parser == null || splashInfo == null || inputStream == null)return;
		splashInfo.reset();
		// XML and I/O errors are swallowed. Fields filled before the failure are kept, and the
		// rest stay as the empty strings set by reset.
		try{
			parser.setInput(inputStream, null);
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
											splashInfo.setErrorCode(parser.getAttributeValue(i));
										}else if(attribute.equals("desc")){
											// The errcode desc attribute lands in description,
											// which serialize writes as the third string.
											splashInfo.setDescription(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("ddnew")){
								int count = parser.getAttributeCount();
								if(count > 0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										if(attribute.equals("val")){
											splashInfo.setDdNew(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("splash")){
								int count = parser.getAttributeCount();
								if(count>0){
									String attribute = null;
									for(int i = 0; i < count; i++){
										attribute = parser.getAttributeName(i).toLowerCase();
										// Values are stored as raw strings without any checks,
										// including the id and the day fields.
										if(attribute.equals("id")){
											splashInfo.setSplashId(parser.getAttributeValue(i));
										}else if(attribute.equals("url")){
											splashInfo.setSplashUrl(parser.getAttributeValue(i));
										}else if(attribute.equals("daystart")){
											splashInfo.setDayStart(parser.getAttributeValue(i));
										}else if(attribute.equals("dayend")){
											splashInfo.setDayEnd(parser.getAttributeValue(i));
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
	
	public final SplashInfo getSplashInfo()
	{
		return splashInfo;
	}
}
