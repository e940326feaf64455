package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// This is a WMA (Windows Media Audio) metadata parser
public final class WmaTagReader extends AudioInfo
{
	//{ASF Header Object}	75B22630-668E-11CF-A6D9-00AA0062CE6C
	private final int[] headerGuid = { 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };
	//{Stream Properties Object}	B7DC0791-A9B7-11CF-8EE6-00C00C205365
	private final int[] audioStreamGuid = { 0x91, 0x07, 0xDC, 0xB7, 0xB7, 0xA9, 0xCF, 0x11, 0x8E, 0xE6, 0x00, 0xC0, 0x0C, 0x20, 0x53, 0x65 };
	//{Content Description Object}	75B22633-668E-11CF-A6D9-00AA0062CE6C
	private final int[] contentDescGuid = { 0x33, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C };
	//{Extended Content Description Object}	D2D0A440-E307-11D2-97F0-00A0C95EA850
	private final int[] extendedDescGuid = { 0x40, 0xA4, 0xD0, 0xD2, 0x07, 0xE3, 0xD2, 0x11, 0x97, 0xF0, 0x00, 0xA0, 0xC9, 0x5E, 0xA8, 0x50 };

	public WmaTagReader() { reset(); }

	// This is the core of the parser/loader. The logic is hacky (depending on sizes and orders within the file) but it gets the metadata
	// we need quickly, by loading all the data needed at once and then selectively parsing and discarding data at specific indexes.
	public final boolean loadFile(final String path) {
		boolean loaded = false;
		reset();
		try {
			FileConnection fs;
			if(!(fs = (FileConnection) Connector.open(MediaUtils.toFileUrl(path), Connector.READ)).exists()) { fs.close(); return false; }
			fileSize = (int) fs.fileSize();
			// All metadata is parsed from the first 90000 bytes. Any offset past them throws, and
			// the method then returns false.
			if(fileSize < 90000) return false;
			DataInputStream dis = fs.openDataInputStream();
			fs.close();
			if(dis == null) return false;

			// We need to load a large chunk of the data because our metadata (and more importantly, offsets for specific metadata fields) is
			// spread throughout the start of the file in various objects.
			byte[] buffer = new byte[90000];
			dis.read(buffer);
			dis.close();

			// Read top header object
			if(matchesGuid(buffer, headerGuid, 0)) {
				// The header object is 30 bytes: 16 GUID, 8 size, 4 object count, 2 reserved.
				int ofs = 0;
				ofs += headerGuid.length;
				// Skip 8 (object size) bytes
				ofs += 8;
				int headerObjectCount = readIntLE(buffer, ofs);
				ofs += 4;
				// Skip 2 (reserved) bytes
				ofs += 2;

				byte[] objGuid = new byte[16];
				int objSize = 0;
				for(int i = 1; i <= headerObjectCount; i++) {
					// Get object guid:
					System.arraycopy(buffer, ofs, objGuid, 0, objGuid.length);
					ofs += objGuid.length;
					// Only the low 4 bytes of the 8-byte size are read, so the offsets below count
					// from object byte 20.
					objSize = readIntLE(buffer, ofs);
					ofs += 4;
					// An object is at least its guid and 8 size bytes long
					if(objSize < objGuid.length + 8) return false;

					if(matchesGuid(objGuid, audioStreamGuid, 0)) {
						int channelCode = readShortLE(buffer, ofs + 60);
						switch(channelCode) {
							case 1: channelMode = "Mono"; break;
							case 2: channelMode = "Stereo"; break;
							default: channelMode = "Unkown"; break;
						}
						sampleRate = readIntLE(buffer, ofs + 62);
						// Scaled from bytes to kilobits per second: 16000 gives 128.
						bitrate = (readIntLE(buffer, ofs + 64 + 2) * 8) / 1000;
					}
					else if(matchesGuid(objGuid, extendedDescGuid, 0)) {
						// Descriptors are read from their own position; the object offset is advanced by its size below
						int pos = ofs + 4;
						// Each descriptor is a 2-byte name length, the name, a 2-byte type, a
						// 2-byte data size, then the data. Lengths are in bytes.
						int itemCount = readShortLE(buffer, pos);
						pos += 2;

						for(int j = 1; j <= itemCount; j++) {
							int nameLength = readShortLE(buffer, pos);
							pos += 2;
							String nameType = readUtf16String(buffer, pos, nameLength);
							pos += nameLength;
							int dataTypeCode = readShortLE(buffer, pos);
							pos += 2;
							int dataSize = readShortLE(buffer, pos);
							pos += 2;

							String dataString = null;
							int dataInt32 = 0;
							switch(dataTypeCode) {
								case 0:
									dataString = readUtf16String(buffer, pos, dataSize);
									if(nameType != null) {
										if(nameType.equals("WM/AlbumTitle")) album = dataString;
										else if(nameType.equals("WM/Genre")) genre = dataString;
										else if(nameType.equals("WM/Year")) year = dataString;
										else if(nameType.equals("WM/Composer")) comment = dataString;
										else if(nameType.equals("WM/Publisher")) ;
										else if(nameType.equals("WMFSDKVersion")) formatVersion = dataString;
									} break;
								case 2:
								case 3:
									// Sizes other than 4 or 8 bytes leave dataInt32 at 0.
									switch(dataSize / 2) {
										case 2: dataInt32 = readShortLE(buffer, pos); break;
										case 4: dataInt32 = readIntLE(buffer, pos); break;
									}
									if(nameType != null) {
										if(nameType.equals("WM/TrackNumber")) track = "" +  dataInt32;
										else if(nameType.equals("IsVBR")) vbr = (dataInt32 == 1);
									} break;
							}

							// Data is skipped by its size for every type, so unknown types keep
							// the walk aligned.
							pos += dataSize;
						}
					}
					else if(matchesGuid(objGuid, contentDescGuid, 0)) readStrings(buffer, ofs + 4);

					// This adds objSize minus the 20 bytes already passed. The size check keeps
					// each step at least 24 bytes, so the loop always moves on.
					ofs += (objSize - 4 - objGuid.length);
				}

				loaded = true;

			}
		}
		catch(Exception e) {
			loaded = false;
		}
		return loaded;
	}

	// Fun l33t helper methods:
	private static boolean matchesGuid(final byte[] buffer, final int[] guid, final int offset) {
		boolean matches = true;
		// Compares from index 0 over the shorter array.
		for(int i = 0; i < buffer.length && i < guid.length; i++) if((buffer[i] & 0xFF) != guid[i]) { matches = false; break; } return matches;
	}
	/**
	 * Little-endian: bytes 01 00 00 80 give 0x80000001, a negative int.
	 */
	private static int readIntLE(final byte[] b, final int ofs) { return
		((b[ofs + 3] & 0xFF) << 24) |
		((b[ofs + 2] & 0xFF) << 16) |
		((b[ofs + 1] & 0xFF) << 8) |
		(b[ofs] & 0xFF);
	}
	private static int readShortLE(final byte[] b, final int ofs) { return
		((b[ofs + 1] & 0xFF) << 8) |
		(b[ofs] & 0xFF);
	}

	// Reads a little-endian UTF-16 string of cb bytes (at most 4096 chars); the last char (terminator) is dropped
	private static String readUtf16String(byte[] ab, int i, int cb) {
		// An odd byte count drops its last byte. A cb of 10 reads 5 chars and returns 4.
		int realLen = Math.min(4096, cb / 2);
		byte[] copy = new byte[(realLen << 1)];
		System.arraycopy(ab, i, copy, 0, copy.length);
		if(copy.length < 2) return null;
		char[] chars = new char[(copy.length - 2) / 2];
		int pos = 0;
		for(int k = 0; k < chars.length; k++) {
			// The char cast cuts the sign-extended high byte back to 16 bits.
			chars[k] = (char) (copy[pos + 1] << 8 | copy[pos] & 0xFF);
			pos += 2;
		}
		return new String(chars);
	}

	private String readStrings(final byte[] buffer, final int offset) {
		int ofs = 0;
		// Five 16-bit byte lengths come first, then the strings back to back in that order.
		int[] dataSize = new int[5];
		for(int i = 0; i < dataSize.length; i++) { dataSize[i] = readShortLE(buffer, offset + ofs); ofs += 2; }
		// Read actual ordered strings. All but the first two are ignored:
		for(int i = 0; i < 5; i++) if(dataSize[i] > 0) {
			String retrievedData = readUtf16String(buffer, offset + ofs, dataSize[i]);
			ofs += dataSize[i];
			switch(i) {
				case 0: title = retrievedData; break;
				case 1: artist = retrievedData; break;
			}
		}
		return null;
	}
}
