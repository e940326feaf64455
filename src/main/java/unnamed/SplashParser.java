package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SplashParser
{
	private ee parser;
	private SplashInfo splashInfo;
	
	public SplashParser()
	{
		this.parser = new ee();
		this.splashInfo = new SplashInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		if (parser == null || splashInfo == null || inputStream == null)return;
		splashInfo.reset();
		try{
			parser.a(inputStream, null);
			while (parser.f() != 1){
				switch (parser.e()){
					case 2:
						String tag = parser.c().toLowerCase();
						if(tag != null){
							if(tag.equals("errcode")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("val")){
											splashInfo.setErrorCode(parser.b(i));
										}else if(s2.equals("desc")){
											splashInfo.setDescription(parser.b(i));
										}
									}
								}
							}else if(tag.equals("ddnew")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("val")){
											splashInfo.setDdNew(parser.b(i));
										}
									}
								}
							}else if(tag.equals("splash")){
								int i2 = parser.d();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("id")){
											splashInfo.setSplashId(parser.b(i));
										}else if(s2.equals("url")){
											splashInfo.setSplashUrl(parser.b(i));
										}else if(s2.equals("daystart")){
											splashInfo.setDayStart(parser.b(i));
										}else if(s2.equals("dayend")){
											splashInfo.setDayEnd(parser.b(i));
										}
									}
								}
							}
						}
						break;
				}
			}
		}catch(hc e){
			
		}catch(IOException e){
			
		}
	}
	
	public final SplashInfo getSplashInfo()
	{
		return splashInfo;
	}
}
