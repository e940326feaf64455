/*
 * Keeps a list of SplashItem rows with a focused row (selectedIndex), a first visible row
 * (scrollOffset) and a per-item check flag (highlighted), and paints the list either as a vertical
 * list with checkbox icons and a scrollbar or as a centred column with an icon behind the focused
 * row. Only the paint methods compute visibleRows, and scrollUp and scrollDown read it, so the
 * list has to be painted before scrolling can keep the focus in view. The marquee state
 * (textOffset, scrollTicks, scrollForward) advances once per paint of the focused row and is reset
 * whenever the focus moves or the items change. The static handlers map numeric command ids to
 * actions on a PlaylistManager and on shared AppState fields. toggleCheck keeps
 * AppState.toggleStates in step with the checkable entries of a popup menu.
 */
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

    /**
     * Scrollbar thumb length in pixels, recomputed by paintVertical on each paint.
     */
    private int thumbHeight;
    private int scrollOffset;          // index of top item visible
    /**
     * Number of whole rows that fit, as found by the last paint; it stays 0 until the first paint.
     */
    private int visibleRows;
    /**
     * Largest SplashItem width field among the added items; paintHorizontal uses it as the lower
     * bound of the row height and to centre text in a row.
     */
    private int maxItemHeight;
    private String title;

    /**
     * Set to true by the constructor, and no shown method clears it.
     */
    private boolean scrollEnabled;
    /**
     * With a delay of 5, a label that is too wide starts moving on the seventh paint of the
     * focused row, because the post-increment compares the old tick count (0 to 5 fail, 6 passes).
     */
    private int scrollDelay;           // ticks before marquee starts
    private int scrollStep;            // pixels per tick when scrolling
    private boolean scrollForward;     // direction of marquee
    private int scrollTicks;           // accumulated ticks
    private int textOffset;            // current horizontal offset of long item

    /**
     * Stays false until setScrollbarVisible is called; both scrollbar parts of paintVertical test
     * it.
     */
    private boolean scrollbarVisible;  // true = vertical scrollbar shown
    private int scrollbarWidth;

    /**
     * Focused row, kept apart from the check flags; resetScroll puts it back to 0.
     */
    private int selectedIndex;

    /**
     * Cached items.size(), refreshed after every change to the items; all bounds checks use it
     * instead of the vector.
     */
    private int count;
    /**
     * 1 keeps a single checked item, 2 checks items on selection, and 3 hides the check icons in
     * both paint methods.
     */
    private int selectMode;
    /**
     * paintHorizontal reads this image's height and draws it without a null check, so setIcon must
     * be called before that method runs.
     */
    private Image icon;

    /**
     * Shared by every list; paintHorizontal draws index 0 for unchecked rows and index 1 for
     * checked rows, while paintVertical uses ThemeResources.checkboxIcons instead.
     */
    private static Image[] checkIcons;

    /**
     * Sets the marquee defaults (a delay of 5 ticks and a step of 2 pixels) and a scrollbar width
     * of 5; the list starts empty, so count is 0.
     */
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

    /**
     * Rebuilds the list from parallel arrays: one SplashItem per text, each with the icon at the
     * same index, and then the focus and scrolling go back to the top. texts.length is read before
     * any null check, so texts must be non-null; icons, when given, needs at least as many
     * entries.
     */
    public final void setItems(String[] texts, String[] extras, Image[] icons)
    {
        items.removeAllElements();
        count = 0;
        resetScroll();
        // The width maximum is reset, so after the loop it reflects only the new items.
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

    /**
     * Appends one item and returns the new count, for example 3 after adding to a two-item list;
     * because resetScroll runs, every addition moves the focus back to row 0 and restarts the
     * marquee.
     */
    public final int addItem(String text, String extra, Image image)
    {
        SplashItem newItem = new SplashItem(this, text, extra, null);
        maxItemHeight = Math.max(newItem.width, maxItemHeight);

        items.addElement(newItem);

        count = items.size();
        resetScroll();
        return count;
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
        // Returns null for any index outside 0..count-1 instead of throwing.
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
        // An index out of range is ignored completely, so selectedIndex keeps its old value as
        // well.
        if (index < 0 || index >= count)
            return;

        switch (this.selectMode) {
            case 1:
                // If not already selected, set as selected and deselect others
                SplashItem target;
                // An item that is already checked leaves the others untouched; this relies on mode
                // 1 having kept at most one item checked.
                if(!(target = (SplashItem) items.elementAt(index)).highlighted)
                {
                    target.highlighted = true;
                    for ( int i = 0; i < this.count; i++)
                    {
                        if(i != index) {
                            ((SplashItem)items.elementAt(i)).highlighted = false;
                        }
                    }
                }
                break;
            case 2:
                ((SplashItem)items.elementAt(index)).highlighted = true;
                break;
        }
        // The focus moves in every mode, including modes in which no check flag changes.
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
    
    /**
     * Moves the focus up by one and wraps at the top. For example, with count 10, visibleRows 4,
     * focus 0 and offset 0, the offset becomes max(0, 10-4)=6 and the focus becomes 9, which shows
     * the last page. Otherwise the window scrolls up one row only when the focus would leave its
     * top edge.
     */
    public final void scrollUp()
    {

        if(selectedIndex - 1 < scrollOffset)
            scrollOffset = scrollOffset - 1 < 0 ? Math.max(0, count - visibleRows) : scrollOffset - 1;

        selectedIndex = selectedIndex - 1 < 0 ? count - 1 : selectedIndex - 1;
        // Any move of the focus restarts the marquee at the left edge and counts the delay from
        // the start again.
        textOffset = 0;
        scrollForward = true;
        scrollTicks = 0;
    }
    
    /**
     * Moves the focus down by one and wraps at the bottom. For example, with count 10, visibleRows
     * 4, focus 3 and offset 0, the offset becomes 1 and the focus 4; with focus 9 and offset 6,
     * the offset 7 would exceed 6, so both the offset and the focus wrap to 0.
     */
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
        // The text column is the width less 5-pixel margins on each side, less the checkbox width
        // when icons are shown, less scrollbarWidth-3 (2 pixels). For example, 176 becomes 166,
        // then 154 with a 12-pixel checkbox, then 152.
        int selectWidth = width - 2 * 5;

        if( selectMode != 3 && ThemeResources.checkboxIcons != null)
        {
            selectWidth -= ThemeResources.checkboxIcons[0].getWidth();
        }

        if(scrollbarVisible)
            selectWidth -= scrollbarWidth - 3;

        int yaxis = y;

        g.setFont(ThemeResources.fontTable[ThemeResources.fileSelectBoxValues[0]]);
        // Each row is the height of the configured font plus 2, and visibleRows is the whole
        // number of rows that fit, for example 200/18 = 11.
        int itemHeight = ThemeResources.fontHeights[ThemeResources.fileSelectBoxValues[0]] + 2;
        visibleRows = height / itemHeight;

        if(scrollbarVisible)
        {
            // For example, 11 visible rows of 44 items in 200 pixels give a thumb of 50 pixels;
            // when every item fits, the thumb fills the bar.
            if(visibleRows < count)
                thumbHeight = (visibleRows * height) / count;
            else
                thumbHeight = height;
        }

        // One row past the last whole row is drawn so that a partly visible row still appears; min
        // keeps the index below count.
        int end = Math.min(count, scrollOffset + visibleRows + 1);
        for(int j = scrollOffset; j < end; j++)
        {
            SplashItem item = (SplashItem) items.elementAt(j);
            // The colour of every row is overwritten on each paint, which replaces the colours
            // paintHorizontal sets.
            item.color = ThemeResources.fileSelectBoxValues[2];
            if(j == selectedIndex)
            {
                // marquee: scroll a label wider than the row back and forth
                int itemWidth = SplashItem.getFont(item).stringWidth(MediaUtils.getBaseName(SplashItem.getText(item)));
                // The label moves only when it is wider than the column and the delay has passed.
                // For example, a 200-pixel label in a 152-pixel column moves left 2 pixels per
                // paint until it reaches -48. There the offset reverses direction and the tick
                // count restarts, so the label pauses for the delay again before it moves back to
                // 0.
                if(scrollEnabled && itemWidth > selectWidth && scrollTicks++ > scrollDelay)
                {
                    if(scrollForward)
                    {
                        textOffset -= scrollStep;
                        if(-textOffset >= itemWidth - selectWidth)
                        {
                            // Clamping puts the label exactly at its end even when the step
                            // overshoots.
                            textOffset = -(itemWidth - selectWidth);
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
                g.setClip(x, y, selectWidth, height);
                g.setColor(Drawing.colors[AppState.highlightColorIndex]);
                g.fillRect(x - 5, yaxis - 1, selectWidth + 10, itemHeight + 2);

                g.setColor(0xffffff);
                g.drawRect(x, yaxis, selectWidth - 1, itemHeight + 1);

                g.setClip(x, y, selectWidth, height);
                // textOffset is 0 or negative, so the label shifts left under the clip and its
                // hidden tail scrolls into view.
                item.paint(x + textOffset + 2, yaxis + 2, g);
            } else
            {
                item.paint(x + 2, yaxis + 2, g);
            }
            if(selectMode != 3 && ThemeResources.checkboxIcons != null)
            {
                g.setClip(x, y, width, height);
                // Draws the unchecked or checked pixel array with alpha processing just right of
                // the text column, centred vertically by (itemHeight - iconHeight) >> 1, for
                // example (18-12)>>1 = 3.
                g.drawRGB(ThemeResources.checkboxIcons[!item.highlighted ? 0 : 1].getPixels(), 0, ThemeResources.checkboxIcons[!item.highlighted ? 0 : 1].getWidth(), x + selectWidth, yaxis + ((itemHeight - ThemeResources.checkboxIcons[0].getHeight()) >> 1), ThemeResources.checkboxIcons[!item.highlighted ? 0 : 1].getWidth(), ThemeResources.checkboxIcons[!item.highlighted ? 0 : 1].getHeight(), true);
            }
            yaxis += itemHeight;
        }

        if(scrollbarVisible)
        {
            // The bar sits at the right edge and is scrollbarWidth+3 pixels wide.
            int barX = x + width - scrollbarWidth - 3;

            g.setClip(barX, y, scrollbarWidth + 3, height + 1);
            g.setColor(ThemeResources.fileSelectBoxValues[2]);
            g.drawRect(barX, y, scrollbarWidth + 2, height);
            g.setColor(ThemeResources.fileSelectBoxValues[1]);

            // The thumb is placed in proportion to the offset within the scrollable range, for
            // example y+1+(200-50)*11/33 = y+51. This branch needs count-visibleRows to be at
            // least 1, so it never divides by zero. An offset of 0 falls to the next branch and
            // draws the thumb at the top.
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

        // The text column starts a quarter of the way in and spans the middle half, for example
        // xOffset 60 and highlightWidth 120 for a width of 240. With check icons, the column
        // narrows by the icon width and the text moves right by the icon width plus 5.
        int xOffset = width / 4;
        int textX = x + xOffset;

        int highlightWidth = width - (xOffset << 1);

        if(selectMode != 3 && checkIcons != null)
        {
            highlightWidth -= checkIcons[0].getWidth();
            textX += checkIcons[0].getWidth() + 5;
        }

        int yOff = y;

        g.setFont(ThemeResources.fontTable[ThemeResources.fileSelectBoxValues[0]]);
        // A row is as tall as the icon or the widest-item measure, whichever is larger.
        int rowHeight = Math.max(icon.getHeight(), maxItemHeight);
        visibleRows = height / rowHeight;

        // This method pulls the window down itself so that the focus lands on the last visible
        // row. For example, focus 7 with 5 rows and offset 0 gives offset 3.
        if (selectedIndex - scrollOffset >= visibleRows)
            scrollOffset = selectedIndex - visibleRows + 1;

        int end = Math.min(count, scrollOffset + visibleRows + 1);
        for (int i = scrollOffset; i < end; i++) {
            SplashItem item = (SplashItem) items.elementAt(i);
            if (i == selectedIndex) {
                int itemWidth = SplashItem.getFont(item).stringWidth(MediaUtils.getBaseName(SplashItem.getText(item)));

                // The marquee follows the same rules as in paintVertical but measures against
                // highlightWidth; both methods share the same textOffset state.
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
                // Anchor 17 is HCENTER|TOP, so the icon is centred on the middle of the area and
                // centred vertically in the row.
                g.drawImage(this.icon, x + width / 2, yOff + (rowHeight - this.icon.getHeight()) / 2, 17);

                g.setClip(textX, yOff, highlightWidth, height);
                // The focused row is painted green and the other rows white, and this is set again
                // on every paint.
                item.color = 0x00ff00;
                item.paint(textX + textOffset, yOff + (rowHeight - maxItemHeight) / 2, g);
            } else {
                item.color = 0xffffff;
                item.paint(textX, yOff + (rowHeight - maxItemHeight) / 2, g);
            }
            if(selectMode != 3 && checkIcons != null)
            {
                g.setClip(x + xOffset, y, width, height);
                // Anchor 20 is TOP|LEFT, so the check icon sits at the left end of the middle
                // column.
                g.drawImage(checkIcons[!item.highlighted ? 0 : 1], x + xOffset, yOff + (rowHeight - checkIcons[0].getHeight()) / 2, 20);
            }

            yOff += rowHeight;
        }
    }

    /**
     * Leaves visibleRows, count and the items untouched.
     */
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

    /**
     * Leaves every field at its default, so items is null; count is 0, so getItemText and
     * selectItem return before they touch the vector.
     */
    public  ScrollList()
    {
    }

    /**
     * Runs a player command by id; ids without a case do nothing. For id 35, the refresh flag is
     * set only when the display mode actually changes.
     */
    public static void handleAction(int cmd, PlaylistManager playlist) {
        MusicFile song;
        switch(cmd){
            case 35:
                if (AppState.displayMode != 0) {
                    AppState.refreshPending = true;
                }
                AppState.displayMode = 0;
                AppState.singerLoader.loadSinger(playlist.getCurrentSong());
                break;
            case 5:
                AppState.mainMenu.setVisible(false);
                AppState.singerLoader.release();
                AppState.refreshPending = true;
                // Song tags and singer loading run only when a current song exists; the menu is
                // hidden and the loader released in either case.
                if ((song = playlist.getCurrentSong()) != null)
                {
                    ChoiceOption.fillFromTags(song);
                    AppState.displayMode = 0;
                    AppState.singerLoader.loadSingerAsync(playlist, song, true);
                }
                return;
            case 6:
                AppState.mainMenu.setVisible(false);

                if ((song = playlist.getCurrentSong()) != null)
                {
                    ChoiceOption.fillFromTags(song);
                    AppState.theme.load(song, playlist.getDuration(),
                            AppState.lyricFormat, 1);
                }
                return;

            case 54:
                // Switching to lyric format 2 happens once, and repeating the command does
                // nothing; the theme reloads only when AppState.selectedRow is not -1.
                if (AppState.lyricFormat != 2) {
                    AppState.lyricFormat = 2;
                    if (AppState.selectedRow != -1)
                    {
                        AppState.theme.load(playlist.getCurrentSong(), playlist.getDuration(),
                                AppState.lyricFormat, 1);
                    }
                }
                return;

            case 29:
                AppState.mainMenu.setVisible(false);

                if ((song = playlist.getCurrentSong()) != null)
                {
                    KuGouPlayer.game.showEditForm(song);
                }
                break;
        }
    }

    public static void handleMenuCommand(PopupMenuEntry action, PlaylistManager playlist) {
        int i = action.getId();
        switch(i) {
            case 2:
                // A pending position is recorded only when no pending play is already in progress,
                // and its tick counter restarts. Without a current song, the queue is first set to
                // "allmusic*" at index 0 before moving to the previous song.
                if (!AppState.playPendingFlag) {
                    playlist.setPendingToCurrent();
                    AppState.playPendingTicks = 0;
                }
                if (playlist.getCurrentSong() == null)
                    playlist.setQueue("allmusic*",0);
                AppState.pendingMode = 0;
                playlist.selectPrevious();
                AppState.playPendingFlag = true;
                break;
            case 3:
                AppState.mainMenu.setVisible(false);
                // With no catalog links, this shows table entry 9. Otherwise the first link's URL
                // is either routed to table entry 14 as search index 0 or opened through
                // ExitPrompt.
                if (AppState.catalog.items.size() == 0) {
                    AppState.windowStack.pushFromTable(9);
                    break;
                }
                if (AppState.inSearch) {
                    AppState.searchIndex = 0;
                    AppState.searchTarget = ((LinkItem) AppState.catalog.items.elementAt(0)).getUrl();
                    AppState.windowStack.pushFromTable(14);
                    break;
                } else {
                    new ExitPrompt().openLink(((LinkItem) AppState.catalog.items.elementAt(0)).getUrl());
                    break;
                }
            case 4:
                // Works like case 2 with pendingMode 1 and selectNext, but it never records a
                // pending position.
                if (playlist.getCurrentSong() == null)
                    playlist.setQueue("allmusic*",0);
                AppState.pendingMode = 1;
                playlist.selectNext();
                AppState.playPendingFlag = true;
                break;
            case 8:
                AppState.mainMenu.setVisible(false);
                KuGouPlayer.game.setScreen(10);
                break;
            case 9:
                AppState.mainMenu.setVisible(false);
                // Opens screen 6 when links are already loaded; otherwise it asks DdongUrls to
                // load them.
                if (AppState.catalog.items.size() > 0)
                {
                    KuGouPlayer.game.setScreen(6);
                    break;
                }
                DdongUrls.loadLinks();
                break;
            case 82:
            case 84:
                AppState.mainMenu.setVisible(false);
                if (playlist.getQueue() != null)
                    AppState.ringtoneOrder.setSong(playlist.getCurrentSong(), playlist, i != 82);
                break;
            case 23:
                AppState.mainMenu.setVisible(false);
                KuGouPlayer.game.setScreen(8);
                break;
            case 24: // fast forward
                playlist.fastForward(4000000L);
                break;
            case 25: // rewind
                // Uses the same amount as fast forward, but only rewind stores the resulting media
                // time in seekPosition.
                playlist.rewind(4000000L);
                AppState.seekPosition = playlist.getMediaTime();
                break;
            case 30:
                playlist.togglePlay();
                break;
            case 50:
                AppState.mainMenu.setVisible(false);
                resetPlaybackModes();
                break;
            case 56:
                AppState.mainMenu.setVisible(false);
                AppState.windowStack.pushFromTable(12);
                break;
            case 58:
                AppState.mainMenu.setVisible(false);

                KuGouPlayer.game.setScreen(7);
                break;
            case 62:
                // The volume moves in steps of 10 and is clamped to 0..100, for example 95 becomes
                // 100 and 5 becomes 0.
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
                AppState.mainMenu.setVisible(false);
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
                AppState.mainMenu.setVisible(false);

                // Ids 73 to 79 map to presets 0 to 6, for example 75 gives 2; the preset is saved
                // with the player settings.
                AppState.eqPreset = i - 73;
                AppState.equalizer.setEnabled(true);
                AppState.equalizer.setPreset(AppState.eqPreset);
                RecordStorage.savePlayerSettings();
                break;
            case 81:
                AppState.mainMenu.setVisible(false);
                // Vector.elementAt(0) throws ArrayIndexOutOfBoundsException on an empty catalog,
                // and that lands in the catch, which shows table entry 9. The break statements
                // inside the try leave the switch.
                try {
                    if (AppState.inSearch) {
                        AppState.searchIndex = 4;
                        AppState.searchTarget = ((LinkItem) AppState.catalog.items.elementAt(0)).getUrl();
                        AppState.windowStack.pushFromTable(14);
                        break;
                    } else {
                        new ExitPrompt().openLink(((LinkItem) AppState.catalog.items.elementAt(0)).getUrl());
                        break;
                    }
                } catch (Exception exception) {
                    AppState.windowStack.pushFromTable(9);
                }
                return;
            case 104: // power save
                AppState.mainMenu.setVisible(false);
                AppState.savedMenu = AppState.mainMenu.getRoots();
                // Leaving power saving restores the saved animation, layout, sort, sound and
                // brightness values and mirrors them into toggleStates 0 and 2. Lights are set
                // only for a nonzero brightness, and the saved menu is shown again at 26. Entering
                // power saving here only pushes a tip window with Ok and Cancel buttons.
                if (AppState.powerSaving) {
                    AppState.powerSaving = false;
                    AppState.toggleStates[0] = AppState.powerSaving;
                    AppState.animEnabled = AppState.savedAnimEnabled;
                    AppState.toggleStates[2] =  AppState.animEnabled;
                    AppState.layoutVariant = AppState.savedLayoutVariant;
                    AppState.sortAsc = AppState.savedSortAsc;
                    AppState.soundOn = AppState.savedSoundOn;
                    AppState.brightness = AppState.savedBrightness;
                    AppState.theme.setActive(true);
                    if (AppState.brightness != 0)
                        DeviceControl.setLights( 0, AppState.brightness);
                    if (AppState.savedMenu != null)
                        AppState.mainMenu.show(AppState.savedMenu, 26);
                } else{
                    AppState.windowStack.push(new ScrollText(
                            "Советы",
                            "Энергосберегающий режим: выключение визуализации," +
                                    "сети,  аватаров,текстов песен и уменьшение яркости подсветки " +
                                    "(в зависимости от модели)",
                            "Ок", "Отмена", ThemeResources.messageBoxValues[0]));
                }
                break;

            case 105:
                AppState.savedMenu = AppState.mainMenu.getRoots();
                // While pendingToggle is set, the command flips toggleStates[1], copies it into
                // pendingToggle and returns with the menu still open. Otherwise it applies
                // toggleStates[1] to the equalizer and shows the saved menu again.
                if (AppState.pendingToggle) {
                    AppState.toggleStates[1] = !AppState.toggleStates[1];
                    AppState.pendingToggle = AppState.toggleStates[1];
                    AppState.toggleFlag = false;
                    return;
                } else{
                    AppState.mainMenu.setVisible(false);
                    AppState.forceReload = true;
                    AppState.equalizer.setEnabled(AppState.toggleStates[1]);
                }
                if(AppState.savedMenu != null)
                    AppState.mainMenu.show(AppState.savedMenu, 26);
                break;
            case 106:
                AppState.mainMenu.setVisible(false);
                AppState.savedMenu = AppState.mainMenu.getRoots();
                AppState.toggleStates[2] = !AppState.toggleStates[2];
                AppState.animEnabled = AppState.toggleStates[2];
                if(AppState.savedMenu != null)
                    AppState.mainMenu.show(AppState.savedMenu, 26);
                break;
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
                AppState.mainMenu.setVisible(false);
                // Ids 112 to 118 map to presets 0 to 6 in the same way as ids 73 to 79.
                AppState.eqPreset = i - 112;
                AppState.equalizer.setEnabled(true);
                AppState.equalizer.setPreset(AppState.eqPreset);
                RecordStorage.savePlayerSettings();
                break;

            case 119: // reload skin
                AppState.mainMenu.setVisible(false);
                // Custom preset 7 applies the stored custom levels, or preset 0 when there are
                // none, and then opens the custom equalizer menu in editing mode.
                AppState.eqPreset = 7;
                AppState.equalizer.setEnabled( true);
                RecordStorage.savePlayerSettings();
                AppState.savedMenu = AppState.mainMenu.getRoots();
                if (KuGouPlayer.game.customEqLevels == null)
                {
                    AppState.equalizer.setPreset(0);
                } else
                {
                    AppState.equalizer.setLevels( KuGouPlayer.game.customEqLevels);
                }
                AppState.mainMenu.show(AppState.customEqMenu, 26);
                AppState.refreshPending = true;
                KuGouPlayer.game.editingCustomEq = true;
                break;
            case 121:
                new ExitPrompt().openLink(null);
                break;

        }
    }

    /**
     * Sets screen 4 and then screen 5, in that order.
     */
    public static void resetPlaybackModes() {
        KuGouPlayer.game.setScreen( 4);
        KuGouPlayer.game.setScreen( 5);
    }

    /**
     * For a list whose independent flag is set, the toggleIds entry matching this entry's id is
     * flipped. Otherwise the list behaves like radio buttons: every other checkable entry is
     * unchecked in both toggleStates and the menu, and the chosen entry is forced on.
     */
    public static void toggleCheck(PopupMenuEntry entry) {
        // loop over all menu items in its list and make sure only one is set, except when list is independent
        PopupMenu parentList = entry.getParentList();
        if(parentList != null) {
            int stateIndex = 0;
            if(parentList.independent) {
                int j = 0;
                do {
                    if (j >= AppState.toggleIds.length) {
                        break;
                    }
                    if (AppState.toggleIds[j] == entry.getId()) {
                        stateIndex = j;
                        break;
                    }
                    j++;
                } while(true);
                AppState.toggleStates[stateIndex] = !AppState.toggleStates[stateIndex];
            } else {
                int others = 0;
                Vector list = parentList.getItems();
                int size = list.size();
                for (int i = 0; i < size; i++){
                    PopupMenuEntry next = (PopupMenuEntry)list.elementAt(i);
                    if(next != entry && next.isCheckable()) {
                        others++;
                        for (int j = 0; j < AppState.toggleIds.length; j++) {
                            if (AppState.toggleIds[j] == next.getId()) {
                                AppState.toggleStates[j] = false;
                            }
                            if (AppState.toggleIds[j] == entry.getId()) {
                                stateIndex = j;
                            }
                        }
                        // toggleChecked is called until the entry reports unchecked, so the
                        // outcome does not depend on its starting state.
                        while(next.isChecked()) {
                            next.toggleChecked();
                        }
                    }
                }
                // When no other entry is checkable, the state simply mirrors the entry's own
                // check, so a lone checkable entry works as a plain toggle. With others present,
                // choosing the already checked entry keeps it checked.
                if (others == 0) {
                    for (int j = 0; j < AppState.toggleIds.length; j++) {
                        if (AppState.toggleIds[j] == entry.getId()) {
                            stateIndex = j;
                        }
                    }
                    AppState.toggleStates[stateIndex] = entry.isChecked();
                } else {
                    AppState.toggleStates[stateIndex] = true;
                    while(!entry.isChecked()) {
                        entry.toggleChecked();
                    }
                }
            }
        }
    }

}
