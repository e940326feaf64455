/*
 * Loads an LRC-style lyric file into static arrays shared by the whole class: lyric lines, their
 * times in milliseconds, and up to four header tag values (ar, ti, al, by). loadLyrics reads the
 * file into a byte array, and parseLyrics decodes it and scans it one character at a time for
 * [mm:ss.xx] time tags. sortByTime then orders the times, moving each line with its time. A line
 * carrying several time tags is stored once per tag, so lyricLines and timestamps stay
 * index-aligned. If a parse fails after decoding, tagValues and offset are already reset while the
 * line arrays keep their earlier content.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;

public class LyricParser
{
	static String[] lyricLines;
	static long[] timestamps;
	private static long offset;
	static int[][] lineIndexes;
	static int[] lineCounts;
	
	static String[] tagValues;

	public LyricParser() {
	}

	public static boolean loadLyrics(String filePath) {
		InputStream stream = null;
		// A one-element array is used as an out-parameter, through which FileUtils.readFile
		// reports the file size.
		int[] fileSize = new int[1];
		byte[] data;
		try {
			stream = FileUtils.readFile(filePath, fileSize);
			if (stream == null) {
				return false;
			}
			// Files shorter than 4 bytes are rejected before any read.
			if (fileSize[0] < 4) {
				return false;
			}
		} catch (final Exception e) {
			return false;
		}
		try {
			data = new byte[fileSize[0]];
			stream.read(data);
			stream.close();
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}

		return LyricParser.parseLyrics(data);
	}

	private static boolean parseLyrics(byte[] data) {
		String content = null;
		try {
			// UTF-8 is chosen when the bytes look like UTF-8. Otherwise GB2312 is used if the
			// platform supports it, and GbToUtf8Decoder is used if it does not.
			if (MediaUtils.isLikelyUtf8(data)) {
				content = new String(data, "UTF-8");
			} else if (AppState.encodingSupported) {
				content = new String(data, "GB2312");
			} else {
				content = new GbToUtf8Decoder().decode(data);
			}
		} 
		catch (UnsupportedEncodingException usex) {
			usex.printStackTrace();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		content = content.trim();
		// Content that begins with an XML declaration is not treated as lyrics and fails the load.
		if (content.startsWith("<?xml")) {
			return false;
		}

		tagValues = new String[4];
		offset = 0;

		// The scratch arrays hold 256 entries. A 257th timestamp or line throws an index
		// exception, which is caught below and turns the result into false.
		final String[] tempLyrics = new String[256];
		final long[] tempTimes = new long[256];

		int timestampIndex = 0;
		int lyricsIndex = 0;
		int parsePos = 0;
		int lastTagValueIndex = 0;

		int timestampCount = 0;
		int minutes = 0;
		int seconds = 0;
		int milliseconds = 0;
		String timeString = null;
		String lyricLine = "";

		try {
			int length = content.length();
			char ch;
			for (int i = 0; i < length; ++i) {
				ch = content.charAt(i);

				switch (ch) {
				// parsePos marks where the current tag text starts, just after a '[' or a newline.
				// The ':' case reads the tag name from parsePos up to the colon.
				case '[':
					parsePos = i;
					parsePos++; // skip '['
					break;
				case '\n':
					parsePos = i;
					parsePos++;
					break;
				case ':':
					int endIndex;
					String tag = content.substring(parsePos, i);
					tag = tag.toLowerCase();
					// Header tags store their text up to ']' in the next free tagValues slot.
					// Values after the fourth are dropped, and scanning continues past the ']'.
					if (tag.equals("ar") || tag.equals("ti") || tag.equals("al") || tag.equals("by")) {
						endIndex = content.indexOf(']', i);
						if (lastTagValueIndex < tagValues.length) {
							tagValues[lastTagValueIndex++] = content.substring((i + 1), endIndex);
						}
						i = endIndex;
						i++;
					} else if (tag.equals("offset")) {
						endIndex = content.indexOf(']', i);
						timeString = content.substring((i + 1), endIndex);
						if ((timeString == null) || (timeString.equals(""))) {
							timeString = "0";
						}
						// The offset is subtracted from every timestamp parsed after this tag. For
						// example, with [offset:500], [00:01.00] is stored as 500.
						offset = Long.parseLong(timeString);
						i = endIndex;
						i++;
					} else if (tag.equals(":")) {
						// a second ':' directly after the tag: skip to the next '['
						endIndex = content.indexOf('[', i);
						i = endIndex;
					} else if (Character.isDigit(tag.charAt(0)) == false) {
						// any other non-time tag is not needed: skip to its ']'
						endIndex = content.indexOf(']', parsePos);
						i = endIndex;
					} else {
						// Each time field is read as exactly two characters, and parsePos advances
						// 3 to skip the field and its separator. For "[01:02.50]Hi", minutes is 1,
						// seconds is 2, and since a '.' comes before ']', ".50" gives 500. The
						// stored time is 60000 + 2000 + 500 - offset = 62500 - offset. Without a
						// fraction, as in "[01:02]", the milliseconds stay 0.
						if (((parsePos + 2) < length)) {
							timeString = content.substring(parsePos, parsePos + 2);
							if ((timeString == null) || (timeString.equals(""))) {
								timeString = "0";
							}
							minutes = Integer.parseInt(timeString);

							if (minutes < 0) {
								endIndex = content.indexOf('[', parsePos);
								i = endIndex;
								break;
							}

							parsePos += 2 + 1; // +1 skip colon

							if (((parsePos + 2) < length)) {
								timeString = content.substring(parsePos, (parsePos + 2));
								if ((timeString == null) || (timeString.equals(""))) {
									timeString = "0";
								}
								seconds = Integer.parseInt(timeString);

								if (seconds < 0) {
									endIndex = content.indexOf('[', parsePos);
									i = endIndex;
									break;
								}

								parsePos += 2 + 1;

								if (((parsePos + 2) < length)) {
									timeString = content.substring(parsePos,
											(parsePos + 2));
									if ((timeString == null)
											|| (timeString.equals(""))) {
										timeString = "0";
									}
									int pos = content.indexOf('.', i);
									milliseconds = 0;
									if ((pos != -1) && (pos < content.indexOf(']', i))) {
										// The two fraction digits count hundredths, so multiplying
										// by 10 gives milliseconds.
										milliseconds = Integer.parseInt(timeString) * 10; // hundredths

										if (milliseconds < 0) {
											endIndex = content.indexOf('[', parsePos);
											i = endIndex;
											break;
										}

										parsePos += 2 + 1;
									}

									i = parsePos;
									if (parsePos < length) {
										tempTimes[timestampIndex++] = ((minutes * 60 * 1000) + (seconds * 1000) + (milliseconds)) - offset;

										// When another '[' follows directly, the time is kept and
										// timestampCount records one more tag for the coming line.
										// Scanning then resumes inside the next tag.
										if ((content.charAt(parsePos) == '[')) {
											// several time tags share the following line
											timestampCount += 1;
											parsePos++;
											i++;
											break;
										}

										// The lyric text runs from just after the last tag to the
										// next newline, or to the end of the content.
										endIndex = content.indexOf('\n', parsePos);
										if(endIndex == -1){
											endIndex = length;
										}
										
										lyricLine = "";
										if ((parsePos < endIndex)) {
											lyricLine = content.substring(parsePos, endIndex);
										}

										// The loop stores timestampCount + 1 copies, one per time
										// tag. For example, "[00:10.00][00:20.00]Hi" stores "Hi"
										// twice, at 10000 and 20000.
										while(timestampCount>=0){
											tempLyrics[lyricsIndex++] = lyricLine.trim();
											--timestampCount;
										}

										i = endIndex;
										timestampCount = 0;

										// When no '[' follows, scanning ends at once.
										if ((content.indexOf('[', endIndex) == -1)) {
											// no more tags follow
											i = content.length();
										}
									}
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
			System.gc();
			// Both results are copied into arrays sized exactly to the entries found.
			LyricParser.lyricLines = new String[lyricsIndex];
			System.arraycopy(tempLyrics, 0, LyricParser.lyricLines, 0, LyricParser.lyricLines.length);
			LyricParser.timestamps = new long[timestampIndex];
			System.arraycopy(tempTimes, 0, LyricParser.timestamps, 0, LyricParser.timestamps.length);
		} catch (Exception e) {
			return false;
		}
		// Sorting runs only after both arrays are built, because it rearranges them together.
		LyricParser.sortByTime();
		return true;
	}

	// Shell sort (gaps 3h+1) by time, moving the lyric lines along with their timestamps
	private static void sortByTime() {
		int n = LyricParser.lyricLines.length;
		int h = 1;
		// The starting gap is the largest term of 1, 4, 13, 40... that is at most n/3 + 1. For n =
		// 20, h becomes 13, then 4, then 1.
		while (h <= n / 3)
		{
			h = h * 3 + 1;
		}

		// ---now sorting time---------//
		long index;
		String lyricsLine;
		int j;

		while (h > 0) {
			for (int i = h; i < n; i++) {
				index = LyricParser.timestamps[i];
				lyricsLine = LyricParser.lyricLines[i];
				j = i;
				// Entries one gap apart with later times are shifted up, and the matching line
				// moves with each timestamp, so index i keeps pairing a time with its line.
				while (((j - h) >= 0) && (LyricParser.timestamps[j - h] > index)) {
					LyricParser.timestamps[j] = LyricParser.timestamps[j - h];
					LyricParser.lyricLines[j] = LyricParser.lyricLines[j - h];
					j -= h;
				}
				LyricParser.timestamps[j] = index;

				LyricParser.lyricLines[j] = lyricsLine;
			}
			h = (h - 1) / 3;
		}
	}

	public Font getFont(){return null;}
	public int getFontSize(){return 0;}
}
