/*
 * Holds the fields of one push notification as strings set one by one; clear resets them between
 * messages, and getErrorCode turns the stored text into a number.
 */
package unnamed;

/**
 * Push消息
 */
public final class PushMessage
{
	//错误码
	private String errorCode;
	//错误描述
	private String errorDesc;
	//终端用户ID
	private String userId;
	//通知消息ID
	private String notifyId;
	//通知消息标题
	private String notifyTitle;
	//推送内容URL
	private String contentUrl;
	//客户端响应命令
	private String contentCmd;
	//推送内容描述
	private String contentDesc;

	/**
	 * userId survives a clear, and notifyId becomes "0" rather than null, so getNotifyId stays
	 * non-null after a clear until a setter assigns null.
	 */
	public final void clear()
	{
		errorCode = null;
		errorDesc = null;
		notifyId = "0";
		notifyTitle = null;
		contentUrl = null;
		contentCmd = null;
		contentDesc = null;
	}
	
	public final void setErrorCode(final String errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public final void setErrorDesc(final String errorDesc)
	{
		this.errorDesc = errorDesc;
	}
	
	public final void setNotifyTitle(final String notifyTitle)
	{
		this.notifyTitle = notifyTitle;
	}
	
	public final void setNotifyId(final String notifyId)
	{
		this.notifyId = notifyId;
	}	
	
	public final void setContentUrl(final String contentUrl)
	{
		this.contentUrl = contentUrl;
	}	
	
	public final void setContentCmd(final String contentCmd)
	{
		this.contentCmd = contentCmd;
	}
	
	public final void setContentDesc(final String contentDesc)
	{
		this.contentDesc = contentDesc;
	}
	
	public final void setUserId(final String userId)
	{
		this.userId = userId;
	}
	
	/**
	 * Returns -1 for null, empty or non-numeric text, so -1 also means no code was sent; "200"
	 * gives 200.
	 */
	public final int getErrorCode()
	{
		if (errorCode == null || errorCode.equals(""))
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(errorCode);
		}
		catch (final Exception e)
		{
			return -1;
		}
	}
	
	public final String getErrorDesc()
	{
		return errorDesc;
	}
	
	public final String getNotifyTitle()
	{
		return notifyTitle;
	}
	
	public final String getNotifyId()
	{
		return notifyId;
	}
	
	public final String getContentUrl()
	{
		return contentUrl;
	}
	
	public final String getContentCmd()
	{
		return contentCmd;
	}	

	public final String getContentDesc()
	{
		return contentDesc;
	}

	public final String getUserId()
	{
		return userId;
	}
}
