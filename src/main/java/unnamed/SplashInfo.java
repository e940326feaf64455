package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SplashInfo
{
	private String errorCode;
	private String ddNew;
	private String splashId;
	private String splashUrl;
	private String description;
	private String dayStart;
	private String dayEnd;

	public SplashInfo()
	{
		reset();
	}

	final void reset()
	{
		errorCode = "";
		ddNew = "";
		splashId = "";
		splashUrl = "";
		description = "";
		dayStart = "";
		dayEnd = "";
	}

	public final void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public final void setDdNew(String ddNew)
	{
		this.ddNew = ddNew;
	}

	public final String getSplashId()
	{
		return splashId;
	}

	public final void setSplashId(String splashId)
	{
		this.splashId = splashId;
	}

	public final String getSplashUrl()
	{
		return splashUrl;
	}
	
	public final void setSplashUrl(String splashUrl)
	{
		this.splashUrl = splashUrl;
	}
	
	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final String getDayStart()
	{
		return dayStart;
	}
	public final void setDayStart(String dayStart)
	{
		this.dayStart = dayStart;
	}
	public final String getDayEnd()
	{
		return dayEnd;
	}
	public final void setDayEnd(String dayEnd)
	{
		this.dayEnd = dayEnd;
	}

	public final byte[] serialize()
	{
		ByteArrayOutputStream n = new ByteArrayOutputStream();
		DataOutputStream _n = new DataOutputStream(n);
		byte[] out = null;
		try
		{
			_n.writeUTF(errorCode);
			_n.writeUTF(ddNew);
			_n.writeUTF(description);
			_n.writeUTF(splashId);
			_n.writeUTF(splashUrl);
			_n.writeUTF(dayStart);
			_n.writeUTF(dayEnd);
			out = n.toByteArray();
			n.close();
			_n.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return out;
	}

	public static SplashInfo deserialize(byte[] dat)
	{
		ByteArrayInputStream _n = new ByteArrayInputStream(dat);
		DataInputStream n = new DataInputStream(_n);
		SplashInfo out = new SplashInfo();
		try
		{
			out.errorCode = n.readUTF();
			out.ddNew = n.readUTF();
			out.description = n.readUTF();
			out.splashId = n.readUTF();
			out.splashUrl = n.readUTF();
			out.dayStart = n.readUTF();
			out.dayEnd = n.readUTF();
			_n.close();
			n.close();
		}
		catch (IOException i)
		{
			
		}
		return out;
	}
}
