package unnamed;

/**
 * 提供Adler-32校验和（32-bits）的运算。
 */
final class Adler32Util 
{

	/**
	 * 更新 Adler-32 校验和。
	 * @param adler 初始校验和值。
	 * @param buf 输入数据字节。
	 * @param off 起始偏移（正整数）。
	 * @param len 数据长度（正整数）。
	 * @return 已更新的校验和值。
	 */
	static long updateAdler(long adler, byte[] buf, int off, int len) 
	{
		if (buf == null) return 1L;
		// 两个16位序列和。
		long s1 = adler & 0xffff;
		long s2 = (adler >> 16) & 0xffff;
		
		int n;// 局部变量。
		
		// 下面两个循环为了防止大量数据导致16位序列和溢出，采用分批处理的方式，
		// 每处理一批就用模65521来约减，约减后是一个符合要求的结果。
		while (len > 0)
		{
			// 每批最多处理5552个字节。
			n = len < 5552 ? len : 5552;
			// 从总长度中减去本批的长度。
			len -= n;
			
			// 如果n的值大于等于16。
			while (n >= 16) 
			{
				// 循环展开式。
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				s1 += (buf[off++] & 0xff); 
				s2 += s1;
				n -= 16;
			}
			if (n != 0) 
			{
				do
				{
					s1 += (buf[off++] & 0xff); 
					s2 += s1;
					}
				while (--n != 0);
			}
			// 取模，约减。
			s1 %= 0xfff1;// 65521
			s2 %= 0xfff1;// 65521
		}
		
		return (s2 << 16) | s1;
	}

}
