/*
 * Abstract holder for one audio file's metadata: size, tag text, stream properties, icon and list
 * position, all kept in public fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class AudioInfo {
	
	public long fileSize; 
	public String album;

	public String formatVersion;
	public String genre;
	public String year;

	public String artist;
	public String comment;
	public String track;
	public String title;
	public String channelMode;
	public Image icon;

	public int bitrate;
	public int sampleRate;
	public int kind;
	public int index;
	public int sortOrder;

	public int count;

	public boolean vbr;
	public boolean enabled;
	public boolean original;
	public boolean copyright;
	public boolean hasTag;

	public long modifiedTime;
	
	/**
	 * Sets strings and the icon to null, flags to false, size and time to zero, and sampleRate,
	 * bitrate, sortOrder and index to -1 rather than 0. kind, count and enabled keep their values.
	 */
	protected final void reset() {
		
		fileSize = 0L; 

		modifiedTime = 0L;

		formatVersion = null;
		genre = null;
		year = null;
		hasTag = false;
		

		album = null;

		artist = null;
		title = null;
		icon = null;
		
		channelMode = null;
		track = null;
		comment = null;
		
		sampleRate = -1;
		bitrate = -1;

		sortOrder = -1;
		index = -1;
		
		vbr = false;
		original = false;
		copyright = false;
		
	}	
}
