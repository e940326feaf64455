/*
 * Decodes a packed payload. Two little-endian header lengths locate an encoded section after the
 * header info, and that section is XOR-decoded in blocks of up to 32 bytes against a region of the
 * 144-byte static key chosen by its length.
 */
package unnamed;

/**
 * 打包数据解密
 * 
 * 
 */
public final class PayloadDecoder {

	private static byte[] key = new byte[144];

	/**
	 * 对打包数据解密
	 */
	public final byte[] decrypt(byte[] data) {
		byte[] content;
		// Bytes 12-15 give the encoded length and bytes 24-27 the info length, lowest byte first;
		// 46 00 00 00 at 12-15 means 70.
		byte[] lengthBytes = { data[12], data[13], data[14], data[15] };
		byte[] infoLengthBytes = { data[24], data[25], data[26], data[27] };
		int off = bytesToInt(infoLengthBytes[3], infoLengthBytes[2], infoLengthBytes[1], infoLengthBytes[0]); // 加密前的包格式信息的长度
		byte[] plainInfo = new byte[off]; // 加密前的包格式信息的数据
		for (int i = 0; i < off; i++) {
			plainInfo[i] = data[i + 28];
		}

		// The encoded section begins at 28 plus the info length, addressed below as off + 1.
		off += 27; // 加密部分的起始偏移量
		int length = bytesToInt(lengthBytes[3], lengthBytes[2], lengthBytes[1], lengthBytes[0]); // 加密部分的长度
		content = new byte[length];
		byte[] encrypted = new byte[length];
		System.arraycopy(data, off + 1, encrypted, 0, encrypted.length);

		int[] keyInfo = getKeyInfo(length);
		int point = 0; // 记录已原来字节数据处理的个数
		byte[] block;
		byte[] decrypted = new byte[32];
		do {
			// Full 32-byte blocks are taken while more than 32 bytes remain, then one tail block,
			// so 70 bytes go as 32, 32, 6. Each block is reversed: input byte i lands at len-1-i
			// and is XORed with key[keyInfo[0] + (len-1-i) % keyInfo[1]].
			if (encrypted.length - point > 32) {
				block = new byte[32];
				System.arraycopy(data, off + 1 + point, block, 0, block.length);
				point += block.length; // 每次处理的字节个数
				for (int i = 0; i < block.length; i++) {
					int pos = block.length - 1 - i;
					decrypted[block.length - 1 - i] = (byte) (block[i] ^ key[keyInfo[0]
							+ pos % keyInfo[1]]);
				}
				System.arraycopy(decrypted, 0, content, point - block.length,
						block.length);

			} else {
				block = new byte[encrypted.length - point];
				System.arraycopy(data, off + 1 + point, block, 0, block.length);
				int len = block.length;
				point += block.length; // 剩余的字节个数
				for (int i = 0; i < block.length; i++) {
					int pos = block.length - 1 - i;
					decrypted[block.length - 1 - i] = (byte) (block[i] ^ key[keyInfo[0]
							+ pos % keyInfo[1]]);
				}
				System.arraycopy(decrypted, 0, content, point - len, len);
			}
		} while (point < encrypted.length);

		return content;
	}

	/**
	 * 根据加密部分的长度决定key取值方式
	 */
	private static int[] getKeyInfo(int plainInfoLen) {
		// The six start and width pairs tile the 144-byte key exactly, so no index passes 143.
		// Length 70 gives 70 % 6 = 4 and uses bytes 88 to 111.
		int[] keyInfo = new int[2];
		switch (plainInfoLen % 6) {
		case 0:
			keyInfo[0] = 0;
			keyInfo[1] = 16;
			break;
		case 1:
			keyInfo[0] = 16;
			keyInfo[1] = 24;
			break;
		case 2:
			keyInfo[0] = 40;
			keyInfo[1] = 32;
			break;
		case 3:
			keyInfo[0] = 72;
			keyInfo[1] = 16;
			break;
		case 4:
			keyInfo[0] = 88;
			keyInfo[1] = 24;
			break;
		case 5:
			keyInfo[0] = 112;
			keyInfo[1] = 32;
			break;
		}
		return keyInfo;
	}

	/**
	 * first byte highest, the last lowest
	 * <p>
	 * example:0x80, 0x00, 0x00, 0x00 = -2147483648, return -2147483648;
	 */
	private static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		return (b0 << 24 & (255 << 24)) | (b1 << 16 & (255 << 16))
				| (b2 << 8 & (255 << 8)) | (b3 & 255);
	}
}
