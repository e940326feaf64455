/*
 * Serves two roles. An instance is a drawable icon-plus-text item, sized once when built. The
 * static methods manage a splash screen: they fetch its info from the server and keep it in record
 * 1 of the "SplashInfo" record store. They also download its image to a file and compare its start
 * and end dates with today. loadSplash sends the cached splash id only when both the record and
 * the image file exist, and 0 otherwise.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SplashItem {

	private String text;

	String label;

	private int textY;

	private Image icon;

	private int iconY;
	
	private Font font;
	
	int color;
	
	int width;
	
	private int height;
	
	boolean highlighted;

	public SplashItem(ScrollList scrollList, String text, String label, Image icon) {
		this.text = text;
		// A null label falls back to the text.
		if (label == null) this.label = text;
		else this.label = label;
		this.icon = icon;
		font = ThemeResources.fontTable[ThemeResources.fileSelectBoxValues[0]];
		color = 0;
		highlighted = false;
		width = 0;
		height = 0;
		// Width is the sum of icon and text widths, and height is the taller of the two. The
		// shorter part gets a top offset: with icon height 10 and font height 16, iconY is
		// (16-10)/2 = 3 and textY is 0. With icon 30 and font 16, iconY is 0 and textY is 7.
		if (icon != null) {
			width += icon.getWidth();
			height = icon.getHeight();
			if (text != null) iconY = height > font.getHeight() ? 0 : Math.abs(font.getHeight() - height) / 2;
		}
		if (text != null) {
			width += font.stringWidth(text);
			height = Math.max(font.getHeight(), height);
			if (icon != null) textY = font.getHeight() > height ? 0 : Math.abs(font.getHeight() - height) / 2;
		}
	}

	public final void paint(int x, int y, Graphics g) {
		if (icon != null) {
			g.drawImage(icon, x, y + iconY, Graphics.TOP | Graphics.LEFT);
			// Text starts right after the icon.
			x += icon.getWidth();
		}
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(text, x, y + textY, Graphics.TOP | Graphics.LEFT);
		}
	}

	static int getHeight(SplashItem item) {
		return item.height;
	}

	static String getText(SplashItem item) {
		return item.text;
	}

	static String getLabel(SplashItem item) {
		return item.label;
	}

	static boolean isHighlighted(SplashItem item) {
		return item.highlighted;
	}

	static Font getFont(SplashItem item) {
		return item.font;
	}

	static boolean setHighlighted(SplashItem item, boolean highlighted) {
		return item.highlighted = highlighted;
	}

	static int setColor(SplashItem item, int color) {
		return item.color = color;
	}

	public SplashItem() {
	}

	// 开屏画面
	public static SplashInfo loadSplash() {
		// An empty SplashInfo is returned when the request fails or no stream opens.
		SplashInfo splashInfo = new SplashInfo();
		HttpFetcher http = new HttpFetcher();
		InputStream in = null;
		int splashId = 0;
		try {
			if(hasSplashRecord()) {
				if(FileUtils.fileExists(AppState.rootPath + "DDong/" + "splash/" + "splash_logo.jpg")) 
					splashId = parseIntSafe(readSplashInfo().getSplashId());
			}		
			String url = DdongUrls.buildSplashUrl(splashId);
			SplashParser splashParser = new SplashParser();
			// The request goes to a URL built from splashId, through the current APN index.
			if ((in = http.openStreamKeepingWml(url, AppState.apnIndex)) != null) {
				splashParser.parse(in);
				splashInfo = splashParser.getSplashInfo();
				in.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} 
		// Runs whether or not the fetch threw, releasing the connection.
		http.close();
		return splashInfo;
	}
	
	// 判断splash记录是否存在
	public static boolean hasSplashRecord() {
		// Opening with create set to false throws when the store is missing, giving false without
		// creating it.
		boolean ret = true;
		RecordStore splashStore = null;
		try {
			splashStore = RecordStore.openRecordStore("SplashInfo", false);
		} catch (Exception exception) {
			ret = false;
		} finally {
			try {
				// When opening failed, splashStore is null, and the resulting exception is
				// swallowed.
				splashStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	// 保存SplashInfo
	public static boolean saveSplash(SplashInfo splashInfo) {
		// Returns true once record 1 is written, and false if opening or writing throws.
		boolean ret = false;
		RecordStore splashStore = null;
		try {
			splashStore = RecordStore.openRecordStore("SplashInfo", true);
			try {
				// getRecord(1) throws when the record is absent; the catch then adds it, which
				// makes it record 1 in a fresh store before setRecord writes it.
				splashStore.getRecord(1);
			} catch (Exception e) {
				splashStore.addRecord(splashInfo.serialize(), 0, splashInfo.serialize().length);
				ret = true;
			}
			splashStore.setRecord(1, splashInfo.serialize(), 0, splashInfo.serialize().length);
			ret = true;
		} catch (Exception exception) {
		} finally {		
			try {
				splashStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	// 读取SplashInfo
	public static SplashInfo readSplashInfo() {
		// Without a stored record, splashStore stays null and the resulting exception leaves the
		// default SplashInfo as the result.
		SplashInfo splashInfo = new SplashInfo();
		RecordStore splashStore = null;
		try {
			if(hasSplashRecord())
				splashStore = RecordStore.openRecordStore("SplashInfo", false);
			if(splashStore.getRecord(1) != null) 
				splashInfo = SplashInfo.deserialize(splashStore.getRecord(1));
			splashStore.closeRecordStore();
		} catch (Exception exception) {
		} finally {
			try {
				splashStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return splashInfo;
	}
	
	// 判断splash是否在有效期
	public static boolean isSplashValid() {
		// Valid when the end day is today or later and the start day is today or earlier; any
		// exception while checking gives false.
		boolean ret = false;
		SplashInfo splashInfo = readSplashInfo();
		try {
			if(checkDate(splashInfo.getDayEnd()) != -1 && checkDate(splashInfo.getDayStart()) != 1) ret = true;
		} catch (Exception exception) {
		}
		return ret;
	}
	
	// 字符串转换为整型
	private static int parseIntSafe(String string) {
		// Returns 0 for null or non-numeric input.
		int ret = 0;
		try {
			ret = Integer.parseInt(string);
		} catch (Exception exception) {
		}
		return ret;
	}
	
	// 从server端下载splash
	public static boolean saveSplashImage(SplashInfo splashInfo, String filepath) {
		// Returns false on any exception, including a failed download, before or after the splash
		// directory is created.
		boolean ret = false;
		HttpFetcher http = new HttpFetcher();
		String splashUrl = null;
		try {
			if(splashInfo != null)	splashUrl = splashInfo.getSplashUrl();
			http.download(splashUrl, AppState.apnIndex);
			FileUtils.createDirectory(AppState.rootPath + "DDong/" + "splash/");
			FileUtils.writeFile(filepath, http.getData());
			ret = true;
		} catch (Exception e) {
			ret = false;
		} 
		http.close();
		return ret;
	}
	
	/**
	 * Returns null when the image cannot be decoded from the file stream.
	 */
	public static Image loadImage(String filepath) {
		Image image = null;
		InputStream bis = FileUtils.readFile(filepath, null);
		try {
			image = Image.createImage(bis);
		} catch (IOException e) {
			image = null;
		}
		return image;
	}
	
	// 日期比较，比较日期和当前date的前后
	private static int checkDate(String date) {
		// Accepts year-month-day separated by dashes, or an eight-digit compact form. Spaces are
		// removed first, and unparsable parts become 0. Returns 1 after today, -1 before today and
		// 0 for today.
		int ret = -2;
		if (date.indexOf(" ") != -1) {
			String tmpDate = date, tmpDate0;
			tmpDate = "";
			int dateLen = date.length();
			for (int i = 0; i < dateLen; i++) {
				tmpDate0 = date.charAt(i) + "";
				if (!tmpDate0.equals(" ")) {
					tmpDate += tmpDate0;
				}
			}
			date = tmpDate;
		}
		int index = date.indexOf("-");
		int year;
		int month;
		int day;
		if (index != -1) {
			year = parseIntSafe(date.substring(0, index));
			date = date.substring(index + 1);
			month = parseIntSafe(date.substring(0, date.indexOf("-")));
			date = date.substring(date.indexOf("-") + 1);
			day = parseIntSafe(date);
		} else {
			// Compact form: "12345678" splits into year 1234, month 56, day 78.
			year = parseIntSafe(date.substring(0, 4));
			month = parseIntSafe(date.substring(4, 6));
			day = parseIntSafe(date.substring(6, 8));
		}
		Calendar cale = null;
		TimeZone tz = TimeZone.getDefault();
		cale = Calendar.getInstance(tz);
		int innerYear = cale.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the parsed month.
		int innerMonth = cale.get(Calendar.MONTH) + 1;
		int innerDay = cale.get(Calendar.DAY_OF_MONTH);
		if (year > innerYear) {
			ret = 1;
		} else if (year < innerYear) {
			ret = -1;
		} else if (year == innerYear) {
			if (month > innerMonth) {
				ret = 1;
			} else if (month < innerMonth) {
				ret = -1;
			} else if (month == innerMonth) {
				if (day > innerDay) {
					ret = 1;
				} else if (day < innerDay) {
					ret = -1;
				} else if (day == innerDay) {
					ret = 0;
				}
			}
		}
		return ret;
	}
}
