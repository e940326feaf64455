/*
 * Holds a splash screen description as strings and turns it into a byte array and back. Every
 * field starts as an empty string through reset, which SplashParser also calls before each parse.
 * serialize and deserialize use writeUTF and readUTF in one fixed field order, and both sides must
 * keep that order.
 */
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

	/**
	 * Package-private so SplashParser can blank the fields before reuse. Using empty strings
	 * rather than null keeps writeUTF from failing on fields that were never set.
	 */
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

	/**
	 * Returns null if writing fails, for example when a field encodes to more than 65535 bytes,
	 * which writeUTF rejects.
	 */
	public final byte[] serialize()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		byte[] out = null;
		try
		{
			data.writeUTF(errorCode);
			data.writeUTF(ddNew);
			// Description is written third, after ddNew, which differs from the declaration order;
			// deserialize reads in this exact order.
			data.writeUTF(description);
			data.writeUTF(splashId);
			data.writeUTF(splashUrl);
			data.writeUTF(dayStart);
			data.writeUTF(dayEnd);
			out = bytes.toByteArray();
			bytes.close();
			data.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * On truncated data the EOF error is swallowed. The returned object holds the fields read so
	 * far, and the rest stay empty.
	 */
	public static SplashInfo deserialize(byte[] dat)
	{
		ByteArrayInputStream bytes = new ByteArrayInputStream(dat);
		DataInputStream data = new DataInputStream(bytes);
		SplashInfo out = new SplashInfo();
		try
		{
			out.errorCode = data.readUTF();
			out.ddNew = data.readUTF();
			out.description = data.readUTF();
			out.splashId = data.readUTF();
			out.splashUrl = data.readUTF();
			out.dayStart = data.readUTF();
			out.dayEnd = data.readUTF();
			bytes.close();
			data.close();
		}
		catch (IOException e)
		{
			
		}
		return out;
	}
}
