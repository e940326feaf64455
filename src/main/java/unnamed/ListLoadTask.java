/*
 * Background job that fetches category data for a ListScreen, parses it and rebuilds the screen's
 * menu, or marks the load as failed. It reaches the screen's private fields through ListScreen's
 * static accessors. The screen's paint and update methods read those writes on another thread.
 */
package unnamed;

final class ListLoadTask implements Runnable
{
    private final ListScreen owner;
    private final boolean forceRefresh;

    ListLoadTask(ListScreen owner, boolean forceRefresh)
    {
        this.owner = owner;
        this.forceRefresh = forceRefresh;
    }

    public final void run()
    {
        if (ListScreen.getDataSource(owner).fetch(DdongUrls.buildPrimeRecommendUrl(), AppState.apnIndex))
        {
            ListScreen.setDataReady(owner, true);

            if (forceRefresh)
            {
                // Clearing the loading state before parsing hides the loading dialog while the
                // parse runs.
                ListScreen.setLoadState(owner, -2);
            }

            // dataReady ends up as the parse result, so a fetched but unparsable reply leaves it
            // false.
            ListScreen.setDataReady(owner, ListScreen.getDataSource(owner).parse());

            if (ListScreen.getMode(owner) == 0)
            {
                ListScreen.setMenu(owner, new MenuList(ThemeResources.listItemValues[8], ThemeResources.listItemValues[9], ThemeResources.listItemValues[10]));
                ListScreen.getMenu(owner).setSpacing(10, 2);
                ListScreen.setSelections(owner, new int[3]);
                owner.populate(2);
            }
            else
            {
                ListScreen.setMenu(owner, new MenuList(ThemeResources.listItemValues[8], ThemeResources.listItemValues[9], ThemeResources.listItemValues[10]));
                ListScreen.getMenu(owner).setSpacing(10, 2);
                ListScreen.setSelections(owner, new int[3]);
                ListScreen.resetSelectionCount(owner, 0);
                // Mode must leave 2 so that populate's guard lets the list be rebuilt from the new
                // data.
                owner.mode = 0;
                owner.populate(2);
            }

            if (forceRefresh)
            {
                AppState.repaintNeeded = true;
            }
        }
        else if (ListScreen.getLoadThread(owner) != null && forceRefresh)
        {
            // A cancel in ListScreen.update clears the thread reference, so a cancelled forced
            // load never shows the failure dialog.
            ListScreen.setLoadState(owner, -3);
        }
    }
}
