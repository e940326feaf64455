package unnamed;

class AdItem
{
    private String name;
    private String url;
    /**
     * 分类
     */
    private String category;

    /**
     * Name and url start as "" so their getters never return null before a set; category stays
     * null until setCategory.
     */
    public AdItem()
    {
        this.name = "";
        this.url = "";
    }

	/**
	 * @return 返回 name。
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * @param n 要设置的 name。
	 */
	public final void setName(String n)
	{
		name = n;
	}

	/**
	 * @return 返回 url。
	 */
	public final String getUrl()
	{
		return url;
	}

	/**
	 * @param u 要设置的 url。
	 */
	public final void setUrl(String u)
	{
		url = u;
	}

	/**
	 * @return 返回 category。
	 */
	public final String getCategory()
	{
		return category;
	}

	/**
	 * @param c 要设置的 category。
	 */
	public final void setCategory(String c)
	{
		category = c;
	}
}
