package unnamed;

import java.util.Vector;

/**
 * 广告条目列表。
 */
public final class AdList {

	/**
	 * 接口标志，为"1"时显示条目。
	 */
	private String usecode;

	/**
	 * 列表。
	 */
	public Vector items;

	/**
	 * Empty usecode and an empty vector, so a failed or partial parse still leaves a usable list.
	 */
	public AdList() {
		this.usecode = "";
		this.items = new Vector();
	}

	/**
	 * @return 返回 usecode。
	 */
	public final String getUsecode() {
		return usecode;
	}

	/**
	 * @param usecode
	 *            要设置的 usecode。
	 */
	public final void setUsecode(String usecode) {
		this.usecode = usecode;
	}
}
