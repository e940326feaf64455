/*
 * Holds parsed link items in a public Vector that the parser appends to.
 */
package unnamed;

import java.util.Vector;

public final class LinkList {

	public Vector items;

	public LinkList() {
		items = new Vector();
	}
}
