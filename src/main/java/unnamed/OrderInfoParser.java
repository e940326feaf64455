/*
 * Reads an order reply from an XML stream into one reusable OrderInfo, which getOrderInfo returns.
 * parse first resets most fields and then walks the start tags with a pull parser. An errcode tag
 * fills the result code and message, an orderinfo tag fills the SMS, price, song and display
 * fields, and a msg tag fills the order type. Tag and attribute names are lowercased before they
 * are compared, and a repeated tag overwrites the values of an earlier one. Each parse writes into
 * the same OrderInfo, so callers must copy what they need before parsing again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class OrderInfoParser
{
	private XmlPullParser parser;
	/**
	 * The single result object that every parse call writes into; getOrderInfo hands out this same
	 * instance.
	 */
	private OrderInfo orderInfo;
	
	public OrderInfoParser()
	{
		this.parser = new KXmlParser();
		this.orderInfo = new OrderInfo();
	}
	
	public final void parse(InputStream inputStream)
	{
		if (parser == null || orderInfo == null || inputStream == null)return;
		String tmp = "";
		// freeFlag and orderType are not reset here, so they keep the values of a previous parse
		// when the new reply lacks them.
		orderInfo.resultCode = "";
		orderInfo.resultMessage = null;
		orderInfo.smsAddress = null;
		orderInfo.smsContent = "";
		orderInfo.sizeBytes = 0;
		orderInfo.price = null;
		orderInfo.description = null;
		orderInfo.songName = null;
		orderInfo.singerName = null;
		orderInfo.url = null;
		orderInfo.contentMode = 0;
		orderInfo.redirectUrl = null;
		// Only XML and I/O errors are caught. A non-numeric size, price, fullscreen or msg val
		// throws NumberFormatException out of parse. After a caught error the fields keep whatever
		// was filled before it.
		try{
			parser.setInput(inputStream, null);
			// next() advances inside the switch, so the END_DOCUMENT event is consumed before this
			// test ends the loop. Text, end-tag and other events fall through untouched.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT){
				switch (parser.next()){
					case XmlPullParser.START_TAG:
						String tag = parser.getName().toLowerCase();
						if(tag != null){
							if(tag.equals("errcode")){
								int i2 = parser.getAttributeCount();
								if(i2 > 0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("val")){
											orderInfo.resultCode = parser.getAttributeValue(i);
										}else if(s2.equals("desc")){
											orderInfo.resultMessage = parser.getAttributeValue(i);
										}
									}
								}
							}else if(tag.equals("orderinfo")){
								int i2 = parser.getAttributeCount();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("serviceid")){
											orderInfo.smsAddress = parser.getAttributeValue(i);
										}else if(s2.equals("message")){
											orderInfo.smsContent = parser.getAttributeValue(i);
										}else if(s2.equals("url")){
											orderInfo.url = parser.getAttributeValue(i);
										}else if(s2.equals("size") || s2.equals("songsize")){
											tmp = parser.getAttributeValue(i);
											orderInfo.sizeBytes = Integer.parseInt(tmp);
										}else if(s2.equals("format") || s2.equals("songformat")){
											tmp = parser.getAttributeValue(i);
										}else if(s2.equals("price")){
											tmp = parser.getAttributeValue(i);
											int price = Integer.parseInt(tmp);
											// price is given in cents; keep two decimal places
											int cents = price % 100;
											// Example: 250 gives 2 and cents 50, so "2.50". 5
											// gives 0 and cents 5, which is padded to "0.05". A
											// price of 0 yields "0" with no decimals.
											orderInfo.price = price != 0 ? new StringBuffer().append(price / 100).append(".").append(cents >= 0 && cents < 10 ? "0" : "").append(cents).toString() : "0";
										}else if(s2.equals("explain")){
											orderInfo.description = parser.getAttributeValue(i);
										}else if(s2.equals("remark")){
											tmp = parser.getAttributeValue(i);
										}else if(s2.equals("name") || s2.equals("songname")){
											orderInfo.songName = parser.getAttributeValue(i);
										}else if(s2.equals("artist") || s2.equals("singername")){
											orderInfo.singerName = parser.getAttributeValue(i);
										}else if(s2.equals("stat")){
											orderInfo.freeFlag = parser.getAttributeValue(i);
										}else if(s2.equals("downloadaddress")){
											tmp = parser.getAttributeValue(i);
										}else if(s2.equals("fullscreen")){
											tmp = parser.getAttributeValue(i);
											orderInfo.contentMode = Integer.parseInt(tmp);
										}else if(s2.equals("wappath")){
											orderInfo.redirectUrl = parser.getAttributeValue(i);
										}
									}		
								}
							}else if(tag.equals("msg")){
								int i2 = parser.getAttributeCount();
								if(i2>0){
									String s2 = null;
									for(int i = 0; i < i2; i++){
										s2 = parser.getAttributeName(i).toLowerCase();
										if(s2.equals("val")){
											tmp = parser.getAttributeValue(i);
											orderInfo.orderType = Integer.parseInt(tmp);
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
	
	public final OrderInfo getOrderInfo()
	{
		return orderInfo;
	}
}
