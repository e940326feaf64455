/*
 * Reads an XML advertisement feed from a stream and fills an AdList with the values it finds. A
 * pull parser is walked event by event, and only start tags are looked at. A usecode tag sets the
 * list's flag, and each item tag becomes an AdItem built from its name, url and category
 * attributes. The same AdList is filled on every call and is read afterwards through getResult, so
 * parse must run before the result holds anything.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 广告列表解析器。
 */
public final class AdListParser 
{
    /**
     * 解析器。
     */
    private XmlPullParser parser;
    /**
     * 广告列表。
     */
    private AdList result;

    public AdListParser()
    {
        // The parser and the result are made once per instance, so a second parse call appends to
        // the items of the first call.
        this.parser = new KXmlParser();
        this.result = new AdList();
    }
    
    /**
     * Parses the whole stream in one pass, and stops early only on a parse or I/O error.
     */
    public final void parse(InputStream input)
    {
        // A null stream simply leaves the result unchanged, with no exception raised.
        if(this.parser == null || 
                this.result == null ||
                input == null) return;

        try 
        {
            // 设置输入源
            this.parser.setInput(input, null);
            
            int e;

            // 读取，直到文档结束
            while(this.parser.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                e = this.parser.next();

                switch(e)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Lower-casing makes tag matching case-insensitive, so <Item> and <ITEM>
                        // are both treated as items.
                        String name = this.parser.getName().toLowerCase();
                        
                        if(name == null) 
                            continue; // 中断本次循环
                        
                        int count = 0;
                        
                        if(name.equals("errcode"))
                        {
                            if(
                                    (count = this.parser.getAttributeCount())>0
                            )
                            {
                                String _name = null;
                                for(int i=0; i < count; i++)
                                {
                                    _name = this.parser.getAttributeName(i);
                                    _name = _name.toLowerCase();

                                    if(_name.equals("val"))
                                    {
                                        this.parser.getAttributeValue(i);
                                    }
                                }
                            }
                        }
                        else if(name.equals("usecode"))
                        {
                            // If several val attributes are present, the last one wins, because
                            // each one overwrites the flag in turn.
                            if(
                                    (count = this.parser.getAttributeCount())>0
                            )
                            {
                                String _name = null;
                                String _value = null;
                                for(int i=0; i < count; i++)
                                {
                                    _name = this.parser.getAttributeName(i);
                                    _name = _name.toLowerCase();
                                    
                                    if(_name.equals("val"))
                                    {
                                        _value = this.parser.getAttributeValue(i);
                                        this.result.setUsecode(_value);
                                    }
                                }
                            }
                        }
                        else if(name.equals("item"))
                        {
                            // 新条目。
                            AdItem item = new AdItem();

                            // An item is added only when it has at least one attribute, so <item/>
                            // is dropped. Attributes other than name, url and category are
                            // ignored. A missing name or url stays "", and a missing category
                            // stays null.
                            if(
                                    (count = this.parser.getAttributeCount())>0
                            )
                            {
                                String _name = null;
                                String _value = null;

                                for(int i=0; i < count; i++)
                                {
                                    _name = this.parser.getAttributeName(i);
                                    _name = _name.toLowerCase();

                                    if(_name.equals("name"))
                                    {
                                        _value = this.parser.getAttributeValue(i);
                                        item.setName(_value);
                                    }
                                    else if(_name.equals("url"))
                                    {
                                        _value = this.parser.getAttributeValue(i);
                                        item.setUrl(_value);
                                    }
                                    else if(_name.equals("category"))
                                    {
                                        _value = this.parser.getAttributeValue(i);
                                        item.setCategory(_value);
                                    }
                                }
                                // 添加该条目
                                this.result.items.addElement(item);
                            }
                        }
                        
                        break;
                    }
                }
            }
        }
        catch(XmlPullParserException e) 
        {
            // On failure the stack trace is printed, and any items parsed before the error remain
            // in the result.
            e.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

	/**
	 * 获取解析结果。
	 * @return 解析结果。
	 */
	public final AdList getResult()
	{
        // Returns the same AdList instance that parse fills, not a copy.
        return this.result;
	}
}
