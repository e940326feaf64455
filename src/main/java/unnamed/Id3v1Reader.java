/*
 * Reads the ID3v1 tag from the last 128 bytes of an audio file and stores title, artist, album,
 * year, comment, track and genre in the inherited fields. readTag opens the file, checks its size,
 * reads the tail and hands it to parseTag. parseTag checks the "TAG" marker and decodes the
 * fixed-width fields as UTF-8, as GB2312 when the platform supports it, or else with a bundled GB
 * decoder.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * ID3v1标签读取器。<br/>
 * 从指定的mp3文件中读取ID3v1标签信息。
 */
public final class Id3v1Reader extends AudioInfo {

	/**
	 * 读取ID3v1标签。
	 * 
	 * @param url 音频文件的地址。
	 * @return 是否读取了文件末尾的128字节。
	 */
	public final boolean readTag(String url) {
		// The fields are cleared first, so a failed read does not leave values from an earlier
		// file.
		reset();
		
		FileConnection fc = null;
		DataInputStream dis = null;
		try {
			fc = (FileConnection) Connector.open(MediaUtils.toFileUrl(url), Connector.READ);
			if (!fc.exists()) {
				fc.close();
				return false;
			}
			
			// 如果标签存在，就以 TAG 为开头，共 128字节。
			fileSize = (int) fc.fileSize();
			// Files shorter than 128 bytes cannot hold a tag, and the method returns false without
			// reading.
			if(fileSize < 128) {
				fc.close();
				return false;
			}
			
			dis = fc.openDataInputStream();
			fc.close();
			if (dis == null) return false;
			
			byte[] read_buf = new byte[128];
			// Skipping fileSize-128 bytes puts the stream at the tag. For a 5000-byte file it
			// skips 4872 bytes and reads bytes 4872 to 4999.
			dis.skip(fileSize-128); // 文件末尾
			dis.read(read_buf);
			parseTag(read_buf, 0);
			
			dis.close();
		}
		catch (Exception e) {
			return false;
		}
		// True means the tail was read, whether or not a tag was found. hasTag tells whether the
		// marker was present.
		return true;
	}

	/**
	 * 解析ID3v1标签。
	 * 
	 * @param bytes 数据。
	 * @param off 起始位置。
	 * @return 如果解析成功，返回true，否则返回false。
	 * @throws UnsupportedEncodingException 
	 */
	private boolean parseTag(byte[] bytes, int off) throws UnsupportedEncodingException {
		// Returns false without setting hasTag when the buffer is too short or does not start with
		// "TAG".
		if (bytes == null || bytes.length < 128) return false;
		if ((bytes[0] & 0xff) != 'T' || (bytes[1] & 0xff) != 'A'
				|| (bytes[2] & 0xff) != 'G') 
			return false;
		hasTag = true;
		
		if (MediaUtils.isLikelyUtf8(bytes)) {
			String encoding = "UTF-8";
			// The fixed layout is title 3–32, artist 33–62, album 63–92, year 93–96, comment
			// 97–126 and genre 127.
			title = new String(bytes, 3, 30, encoding).trim();
			artist = new String(bytes, 33, 30, encoding).trim();
			album = new String(bytes, 63, 30, encoding).trim();
			year = new String(bytes, 93, 4, encoding).trim();
			byte pass = bytes[125];
			// A zero at byte 125 marks the track-number layout: the comment shrinks to 28 bytes
			// and byte 126 holds the track. Otherwise all 30 bytes are comment and track is null.
			if (pass==0)
			{
				// 第125字节为0时，注释只占28字节，第126字节单独读取
				comment = new String(bytes, 97, 28, encoding).trim();
				track = ""+bytes[126];
			}
			else
			{
				comment = new String(bytes, 97, 30, encoding).trim();
				track = null;
			}
		}
		else {
			if (AppState.encodingSupported) {
				String encoding = "GB2312";
				title = new String(bytes, 3, 30, encoding).trim();
				artist = new String(bytes, 33, 30, encoding).trim();
				album = new String(bytes, 63, 30, encoding).trim();
				year = new String(bytes, 93, 4, encoding).trim();
				byte pass = bytes[125];
				if (pass==0)
				{
					// 第125字节为0时，注释只占28字节，第126字节单独读取
					comment = new String(bytes, 97, 28, encoding).trim();
					track = ""+bytes[126];
				}
				else
				{
					comment = new String(bytes, 97, 30, encoding).trim();
					track = null;
				}
			}
			else {
				// 使用自带的解码器逐段解码
				try{
					// The decoder is given fresh copies of each field, and one 30-byte buffer is
					// reused for title, artist and album. If decoding fails, the fields set before
					// the failure keep their values.
					GbToUtf8Decoder decoder = new GbToUtf8Decoder();
					byte[] field = new byte[30];
					System.arraycopy(bytes, 3, field, 0, 30);
					title = decoder.decode(field).trim();
					System.arraycopy(bytes, 33, field, 0, 30);
					artist = decoder.decode(field).trim();
					System.arraycopy(bytes, 63, field, 0, 30);
					album = decoder.decode(field).trim();
					byte[] yearField = new byte[4];
					System.arraycopy(bytes, 93, yearField, 0, 4);
					year = decoder.decode(yearField).trim();
					byte pass = bytes[125];
					if (pass==0)
					{
						// 第125字节为0时，注释只占28字节，第126字节单独读取
						byte[] commentField = new byte[28];
						System.arraycopy(bytes, 97, commentField, 0, 28);
						comment = decoder.decode(commentField).trim();
						track = ""+bytes[126];
					}
					else
					{
						byte[] commentField = new byte[30];
						System.arraycopy(bytes, 97, commentField, 0, 30);
						comment = decoder.decode(commentField).trim();
						track = null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try
		{
			// bytes[127] is a signed byte, so genre codes 128–255 become negative indexes. Those,
			// and any index past the table, throw and are caught, giving "Unknown".
			genre = GenreTable.genres[bytes[127]];
		}
		catch (Exception e)
		{
			genre = "Unknown";
		}
		return true;
	}
}
