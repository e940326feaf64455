/*
 * Steps through the advertisement items in AppState.itemList so that one entry can be shown at a
 * time. advance is meant to be called repeatedly, and it moves to the next item every 100 calls,
 * wrapping to the start. currentName, currentUrl and getLineHeight report on the item at the
 * cursor. They report nothing when the list's usecode is not "1", the list is empty, or the item's
 * category is not "gcgg".
 */
package unnamed;

/**
 * 列表项游标。<br>
 */
public final class ItemCursor
{



    /**
     * 下标。
     */
    private int index;
    /**
     * 计数器。
     */
    private int counter;

    public ItemCursor()
    {
        this.index = 0;
        this.counter = 0;
    }

    /**
     * 获取当前项文字。
     * 
     * @return 如果不存当前项，返回null。
     */
    public final String currentName()
    {
        try
    	{
    		String categoryGcgg = "gcgg";
    		AdList il = AppState.itemList;
    		// Items are hidden unless the list's flag is exactly "1".
    		if (!il.getUsecode().equals("1") || il.items.isEmpty()) return null;
            AdItem item = (AdItem)il.items.elementAt(index);
            // An item outside the "gcgg" category gives null, even though the cursor stays on it
            // and does not skip ahead.
            if(!categoryGcgg.equals(item.getCategory())) return null;
            return item.getName();
    
        }catch(Exception e)
    	{
    		// Any failure, such as an index beyond a list that has shrunk, is reported as "no
    		// current item".
    		return null;
    	}
    }
    
    /**
     * 获取当前项的url。
     * 
     * @return 如果不存当前项，返回null。
     */
    public final String currentUrl()
    {
        try
        {
        	String categoryGcgg = "gcgg";
        	AdList il = AppState.itemList;
        	if (!il.getUsecode().equals("1") || il.items.isEmpty()) return null;
            AdItem item = (AdItem)il.items.elementAt(index);
            if(!categoryGcgg.equals(item.getCategory())) return null;
            return item.getUrl();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * 推进游标。
     */
    public final void advance()
    {
        try
        {
            counter ++;
            /**
             * 文字滚动速率。
             */
            int titleScrollSpeed = 100;
            // The index moves once every 100 calls. After 250 calls, index is 2 and counter is 50,
            // if the list has more than 2 items.
            if(counter >= titleScrollSpeed)
            {
                /*
                 * 重置计数器。
                 */
                counter = 0;
                index++;
                if(index >= AppState.itemList.items.size())
                    // return index to start position
                    index = 0;
            }
        }
        catch(Exception e)
        {}
    }
    
    /**
     * 获取文字行高。
     * 
     * @return 行高。否则返回0。
     */
    public final int getLineHeight()
    {
        String name = currentName();
        // The height is 0 whenever nothing is shown, so the caller can give the line no space.
        if (name == null) return 0;
        try
        {
            // 使用fontTable[26]的高度作为文字行高。
            return ThemeResources.fontTable[26].getHeight();
        }
        catch(Exception e)
        {}
        return 0;
    }
}
