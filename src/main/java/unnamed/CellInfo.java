/*
 * Holds carrier, cellId and lac strings, each starting as "0".
 */
package unnamed;

public final class CellInfo {
	String carrier;
	String cellId;
	String lac;

	public CellInfo() {
		carrier = "0";
		cellId = "0";
		lac = "0";
	}
}
