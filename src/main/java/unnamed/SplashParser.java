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
		if (parser == null || splashInfo == null || inputStream == null)return;
		splashInfo.reset();
		try{
			parser.setInput(inputStream, null);
			while (parser.getEventType() != 1){
				switch (parser.next()){
					case 2:
						String tag = parser.getName().toLowerCase();
						if(tag != null){
							if(tag.equals("errcode")){
								int i2 = parser.getAttributeCount();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("val")){
											splashInfo.setErrorCode(parser.getAttributeValue(i));
										}else if(s2.equals("desc")){
											splashInfo.setDescription(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("ddnew")){
								int i2 = parser.getAttributeCount();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("val")){
											splashInfo.setDdNew(parser.getAttributeValue(i));
										}
									}
								}
							}else if(tag.equals("splash")){
								int i2 = parser.getAttributeCount();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("id")){
											splashInfo.setSplashId(parser.getAttributeValue(i));
										}else if(s2.equals("url")){
											splashInfo.setSplashUrl(parser.getAttributeValue(i));
										}else if(s2.equals("daystart")){
											splashInfo.setDayStart(parser.getAttributeValue(i));
										}else if(s2.equals("dayend")){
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
