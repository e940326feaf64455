/*
 * Name and URL pair for one link; both start as empty strings rather than null.
 */
package unnamed;

final class LinkItem {

	private String name;

	private String url;

	public LinkItem() {
		name = "";
		url = "";
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String string) {
		url = string;
	}
}
