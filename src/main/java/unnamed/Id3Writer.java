/*
 * Writes a 128-byte ID3v1 tag into an MP3 file through a JSR-75 file connection. The tag
 * overwrites the file's last 128 bytes when the MusicFile reports an existing tag, and is appended
 * otherwise. writeTag encodes the text with the named charset, or with Gb2312Encoder when the
 * charset is gb2312 and AppState.encodingSupported is false; trackNumber supplies the track byte.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * MP3文件ID3V1标签写入器
 */
public final class Id3Writer
{
	/**
	 * 写ID3V1标签到指定的文件
	 * @param info 标签赅要信息
	 * @param charset 编码名称
	 * @return 是否成功
	 */
	public static boolean writeTag(final MusicFile info, final String charset)
	{
		// Without an extension the method returns false before opening the file.
		if (info.getExtension() == null)
		{
			return false;
		}
		try
		{
			final FileConnection fc = (FileConnection) Connector.open(MediaUtils.toFileUrl(info.getPath()));
			if (!fc.exists())
			{
				fc.close();
				return false;
			}
			// A cached size of zero or less is replaced by the real size and stored back on info
			// for later calls.
			long length = info.getFileSize();
			if (length <= 0)
			{
				length = fc.fileSize();
				info.setFileSize(length);
			}
			if (info.hasTag())
			{
				// Example: a 5000-byte file with a tag gives offset 4872, so the write lands on
				// the old tag; without a tag the offset is 5000 and the tag is appended.
				length -= 128;
			}
			if (length < 0)
			{
				fc.close();
				return false;
			}
			final OutputStream stream = fc.openOutputStream(length);
			fc.close();

			// Layout: "TAG" at 0–2, title 3–32, artist 33–62, album 63–92, year 93–96, comment
			// 97–126, genre 127; unfilled bytes stay zero and longer text is cut at the field
			// size.
			final byte[] tag = new byte[128];
			byte[] temp;
			if (charset.toLowerCase().equals("gb2312") && !AppState.encodingSupported)
			{
				final Gb2312Encoder translator = new Gb2312Encoder("/gb2312.dat");
				temp = translator.toBytes("TAG");
				System.arraycopy(temp, 0, tag, 0, temp.length);
				if (info.getTitle() != null)
				{
					temp = translator.toBytes(info.getTitle());
					System.arraycopy(temp, 0, tag, 3, Math.min(temp.length, 30));
				}
				if (info.getArtist() != null)
				{
					temp = translator.toBytes(info.getArtist());
					System.arraycopy(temp, 0, tag, 33, Math.min(temp.length, 30));
				}
				if (info.getAlbum() != null)
				{
					temp = translator.toBytes(info.getAlbum());
					System.arraycopy(temp, 0, tag, 63, Math.min(temp.length, 30));
				}
				if (info.getYear() != null)
				{
					temp = translator.toBytes(info.getYear());
					System.arraycopy(temp, 0, tag, 93, Math.min(temp.length, 4));
				}
				if (info.getTrack() == null)
				{
					if (info.getComment() != null)
					{
						temp = translator.toBytes(info.getComment());
						System.arraycopy(temp, 0, tag, 97, Math.min(temp.length, 30));
					}
				}
				else
				{
					if (info.getComment() != null)
					{
						temp = translator.toBytes(info.getComment());
						System.arraycopy(temp, 0, tag, 97, Math.min(temp.length, 30));
					}
					// These run after the comment copy, so they override its last two bytes,
					// leaving 28 comment bytes, a zero marker and the track number.
					tag[125] = 0;
					tag[126] = (byte) trackNumber(info.getTrack());
				}
				translator.clear();
			}
			else
			{
				temp = "TAG".getBytes(charset);
				System.arraycopy(temp, 0, tag, 0, temp.length);
				if (info.getTitle() != null)
				{
					temp = info.getTitle().getBytes(charset);
					System.arraycopy(temp, 0, tag, 3, Math.min(temp.length, 30));
				}
				if (info.getArtist() != null)
				{
					temp = info.getArtist().getBytes(charset);
					System.arraycopy(temp, 0, tag, 33, Math.min(temp.length, 30));
				}
				if (info.getAlbum() != null)
				{
					temp = info.getAlbum().getBytes(charset);
					System.arraycopy(temp, 0, tag, 63, Math.min(temp.length, 30));
				}
				if (info.getYear() != null)
				{
					temp = info.getYear().getBytes(charset);
					System.arraycopy(temp, 0, tag, 93, Math.min(temp.length, 4));
				}
				if (info.getTrack() == null)
				{
					if (info.getComment() != null)
					{
						temp = info.getComment().getBytes(charset);
						System.arraycopy(temp, 0, tag, 97, Math.min(temp.length, 30));
					}
				}
				else
				{
					if (info.getComment() != null)
					{
						temp = info.getComment().getBytes(charset);
						System.arraycopy(temp, 0, tag, 97, Math.min(temp.length, 30));
					}
					tag[125] = 0;
					tag[126] = (byte) trackNumber(info.getTrack());
				}
			}
			if (info.getGenre() != null)
			{
				int index = -1;
				// The search runs from the end; if no name matches, index stays -1 and byte 127
				// becomes 0xFF, while a null genre leaves it 0.
				for (int i = GenreTable.genres.length -1; i >= 0; i--)
				{
					if (GenreTable.genres[i].equals(info.getGenre()))
					{
						index = i;
						break;
					}
				}		
				tag[127] = (byte) index;
			}
			stream.write(tag);
			stream.flush();
			stream.close();
			return true;
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (final SecurityException e)
		{
			return false;
		}
	}

	/**
	 * 音轨号文本中的编号（"3/12" 取 3），没有编号时为 0
	 */
	static int trackNumber(final String track)
	{
		try
		{
			// Example "3/12": indexOf gives 1 and the substring is "3"; appending "/" makes a bare
			// "7" work the same way, and text such as "A" fails to parse and yields 0.
			return Integer.parseInt(track.substring(0, (track + "/").indexOf('/')).trim());
		}
		catch (final NumberFormatException e)
		{
			return 0;
		}
	}
}
