package unnamed;

import javax.microedition.lcdui.Image;

public abstract class AudioInfo {
	
	public long timestamp; 
	public String hint;

	public String name;
	public String label;
	public String link;

	public String summary;
	public String tag;
	public String extra;
	public String detail;
	public String title;
	public Image icon;

	public int parentId;
	public int groupId;
	public int kind;
	public int index;
	public int sortOrder;

	public int count;

	public boolean hidden;
	public boolean enabled;
	public boolean dirty;
	public boolean busy;
	public boolean checked;

	public long expireTime;
	
	protected final void reset() {
		
		timestamp = 0L; 

		expireTime = 0L;

		name = null;
		label = null;
		link = null;
		checked = false;
		

		hint = null;

		summary = null;
		detail = null;
		icon = null;
		
		title = null;
		extra = null;
		tag = null;
		
		groupId = -1;
		parentId = -1;

		sortOrder = -1;
		index = -1;
		
		hidden = false;
		dirty = false;
		busy = false;
		
	}	
}
