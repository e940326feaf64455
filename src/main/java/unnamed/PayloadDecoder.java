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
		byte[] temp1 = { data[0], data[1], data[2], data[3], data[4], data[5],
				data[6], data[7] };
		byte[] temp2 = { data[8], data[9], data[10], data[11] };
		byte[] temp3 = { data[12], data[13], data[14], data[15] };
		byte[] temp4 = { data[24], data[25], data[26], data[27] };
		int off = bytesToInt(temp4[3], temp4[2], temp4[1], temp4[0]); // 加密前的包格式信息的长度
		byte[] temp5 = new byte[off]; // 加密前的包格式信息的数据
		for (int i = 0; i < off; i++) {
			temp5[i] = data[i + 28];
		}

		off += 27; // 加密部分的起始偏移量
		int length = bytesToInt(temp3[3], temp3[2], temp3[1], temp3[0]); // 加密部分的长度
		content = new byte[length];
		byte[] encrypted = new byte[length];
		System.arraycopy(data, off + 1, encrypted, 0, encrypted.length);

		int[] keyInfo = getKeyInfo(length);
		int point = 0; // 记录已原来字节数据处理的个数
		byte[] temp;
		byte[] decrypted = new byte[32];
		do {
			if (encrypted.length - point > 32) {
				temp = new byte[32];
				System.arraycopy(data, off + 1 + point, temp, 0, temp.length);
				point += temp.length; // 每次处理的字节个数
				for (int i = 0; i < temp.length; i++) {
					int pos = temp.length - 1 - i;
					decrypted[temp.length - 1 - i] = (byte) (temp[i] ^ key[keyInfo[0]
							+ pos % keyInfo[1]]);
				}
				System.arraycopy(decrypted, 0, content, point - temp.length,
						temp.length);

			} else {
				temp = new byte[encrypted.length - point];
				System.arraycopy(data, off + 1 + point, temp, 0, temp.length);
				int len = temp.length;
				point += temp.length; // 剩余的字节个数
				for (int i = 0; i < temp.length; i++) {
					int pos = temp.length - 1 - i;
					decrypted[temp.length - 1 - i] = (byte) (temp[i] ^ key[keyInfo[0]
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
