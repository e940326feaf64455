/*
 * Holds the fields that ResultParser pulls from a server reply, kept as raw strings set through
 * the setters.
 */
package unnamed;

public final class ResultInfo
{
	private String errorCode;
	private String description;
	private String updateUrl;
	private String userId;
	private String kgpIpAddr;
	private String krcIpAddr;

	/**
	 * Only the error code, description and update URL are cleared. The user id and both addresses
	 * persist, so a reply that omits them leaves the earlier values in place.
	 */
	public final void clear()
	{
		errorCode = null;
		description = null;
		updateUrl = null;
	}

	public final void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
	public final void setDescription(String description)
	{
		this.description = description;
	}
	public final void setUpdateUrl(String updateUrl)
	{
		this.updateUrl = updateUrl;
	}
	public final void setUserId(String userId)
	{
		this.userId = userId;
	}
	public final void setKgpIpAddr(String kgpIpAddr)
	{
		this.kgpIpAddr = kgpIpAddr;
	}
	public final void setKrcIpAddr(String krcIpAddr)
	{
		this.krcIpAddr = krcIpAddr;
	}
	/**
	 * Converts the stored string on each call and gives 0 for null, empty or non-numeric text. For
	 * example "7" gives 7, while "12x" gives 0.
	 */
	public final int getErrorCode()
	{
		int i;
		if (errorCode == null || errorCode.equals(""))
		{
			i = 0;
		}
		else
		{
			try
			{
				i = Integer.parseInt(errorCode);
			}
			catch (Exception e)
			{
				i = 0;
			}
		}
		return i;
	}
	public final String getDescription()
	{
		return description;
	}
	public final String getUpdateUrl()
	{
		return updateUrl;
	}
	public final String getUserId()
	{
		return userId;
	}
	public final String getKgpIpAddr()
	{
		return kgpIpAddr;
	}
	public final String getKrcIpAddr()
	{
		return krcIpAddr;
	}
}
