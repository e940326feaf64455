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
	/** 副标题 */
	private String subtitle;
	/** 歌手名称 */
	private String artist;
	/** 唱片集艺术家 */
	private String albumArtist;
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

	/** 排序顺序号 */
	private int sortIndex;

	/** 爱好程度 */
	private int kind;

	/** 内容类型 */
	private String mimeType;

	/** 是否被选中 */
	private boolean selected;

	/** 用户是否可以选择 */
	private boolean checked;

	/** 时长(微秒) */
	private long duration;

	/** 媒体的具体类型 */
	private String mediaType;

	/** 文件大小(字节) */
	private long fileSize = 0;

	/** 文件修改时间 */
	private long modifiedTime;
	
	/** 是否有ID3V1标签 */
	private boolean hasTag;

	/** 是否可读 */
	private boolean readable;
	
	public boolean dirty = false;
	
	public String label;
	public String description;

	public MusicFile(final String path)
	{
		/* 唯一主键 */
		setPath(path);
	}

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
		this.sortIndex = -1;
		this.kind = -1;
		this.mimeType = null;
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
	 * @return Subtitle
	 */
	public final String getSubtitle()
	{
		return subtitle;
	}

	/**
	 * @return Artist
	 */
	public final String getArtist()
	{
		return artist;
	}

	/**
	*获得唱片集艺术家字符串
	* @return the albumArtist
	*/
	public final String getAlbumArtist()
	{
		return albumArtist;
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
	 * 获取排名顺序号
	 * @return the sortIndex
	 */
	public final int getSortIndex()
	{
		return sortIndex;
	}

	/**
	 * 获取爱好程度
	 * @return the kind
	 */
	public final int getKind()
	{
		return kind;
	}

	/**
	 * 获取内容类型
	 * @return the mimeType
	 */
	public final String getMimeType()
	{
		return mimeType;
	}

	/**
	 * 是否被选中
	 * @return the selected
	 */
	public final boolean isSelected()
	{
		return selected;
	}

	/**
	 * 用户是否可以选择
	 * @return the checked
	 */
	public final boolean isChecked()
	{
		return checked;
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
	 * 是否可读
	 * @return the readable
	 */
	public final boolean isReadable()
	{
		return readable;
	}

	/**
	 * @return mediaType
	 */
	public final String getMediaType()
	{
		return mediaType;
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
	 * @param subtitle the subtitle to set
	 */
	public final void setSubtitle(final String subtitle)
	{
		this.subtitle = subtitle;
	}

	/**
	 * @param artist the artist to set
	 */
	public final void setArtist(final String artist)
	{
		this.artist = artist;
	}

	/**
	 * 设置唱片集艺术家字符串
	 * @param albumArtist the albumArtist to set
	 */
	public final void setAlbumArtist(final String albumArtist)
	{
		this.albumArtist = albumArtist;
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
	 * @param sortIndex the sortIndex to set
	 */
	public final void setSortIndex(final int sortIndex)
	{
		this.sortIndex = sortIndex;
	}

	/**
	 * 设置爱好程度
	 * @param kind the kind to set
	 */
	public final void setKind(final int kind)
	{
		this.kind = kind;
	}

	/**
	 * 设置内容类型
	 * @param mimeType the mimeType to set
	 */
	public final void setMimeType(final String mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * 设置是否被选中
	 * @param selected the selected to set
	 */
	public final void setSelected(final boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * 设置用户是否可以选择
	 * @param checked the checked to set
	 */
	public final void setChecked(final boolean checked)
	{
		this.checked = checked;
	}

	/**
	 * 设置文件大小
	 * @param fileSize the fileSize to set
	 */
	public final void setFileSize(final long fileSize)
	{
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
		this.hasTag = hasTag;
	}

	/**
	 * 设置是否可读
	 * @param readable the readable to set
	 */
	public final void setReadable(final boolean readable)
	{
		this.readable = readable;
	}

	public final void setMediaType(final String mediaType)
	{
		this.mediaType = mediaType;
	}

	public final boolean rename(final String value)
	{
		new FileUtils();
		boolean ok = FileUtils.renameFile(path, value, extension);
		if (ok)
		{
			this.name = value;
			path = new StringBuffer().append(path.substring(0, path.lastIndexOf('/') + 1)).append(value).append(".").append(extension).toString();
		}
		return ok;
	}

	/**
	 * 重写equals
	 */
	public final boolean equals(final Object obj)
	{
		if (obj instanceof MusicFile)
		{
			return ((MusicFile) obj).path.equals(this.path);
		}
		else
		{
			return false;
		}
	}

	public final String toString()
	{
		if (title != null)
		{
			return title;
		}
		return name;
	}
}
