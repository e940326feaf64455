package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class OrderInfoParser
{
	private ee parser;
	private OrderInfo orderInfo;
	
	public OrderInfoParser()
	{
		this.parser = new ee();
		this.orderInfo = new OrderInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		if (parser == null || orderInfo == null || inputStream == null)return;
		String tmp = "";
		orderInfo.errorCode = "";
		orderInfo.errorDesc = null;
		orderInfo.serviceId = null;
		orderInfo.message = "";
		orderInfo.songSize = 0;
		orderInfo.price = null;
		orderInfo.explain = null;
		orderInfo.songName = null;
		orderInfo.singerName = null;
		orderInfo.url = null;
		orderInfo.fullScreen = 0;
		orderInfo.wapPath = null;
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
											orderInfo.errorCode = parser.b(i);
										}else if(s2.equals("desc")){
											orderInfo.errorDesc = parser.b(i);
										}
									}
								}
							}else if(tag.equals("orderinfo")){
								int i2 = parser.d();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("serviceid")){
											orderInfo.serviceId = parser.b(i);
										}else if(s2.equals("message")){
											orderInfo.message = parser.b(i);
										}else if(s2.equals("url")){
											orderInfo.url = parser.b(i);
										}else if(s2.equals("size") || s2.equals("songsize")){
											tmp = parser.b(i);
											orderInfo.songSize = Integer.parseInt(tmp);
										}else if(s2.equals("format") || s2.equals("songformat")){
											tmp = parser.b(i);
										}else if(s2.equals("price")){
											tmp = parser.b(i);
											int price = Integer.parseInt(tmp);
											// price is given in cents; keep two decimal places
											int cents = price % 100;
											orderInfo.price = price != 0 ? new StringBuffer().append(price / 100).append(".").append(cents >= 0 && cents < 10 ? "0" : "").append(cents).toString() : "0";
										}else if(s2.equals("explain")){
											orderInfo.explain = parser.b(i);
										}else if(s2.equals("remark")){
											tmp = parser.b(i);
										}else if(s2.equals("name") || s2.equals("songname")){
											orderInfo.songName = parser.b(i);
										}else if(s2.equals("artist") || s2.equals("singername")){
											orderInfo.singerName = parser.b(i);
										}else if(s2.equals("stat")){
											orderInfo.status = parser.b(i);
										}else if(s2.equals("downloadaddress")){
											tmp = parser.b(i);
										}else if(s2.equals("fullscreen")){
											tmp = parser.b(i);
											orderInfo.fullScreen = Integer.parseInt(tmp);
										}else if(s2.equals("wappath")){
											orderInfo.wapPath = parser.b(i);
										}
									}		
								}
							}else if(tag.equals("msg")){
								int i2 = parser.d();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.a(i).toLowerCase();
										if(s2.equals("val")){
											tmp = parser.b(i);
											orderInfo.msgCode = Integer.parseInt(tmp);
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
	
	public final OrderInfo getOrderInfo()
	{
		return orderInfo;
	}
}
