package unnamed;

/**
 * No equals is defined, so two items with one url still compare unequal.
 */
final class UrlItem {

	String url;

	/**
	 * An item of a server answer: its url (the md5 beside it is not kept).
	 * 
	 * @param u
	 *            The item's url
	 * @param md5
	 *            The md5 the server gives with it
	 */
	public UrlItem(String u, String md5) {
		url = u;
	}
}
