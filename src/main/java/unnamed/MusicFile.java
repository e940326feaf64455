package unnamed;

/**
 * 音乐文件
 */
public final class MusicFile
{
	/**完整路径(不含盘符) */
	private String path;
	/** 文件名(不含扩展名) */
	private String name;
	/** 扩展名(不含点号) */
	private String extension;
	/** 歌曲标题 */
	private String title;
	/** 服务器为歌曲找到的歌名 */
	private String matchedTitle;
	/** 歌手名称 */
	private String artist;
	/** 服务器为歌曲找到的歌手 */
	private String matchedSinger;
	/** 唱片集名称 */
	private String album;

	/** 发行年份 */
	private String year;
	/** 详细描述 */
	private String comment;

	/** 音轨顺序号 */
	private String track;

	/** 内容风格 */
	private String genre;

	/** 比特率(kbps) */
	private int bitrate;

	/** 采样率(Hz) */
	private int sampleRate;

	/** 声道模式 */
	private String channelMode;

	/** 是否有版权标志 */
	private boolean copyright;

	/** 是否为原版 */
	private boolean original;

	/** 时长(微秒) */
	private long duration;

	/** 格式版本 */
	private String formatVersion;

	/** 文件大小(字节) */
	private long fileSize = 0;

	/** 文件修改时间 */
	private long modifiedTime;
	
	/** 是否有ID3V1标签 */
	private boolean hasTag;

	/** 是否为可变比特率(VBR) */
	private boolean vbr;
	
	public boolean searchNamesSet = false;
	
	public String searchTitle;
	public String searchArtist;

	/**
	 * The path is the identity used by equals, and name and extension are derived from it.
	 */
	public MusicFile(final String path)
	{
		/* 唯一主键 */
		setPath(path);
	}

	/**
	 * Leaves path null. Call setPath before comparing, because equals dereferences path.
	 */
	public MusicFile()
	{
	}

	public final void setPath(final String path)
	{
		this.path = path;
		this.name = MediaUtils.getBaseName(path);
		this.extension = MediaUtils.getExtension(path);
		this.title = null;
		this.artist = null;
		this.album = null;
		this.year = null;
		this.comment = null;
		this.track = null;
		this.genre = null;
		this.bitrate = -1;
		this.sampleRate = -1;
		this.channelMode = null;
		this.duration = 0;
	}

	/**
	 * 获取完整路径(不含盘符)
	 * @return the path
	 */
	public final String getPath()
	{
		return path;
	}

	/**
	 * 获取文件名(不含扩展名)
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * 获取扩展名
	 * @return the extension
	 */
	public final String getExtension()
	{
		return extension;
	}

	/**
	 * 获取时长(微秒)
	 * @return the duration
	 */
	public final long getDuration()
	{
		return duration;
	}

	/**
	 * 设置时长(微秒)
	 * @param duration the duration to set
	 */
	public final void setDuration(final long duration)
	{
		this.duration = duration;
	}

	/**
	 * 获得歌曲标题
	 * @return Tile
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * @return the matchedTitle
	 */
	public final String getMatchedTitle()
	{
		return matchedTitle;
	}

	/**
	 * @return Artist
	 */
	public final String getArtist()
	{
		return artist;
	}

	/**
	*获得服务器为歌曲找到的歌手
	* @return the matchedSinger
	*/
	public final String getMatchedSinger()
	{
		return matchedSinger;
	}

	/**
	 * @return Album
	 */
	public final String getAlbum()
	{
		return album;
	}

	/**
	 * @return the year
	 */
	public final String getYear()
	{
		return year;
	}

	/**
	 * 获取详细描述
	 * @return the comment
	 */
	public final String getComment()
	{
		return comment;
	}

	/**
	 * @return track
	 */
	public final String getTrack()
	{
		return track;
	}

	/**
	 * 获取内容风格
	 * @return the genre
	 */
	public final String getGenre()
	{
		return genre;
	}

	/**
	 * 获取比特率(kbps)
	 * @return the bitrate
	 */
	public final int getBitrate()
	{
		return bitrate;
	}

	/**
	 * 获取采样率(Hz)
	 * @return the sampleRate
	 */
	public final int getSampleRate()
	{
		return sampleRate;
	}

	/**
	 * 获取声道模式
	 * @return the channelMode
	 */
	public final String getChannelMode()
	{
		return channelMode;
	}

	/**
	 * 是否有版权标志
	 * @return the copyright
	 */
	public final boolean isCopyright()
	{
		return copyright;
	}

	/**
	 * 是否为原版
	 * @return the original
	 */
	public final boolean isOriginal()
	{
		return original;
	}

	/**
	 * 获取文件大小
	 * @return the fileSize
	 */
	public final long getFileSize()
	{
		return fileSize;
	}

	/**
	 * 获取文件更改日期
	 * @return the modifiedTime
	 */
	public final long getModifiedTime()
	{
		return modifiedTime;
	}

	/**
	 * 是否有ID3V1标签
	 * @return the hasTag
	 */
	public final boolean hasTag()
	{
		return hasTag;
	}

	/**
	 * 是否为可变比特率(VBR)
	 * @return the vbr
	 */
	public final boolean isVbr()
	{
		return vbr;
	}

	/**
	 * @return formatVersion
	 */
	public final String getFormatVersion()
	{
		return formatVersion;
	}

	/**
	 * 设置歌曲标题
	 * @param title the title to set
	 */
	public final void setTitle(final String title)
	{
		this.title = title;
	}

	/**
	 * @param matchedTitle the matchedTitle to set
	 */
	public final void setMatchedTitle(final String matchedTitle)
	{
		this.matchedTitle = matchedTitle;
	}

	/**
	 * @param artist the artist to set
	 */
	public final void setArtist(final String artist)
	{
		this.artist = artist;
	}

	/**
	 * 设置服务器为歌曲找到的歌手
	 * @param matchedSinger the matchedSinger to set
	 */
	public final void setMatchedSinger(final String matchedSinger)
	{
		this.matchedSinger = matchedSinger;
	}

	/**
	 * @param album the album to set
	 */
	public final void setAlbum(final String album)
	{
		this.album = album;
	}

	/**
	 * @param year the year to set
	 */
	public final void setYear(final String year)
	{
		this.year = year;
	}

	/**
	 * @param comment the comment to set
	 */
	public final void setComment(final String comment)
	{
		this.comment = comment;
	}

	/**
	 * 设置音轨顺序号
	 * @param track the track to set
	 */
	public final void setTrack(final String track)
	{
		this.track = track;
	}

	/**
	 * @param genre the genre to set
	 */
	public final void setGenre(final String genre)
	{
		this.genre = genre;
	}

	/**
	 * @param bitrate the bitrate to set
	 */
	public final void setBitrate(final int bitrate)
	{
		this.bitrate = bitrate;
	}

	/**
	 * 设置采样率(Hz)
	 * @param sampleRate the sampleRate to set
	 */
	public final void setSampleRate(final int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	/**
	 * 设置声道模式
	 * @param channelMode the channelMode to set
	 */
	public final void setChannelMode(final String channelMode)
	{
		this.channelMode = channelMode;
	}

	/**
	 * 设置是否有版权标志
	 * @param copyright the copyright to set
	 */
	public final void setCopyright(final boolean copyright)
	{
		this.copyright = copyright;
	}

	/**
	 * 设置是否为原版
	 * @param original the original to set
	 */
	public final void setOriginal(final boolean original)
	{
		this.original = original;
	}

	/**
	 * 设置文件大小
	 * @param fileSize the fileSize to set
	 */
	public final void setFileSize(final long fileSize)
	{
		// Zero or less means unknown. Id3Writer replaces such a value with the size read from the
		// file.
		this.fileSize = fileSize;
	}

	/**
	 * 设置文件修改时间
	 * @param modifiedTime the modifiedTime to set
	 */
	public final void setModifiedTime(final long modifiedTime)
	{
		this.modifiedTime = modifiedTime;
	}
	
	/**
	 * 设置是否有ID3V1标签
	 * @param hasTag the hasTag to set
	 */
	public final void setHasTag(final boolean hasTag)
	{
		// Id3Writer relies on this flag. When it is true, the last 128 bytes are overwritten
		// instead of the tag being appended, so it must match the file.
		this.hasTag = hasTag;
	}

	/**
	 * 设置是否为可变比特率(VBR)
	 * @param vbr the vbr to set
	 */
	public final void setVbr(final boolean vbr)
	{
		this.vbr = vbr;
	}

	public final void setFormatVersion(final String formatVersion)
	{
		this.formatVersion = formatVersion;
	}

	/**
	 * Renames on disk first. The fields change only when FileUtils.renameFile reports success, and
	 * the extension and tag fields are kept.
	 */
	public final boolean rename(final String value)
	{
		boolean ok = FileUtils.renameFile(path, value, extension);
		if (ok)
		{
			this.name = value;
			// Keeps the directory up to and including the last '/'. Example: "/music/a.mp3"
			// renamed to "b" becomes "/music/b.mp3". With no '/', the result is just "b.mp3".
			path = new StringBuffer().append(path.substring(0, path.lastIndexOf('/') + 1)).append(value).append(".").append(extension).toString();
		}
		return ok;
	}

	/**
	 * 重写equals
	 */
	public final boolean equals(final Object obj)
	{
		// Two instances are equal when their paths match; all other fields are ignored.
		if (obj instanceof MusicFile)
		{
			return ((MusicFile) obj).path.equals(this.path);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Prefers the tag title and falls back to the file name, which is null for an instance built
	 * without a path.
	 */
	public final String toString()
	{
		if (title != null)
		{
			return title;
		}
		return name;
	}
}
