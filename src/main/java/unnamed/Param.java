package unnamed;

final class Param {

	String name;

	/**
	 * Stores one name/value parameter pair; only the name is kept.
	 * 
	 * @param n
	 *            The name of the parameter
	 * @param v
	 *            The value of the parameter
	 */
	public Param(String n, String v) {
		name = n;
	}
}
