/*
 * Keeps resume state in a named record store and also holds two static helpers. One loads location
 * data from a URL and the other reads cell-tower identifiers from system properties. exists and
 * saveState never create the store, so it must already exist with a record 1 before saveState can
 * write anything.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * 用来存储断点信息
 */
public class StateStore 
{
	// 保存的recordstore的文件名
	public String storeName;
	
	public StateStore(String storeName)
	{
		this.storeName = storeName;
	}

	/**
	 * 判断是否有断点信息记录
	 */
	public final boolean exists()
	{
		boolean found = false;
		try
		{
			// Opening with createIfNecessary false throws when the store is missing, so reaching
			// the next line means the store exists.
			RecordStore s = RecordStore.openRecordStore(storeName, false);
			found = true;
			s.closeRecordStore();
		}
		catch(Exception e)
		{}
		return found;
	}
	
	/**
	 * 更新断点信息
	 */
	public final void saveState(boolean useRange, long total, int totalFiles, int slice)
	{
		try
		{
			// 注意，第二个参数用false表示不新建
			RecordStore s = RecordStore.openRecordStore(storeName, false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream store = new DataOutputStream(baos);
			
			// The record is 17 bytes: 1 for the boolean, 8 for the long and 4 for each int, in
			// this order. A reader must use the same order.
			store.writeBoolean(useRange);
			store.writeLong(total);
			store.writeInt(totalFiles);
			store.writeInt(slice);
			
			byte[] bytes = baos.toByteArray();
			store.close();
			
			// setRecord requires record 1 to exist already. If it does not, the exception is
			// caught and only a stack trace is printed.
			s.setRecord(1, bytes, 0, bytes.length);
			s.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public StateStore() 
	{
	}
	
	/**
	 * 从指定地址读取位置信息
	 */
	public static LocationInfo loadLocation(String url)
	{
		// An empty LocationInfo is returned when the stream is null or the fetch or parse fails.
		LocationInfo location = new LocationInfo();
		InputStream is = null;
		HttpFetcher fetcher = new HttpFetcher();
		try
		{
			LocationXmlParser locationXmlParser = new LocationXmlParser();

			is = fetcher.openStreamKeepingWml(url, AppState.apnIndex);
			if(is!=null)
			{
				locationXmlParser.parse(is);
				location = locationXmlParser.getLocation();
				is.close();
			}
		}
		catch(Exception e)
		{   
			e.printStackTrace();
		}
		finally
		{
			// The fetcher is closed in every case, including after an exception.
			fetcher.close();
		}
		
		return location;
	}
	
	/**
	 * 获得基站信息
	 * @return Triple<Carrier,CellId,Lac>
	 */
	public static CellInfo getCellInfo()
	{
		CellInfo cell = new CellInfo();
		try
		{
			// 获取基站属性（使用运营商|CELL ID|LAC）。
			String cellId = null;
			String lac = null;

			String model = DdongUrls.model.toLowerCase(); // 统一为小写
			// The properties are chosen by the model prefix. The lookups after this are fallbacks,
			// used only when the vendor property gave null, an empty string or, for the cell ID,
			// the text "null".
			if(model.startsWith("sonyericsson"))
			{
				cellId = System.getProperty("com.sonyericsson.net.cellid");
				lac = System.getProperty("com.sonyericsson.net.lac");
			}
			else if(model.startsWith("nokia"))
			{
				cellId = System.getProperty("com.nokia.mid.cellid");
				lac = System.getProperty("com.nokia.mid.lac");
			}
			else if(model.startsWith("moto"))
			{
				cellId = System.getProperty("CellID");
			}
			
			if (lac==null || "".equals(lac))
				lac = System.getProperty("phone.lac");
			if (cellId == null || cellId.equals("null")) // !!
			{
				cellId = System.getProperty("Cell-ID");
				if (cellId==null || "".equals(cellId))
					cellId = System.getProperty("CellID");
				if (cellId==null || "".equals(cellId))
					cellId = System.getProperty("phone.cid");
			}
			
			cell.carrier = AppState.carrier;
			// 判断cid是十进制还是十六进制
			boolean is16hex = false;
			// If either value fails to parse as decimal, both are treated as hex. A null cellId
			// also fails and takes this path.
			try{Integer.parseInt(cellId); if (lac != null) Integer.parseInt(lac);} catch(Exception e){is16hex=true;}
			if (is16hex)
			{
				try // 16进制
				{
					// For example, "1A2B" becomes "6699". If the lac conversion fails, cellId is
					// already converted and lac keeps its old value.
					cellId = Integer.valueOf(cellId, 16).toString();
					lac = Integer.valueOf(lac, 16).toString();
				}
				catch(Exception e){}
			}
			
			// 判断是否获取Cell-Id（基站编号）。
			if(cellId!=null)
			{
				cell.cellId = cellId;
			}
			// 判断是否获取LAC（位置编号）。
			if(lac!=null)
			{
				cell.lac = lac;
			}
			return cell;
		}
		catch(Exception e)
		{
			// Any failure outside the inner catches gives null instead of a partly filled
			// CellInfo.
			return null;
		}
	}
}
