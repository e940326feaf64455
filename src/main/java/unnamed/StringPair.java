/*
 * Plain holder for two strings, set directly or through the constructor.
 */
package unnamed;

// 存储一对字符串
public final class StringPair {
    String first;
	String second;
	
	public StringPair() {
	}
	
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
