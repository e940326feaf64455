package unnamed;

import java.util.Vector;

public final class ItemList2 {

	public Vector items;

	public ItemList2() {
		items = new Vector();
	}
}
