package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResultParser
{
	private ee parser;
	private ResultInfo result;
	
	public ResultParser()
	{
		this.parser = new ee();
		this.result = new ResultInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		if (parser == null || result == null || inputStream == null)return;
		result.clear();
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
											result.setErrorCode(parser.b(i));
										}else if(s2.equals("desc")){
											result.setDescription(parser.b(i));
										}
									}
								}
							}else if(tag.equals("update")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("url")){
											result.setUpdateUrl(parser.b(i));
										}
									}
								}
							}else if(tag.equals("iduser")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("val")){
											result.setUserId(parser.b(i));
										}
									}
								}
							}else if(tag.equals("notify")){
								
							}else if(tag.equals("kgp")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("ipaddr")){
											result.setKgpIpAddr(parser.b(i));
										}
									}
								}
							}else if(tag.equals("krc")){
								int i2 = parser.d();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("ipaddr")){
											result.setKrcIpAddr(parser.b(i));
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
	
	public final ResultInfo getResult()
	{
		return result;
	}
}
