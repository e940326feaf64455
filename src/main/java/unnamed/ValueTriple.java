package unnamed;

public final class ValueTriple {
	String first;
	String second;
	String third;

	public ValueTriple() {
		first = "0";
		second = "0";
		third = "0";
	}
}
