package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import kg.KuGouPlayer;

/**
 * Scrollable list of text items used by several screens.
 * <p>
 * Keeps the selection and check state of the items, scrolls a long
 * selected label back and forth and can draw a vertical scrollbar.
 * Also holds the static handlers for player and menu commands.
 */
public class ScrollList
{

    // list items (SplashItem)
    private Vector items;

    private int thumbHeight;
    private int scrollOffset;          // index of top item visible
    private int visibleRows;
    private int maxItemHeight;
    private String title;

    private boolean scrollEnabled;
    private int scrollDelay;           // ticks before marquee starts
    private int scrollStep;            // pixels per tick when scrolling
    private boolean scrollForward;     // direction of marquee
    private int scrollTicks;           // accumulated ticks
    private int textOffset;            // current horizontal offset of long item

    private boolean scrollbarVisible;  // true = vertical scrollbar shown
    private int scrollbarWidth;

    private int selectedIndex;

    private int count;
    private int selectMode;
    private Image icon;

    private static Image[] checkIcons;

    public ScrollList(String title, int selectMode)
    {
        scrollEnabled = true;
        scrollDelay = 5;
        scrollStep = 2;
        scrollbarWidth = 5;
        icon = null;
        this.title = title;
        this.selectMode = selectMode;
        items = new Vector(0);
        resetScroll();
    }

    public final void setItems(String[] texts, String[] extras, Image[] icons)
    {
        items.removeAllElements();
        count = 0;
        resetScroll();
        maxItemHeight = 0;
        int length = texts.length;
        items = new Vector(length);
        for (int i = 0; i < length; i++)
        {
            SplashItem item = new SplashItem(this, texts != null ? texts[i] : null, null, icons != null ? icons[i] : null);
            maxItemHeight = Math.max(item.width, maxItemHeight);
            items.addElement(item);
        }
        count = items.size();
        resetScroll();
    }

    public final int addItem(String text, String extra, Image image)
    {
        SplashItem newItem = new SplashItem(this, text, extra, null);
        maxItemHeight = Math.max(newItem.width, maxItemHeight);

        items.addElement(newItem);

        count = items.size();
        int result = count;
        resetScroll();
        return result;
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getItemText(int index) {
        if (index >= 0 && index < count)
            return ((SplashItem)items.elementAt(index)).label;
        return null;
    }

    /**
     * Moves the selection to the given index; depending on selectMode:
     * 1 = single select (mark this item, unmark the others)
     * 2 = mark this item
     * other modes leave the check state unchanged.
     */
    public final void selectItem(int index, boolean forceSelect)
    {
        if (index < 0 || index >= count)
            return;

        switch (this.selectMode) {
            case 1:
                // If not already selected, set as selected and deselect others
                SplashItem target;
                if(!(target = (SplashItem) items.elementAt(index)).selected)
                {
                    target.selected = true;
                    for ( int i = 0; i < this.count; i++)
                    {
                        if(i != index) {
                            ((SplashItem)items.elementAt(i)).selected = false;
                        }
                    }
                }
                break;
            case 2:
                ((SplashItem)items.elementAt(index)).selected = true;
                break;
        }
        selectedIndex = index;
    }

    public final int getCount()
    {
        return count;
    }

    public final void setScrollbarVisible(boolean visible)
    {
        // the argument is not used; the scrollbar is always enabled
        scrollbarVisible = true;
    }
    
    public final void scrollUp()
    {

        if(selectedIndex - 1 < scrollOffset)
            scrollOffset = scrollOffset - 1 < 0 ? Math.max(0, count - visibleRows) : scrollOffset - 1;

        selectedIndex = selectedIndex - 1 < 0 ? count - 1 : selectedIndex - 1;
        textOffset = 0;
        scrollForward = true;
        scrollTicks = 0;
    }
    
    public final void scrollDown()
    {
        if(selectedIndex + 1 >= scrollOffset + visibleRows)
            scrollOffset = scrollOffset + 1 > Math.max( 0, count - visibleRows) ? 0 : scrollOffset + 1;
        selectedIndex = selectedIndex + 1 > count - 1 ? 0 : selectedIndex + 1;
        textOffset = 0;
        scrollForward = true;
        scrollTicks = 0;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public static void setCheckIcons(Image icons[])
    {
        checkIcons = icons;
    }

    public final void setIcon(Image image)
    {
        icon = image;
    }

    public final void paintVertical(int x, int y, int width, int height, Graphics g)
    {
        int selectWideth = width - 2 * 5;

        if( selectMode != 3 && Typeface.checkImages != null)
        {
            selectWideth -= Typeface.checkImages[0].getWidth();
        }

        if(scrollbarVisible)
            selectWideth -= scrollbarWidth - 3;

        int listwidth = selectWideth;
        int yaxis = y;

        g.setFont(Typeface.fonts[Typeface.style[0]]);
        int itemHeight = Typeface.fontHeights[Typeface.style[0]] + 2;
        visibleRows = height / itemHeight;

        if(scrollbarVisible)
        {
            if(visibleRows < count)
                thumbHeight = (visibleRows * height) / count;
            else
                thumbHeight = height;
        }

        int end = Math.min(count, scrollOffset + visibleRows + 1);
        for(int j = scrollOffset; j < end; j++)
        {
            SplashItem item = (SplashItem) items.elementAt(j);
            item.color = Typeface.style[2];
            if(j == selectedIndex)
            {
                // marquee: scroll a label wider than the row back and forth
                int itemWidth = item.getFont().stringWidth(MediaUtils.getBaseName(item.getText()));
                if(scrollEnabled && itemWidth > selectWideth && scrollTicks++ > scrollDelay)
                {
                    if(scrollForward)
                    {
                        textOffset -= scrollStep;
                        if(-textOffset >= itemWidth - selectWideth)
                        {
                            textOffset = -(itemWidth - selectWideth);
                            scrollForward = !scrollForward;
                            scrollTicks = 0;
                        }
                    }else
                    {
                        textOffset += scrollStep;
                        if(textOffset >= 0)
                        {
                            textOffset = 0;
                            scrollForward = !scrollForward;
                            scrollTicks = 0;
                        }
                    }
                }

                // highlight bar behind the selected row
                g.setClip(x, y, listwidth, height);
                g.setColor(Drawing.colors[AppState.highlightColorIndex]);
                g.fillRect(x - 5, yaxis - 1, listwidth + 10, itemHeight + 2);

                g.setColor(0xffffff);
                g.drawRect(x, yaxis, listwidth - 1, itemHeight + 1);

                g.setClip(x, y, selectWideth, height);
                item.paint(x + textOffset + 2, yaxis + 2, g);
            } else
            {
                item.paint(x + 2, yaxis + 2, g);
            }
            if(selectMode != 3 && Typeface.checkImages != null)
            {
                g.clipRect(x, yaxis, width, itemHeight);
                g.drawRGB(Typeface.checkImages[!item.selected ? 0 : 1].getRgb(), 0, Typeface.checkImages[!item.selected ? 0 : 1].getWidth(), x + selectWideth, yaxis + ((itemHeight - Typeface.checkImages[0].getHeight()) >> 1), Typeface.checkImages[!item.selected ? 0 : 1].getWidth(), Typeface.checkImages[!item.selected ? 0 : 1].getHeight(), true);
            }
            yaxis += itemHeight;
        }

        if(scrollbarVisible)
        {
            int barX = x + width - scrollbarWidth - 3;

            g.setClip(barX, y, scrollbarWidth + 3, height + 1);
            g.setColor(Typeface.style[2]);
            g.drawRect(barX, y, scrollbarWidth + 2, height);
            g.setColor(Typeface.style[1]);

            if(scrollOffset > 0 && scrollOffset <= count - visibleRows)
            {
                g.fillRect(barX + 1, y + 1 + ((height - thumbHeight) * scrollOffset) / (count - visibleRows), scrollbarWidth, thumbHeight - 1);
            }else if(scrollOffset < visibleRows) {
                g.fillRect(barX + 1, y + 1, scrollbarWidth, thumbHeight - 1);
            }else if(scrollOffset > count - visibleRows)
            {
                g.fillRect(barX + 1, y + 1 + height - thumbHeight, scrollbarWidth, thumbHeight - 1);
            }
        }
    }

    // Draws the rows centred in the middle half of the area, with the icon behind the selected row
    public final void paintHorizontal(int x, int y, int width, int height, Graphics g)
    {

        int xOffset = width / 4;
        int textX = x + xOffset;

        int highlightWidth = width - (xOffset << 1);

        if(selectMode != 3 && checkIcons != null)
        {
            highlightWidth -= checkIcons[0].getWidth();
            textX += checkIcons[0].getWidth() + 5;
        }

        int yOff = y;

        g.setFont(Typeface.fonts[Typeface.style[0]]);
        int rowHeight = Math.max(icon.getHeight(), maxItemHeight);
        visibleRows = height / rowHeight;

        if (selectedIndex - scrollOffset >= visibleRows)
            scrollOffset = selectedIndex - visibleRows + 1;

        int end = Math.min(count, scrollOffset + visibleRows + 1);
        for (int i = scrollOffset; i < end; i++) {
            SplashItem item = (SplashItem) items.elementAt(i);
            if (i == selectedIndex) {
                int itemWidth = item.getFont().stringWidth(MediaUtils.getBaseName(item.getText()));

                if (scrollEnabled && itemWidth > highlightWidth && scrollTicks++ > scrollDelay)
                {
                    if (scrollForward) {
                        textOffset -= scrollStep;
                        if (-textOffset >= itemWidth - highlightWidth)
                        {
                            textOffset = -(itemWidth - highlightWidth);
                            scrollForward = !scrollForward;
                            scrollTicks = 0;
                        }
                    } else{
                        textOffset += scrollStep;
                        if (textOffset >= 0)
                        {
                            textOffset = 0;
                            scrollForward = !scrollForward;
                            scrollTicks = 0;
                        }
                    }
                }

                g.setClip(x, yOff, width, height);
                g.drawImage(this.icon, x + width / 2, yOff + (rowHeight - this.icon.getHeight()) / 2, 17);

                g.setClip(textX, yOff, highlightWidth, height);
                item.color = 0x00ff00;
                item.paint(textX + textOffset, yOff + (rowHeight - maxItemHeight) / 2, g);
            } else {
                item.color = 0xffffff;
                item.paint(textX, yOff + (rowHeight - maxItemHeight) / 2, g);
            }
            if(selectMode != 3 && checkIcons != null)
            {
                g.setClip(x + xOffset, y, width, height);
                g.drawImage(checkIcons[!item.selected ? 0 : 1], x + xOffset, yOff + (rowHeight - checkIcons[0].getHeight()) / 2, 20);
            }

            yOff += rowHeight;
        }
    }

    private void resetScroll()
    {
        selectedIndex = 0;
        scrollOffset = 0;
        scrollTicks = 0;
        scrollForward = true;
        textOffset = 0;
    }
    
    public final int getScrollOffset()
    {
        return scrollOffset;
    }

    public final int getVisibleRows()
    {
        return visibleRows;
    }

    public  ScrollList()
    {
    }

    public static void handleAction(int cmd, PlaylistManager playlist) {
        MusicFile first;
        switch(cmd){
            case 35:
                if (AppState.playMode != 0) {
                    AppState.refreshPending = true;
                }
                AppState.playMode = 0;
                AppState.playerView.showSong(playlist.getCurrentSong());
                break;
            case 5:
                AppState.overlay.setVisible(false);
                AppState.playerView.setActive(true);
                AppState.refreshPending = true;
                if ((first = playlist.getCurrentSong()) != null)
                {
                    ChoiceOption.select(first);
                    AppState.playMode = 0;
                    AppState.playerView.open(playlist, first, true);
                }
                return;
            case 6:
                AppState.overlay.setVisible(false);

                if ((first = playlist.getCurrentSong()) != null)
                {
                    ChoiceOption.select(first);
                    AppState.playbackView.load(first, playlist.getDuration(),
                            AppState.listType, 1);
                }
                return;

            case 54:
                if (AppState.listType != 2) {
                    AppState.listType = 2;
                    if (AppState.selectedRow != -1)
                    {
                        AppState.playbackView.load(playlist.getCurrentSong(), playlist.getDuration(),
                                AppState.listType, 1);
                    }
                }
                return;

            case 29:
                AppState.overlay.setVisible(false);

                if ((first = playlist.getCurrentSong()) != null)
                {
                    KuGouPlayer.instance.openSong(first);
                }
                break;
        }
    }

    public static void handleMenuCommand(MenuEntry2 action, PlaylistManager playlist) {
        int i = action.getId();
        switch(i) {
            case 2:
                if (!AppState.listActive) {
                    playlist.setPendingToCurrent();
                    AppState.queueIndex = 0;
                }
                if (playlist.getCurrentSong() == null)
                    playlist.setQueue("allmusic*",0);
                AppState.sortMode = 0;
                playlist.selectPrevious();
                AppState.listActive = true;
                break;
            case 3:
                AppState.overlay.setVisible(false);
                if (AppState.inSearch) {
                    AppState.searchIndex = 0;
                    AppState.searchTarget = AppState.library.catalog.getLink(0);
                    AppState.router.show(14);
                    break;
                } else {
                    new ExitPrompt().openLink(AppState.library.catalog.getLink(0));
                    break;
                }
            case 4:
                if (playlist.getCurrentSong() == null)
                    playlist.setQueue("allmusic*",0);
                AppState.sortMode = 1;
                playlist.selectNext();
                AppState.listActive = true;
                break;
            case 8:
                AppState.overlay.setVisible(false);
                KuGouPlayer.instance.showScreen(10);
                break;
            case 9:
                AppState.overlay.setVisible(false);
                if (AppState.library.catalog.links.size() > 0)
                {
                    KuGouPlayer.instance.showScreen(6);
                    break;
                }
                DdongUrls.startStartupTask();
                break;
            case 82:
            case 84:
                AppState.overlay.setVisible(false);
                if (playlist.getQueue() != null)
                    AppState.detailView.open(playlist.getCurrentSong(), playlist, i != 82);
                break;
            case 23:
                AppState.overlay.setVisible(false);
                KuGouPlayer.instance.showScreen(8);
                break;
            case 24: // fast forward
                playlist.fastForward(4000000L);
                break;
            case 25: // rewind
                playlist.rewind(4000000L);
                AppState.seekPosition = playlist.getMediaTime();
                break;
            case 30:
                playlist.togglePlay();
                break;
            case 50:
                AppState.overlay.setVisible(false);
                resetPlaybackModes();
                break;
            case 56:
                AppState.overlay.setVisible(false);
                AppState.router.show(12);
                break;
            case 58:
                AppState.overlay.setVisible(false);

                KuGouPlayer.instance.showScreen(7);
                break;
            case 62:
                AppState.volume = Math.min(100, AppState.volume + 10);
                playlist.setVolume(AppState.volume);
                AppState.volumeChanged = true;
                break;
            case 63:
                AppState.volume = Math.max(0, AppState.volume - 10);
                playlist.setVolume(AppState.volume);
                AppState.volumeChanged = true;
                break;
            case 92:
                AppState.overlay.setVisible(false);
                AppState.pageSwitchPending = true;
                AppState.listScrollY = 0;
                AppState.listScrollX = 0;
                break;

            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                AppState.overlay.setVisible(false);

                AppState.skinIndex = KuGouPlayer.instance.skin.index = i - 74;
                KuGouPlayer.instance.skin.apply();
                AppState.themeState.setSkin(AppState.skinIndex);
                RecordStorage.saveState(AppState.themeState.getState());
                break;
            case 81:
                AppState.overlay.setVisible(false);
                try {
                    if (AppState.inSearch) {
                        AppState.searchIndex = 4;
                        AppState.searchTarget = AppState.library.catalog.getLink(0);
                        AppState.router.show(14);
                        break;
                    } else {
                        new ExitPrompt().openLink(AppState.library.catalog.getLink(0));
                        break;
                    }
                } catch (Exception exception) {
                    AppState.router.show(9);
                }
                return;
            case 104: // power save
                AppState.overlay.setVisible(false);
                AppState.savedScreen = AppState.overlay.getScreen();
                if (AppState.lightsSaved) {
                    AppState.lightsSaved = false;
                    AppState.toggleStates[0] = AppState.lightsSaved;
                    AppState.toggleValue = AppState.savedBacklight;
                    AppState.toggleStates[2] =  AppState.toggleValue;
                    AppState.playMode = AppState.savedPlayMode;
                    AppState.savedSort = AppState.savedListType;
                    AppState.savedIndex = AppState.savedVolume;
                    AppState.lightLevel = AppState.savedLights;
                    AppState.playbackView.setActive(true);
                    if (AppState.lightLevel != 0)
                        DeviceControl.setLights( 0, AppState.lightLevel);
                    if (AppState.savedScreen != null)
                        AppState.overlay.showScreen(AppState.savedScreen, 26);
                } else{
                    AppState.router.showDialog(new ScrollText(
                            "Советы",
                            "Энергосберегающий режим: выключение визуализации," +
                                    "сети,  аватаров,текстов песен и уменьшение яркости подсветки " +
                                    "(в зависимости от модели)",
                            "Ок", "Отмена", Typeface.icons[0]));
                }
                break;

            case 105:
                AppState.savedScreen = AppState.overlay.getScreen();
                if (AppState.pendingToggle) {
                    AppState.toggleStates[1] = !AppState.toggleStates[1];
                    AppState.pendingToggle = AppState.toggleStates[1];
                    AppState.toggleFlag = false;
                    return;
                } else{
                    AppState.overlay.setVisible(false);
                    AppState.forceReload = true;
                    KuGouPlayer.instance.skin.reload();
                }
                if(AppState.savedScreen != null)
                    AppState.overlay.showScreen(AppState.savedScreen, 26);
                break;
            case 106:
                AppState.overlay.setVisible(false);
                AppState.savedScreen = AppState.overlay.getScreen();
                AppState.toggleStates[2] = !AppState.toggleStates[2];
                AppState.toggleValue = AppState.toggleStates[2];
                if(AppState.savedScreen != null)
                    AppState.overlay.showScreen(AppState.savedScreen, 26);
                break;
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                AppState.overlay.setVisible(false);
                AppState.skinIndex = KuGouPlayer.instance.skin.index = i - 112;
                KuGouPlayer.instance.skin.apply();
                AppState.themeState.setSkin(AppState.skinIndex);
                RecordStorage.saveState(AppState.themeState.getState());
                break;

            case 119: // reload skin
                AppState.overlay.setVisible(false);
                AppState.themeState.setEnabled( true);
                AppState.savedScreen = AppState.overlay.getScreen();
                if (KuGouPlayer.instance.customSkin == null)
                {
                    AppState.themeState.setSkin(0);
                } else
                {
                    AppState.themeState.load( KuGouPlayer.instance.customSkin);
                }
                AppState.overlay.showScreen(AppState.defaultScreen, 26);
                AppState.refreshPending = true;
                KuGouPlayer.instance.needsRepaint = true;
                break;
            case 121:
                new ExitPrompt().openLink(null);
                break;

        }
    }

    public static void resetPlaybackModes() {
        KuGouPlayer.instance.showScreen( 4);
        KuGouPlayer.instance.showScreen( 5);
    }

    public static void toggleCheck(MenuEntry2 menuentry2) {
        // loop over all menu items in its list and make sure only one is set, except when list is independent
        MenuGroup menulist = menuentry2.getList();
        if(menulist != null) {
            int stateidx = 0;
            if(menulist.independent) {
                int j = 0;
                do {
                    if (j >= AppState.toggleIds.length) {
                        break;
                    }
                    if (AppState.toggleIds[j] == menuentry2.getId()) {
                        stateidx = j;
                        break;
                    }
                    j++;
                } while(true);
                AppState.toggleStates[stateidx] = !AppState.toggleStates[stateidx];
            } else {
                int others = 0;
                Vector list = menulist.getEntries();
                int size = list.size();
                for (int i = 0; i < size; i++){
                    MenuEntry2 next = (MenuEntry2)list.elementAt(i);
                    if(next != menuentry2 && next.isCheckable()) {
                        others++;
                        for (int j = 0; j < AppState.toggleIds.length; j++) {
                            if (AppState.toggleIds[j] == next.getId()) {
                                AppState.toggleStates[j] = false;
                            }
                            if (AppState.toggleIds[j] == menuentry2.getId()) {
                                stateidx = j;
                            }
                        }
                        while(next.isChecked()) {
                            next.toggle();
                        }
                    }
                }
                if (others == 0) {
                    for (int j = 0; j < AppState.toggleIds.length; j++) {
                        if (AppState.toggleIds[j] == menuentry2.getId()) {
                            stateidx = j;
                        }
                    }
                    AppState.toggleStates[stateidx] = menuentry2.isChecked();
                } else {
                    AppState.toggleStates[stateidx] = true;
                    while(!menuentry2.isChecked()) {
                        menuentry2.toggle();
                    }
                }
            }
        }
    }

}
