/*
 * Drives a two-level list screen of categories and their entries. It draws the list, a scrolling
 * title banner, slide transitions and a loading or failure dialog, and turns keys into selection
 * moves, link opening or leaving the screen. queueCommand and releaseKey only record keys; update
 * consumes them once per frame, runs slides and auto-repeat, and paint draws the resulting state.
 * Data comes from a CategoryData source, loaded in enter or fetched on a ListLoadTask thread
 * started by startLoad, which writes back through the static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class ListScreen
{
    private CategoryData dataSource = new CategoryData();
    private boolean dataReady;
    /**
     * Key still pressed and not yet promoted to auto-repeat; zero means none.
     */
    private int pendingKey;
    /**
     * Set when a key is released before the repeat delay; update clears it on the next frame.
     */
    private int tappedKey;
    /**
     * Key being auto-repeated by update on every frame until releaseKey.
     */
    private int heldKey;
    private int repeatCount;
    private Thread loadThread;
    /**
     * 0 before the list is first built and 2 once populate has built it; update also has a branch
     * for 1.
     */
    int mode;
    private boolean sliding;
    private boolean slideLeft;
    /**
     * Horizontal translation applied to both lists during a slide, stepping toward plus or minus
     * the listBarBg width.
     */
    private int slideOffset;
    private MenuList menu;
    /**
     * Copy of the outgoing list drawn during a slide; null outside a slide or when effectLevel is
     * 2.
     */
    private MenuList slideMenu;
    /**
     * -2 idle, -1 loading with the animated dialog, -3 failed with a message; starts idle.
     */
    private int loadState = -2;
    private int animFrame;
    /**
     * Up to three indexes picked in mode 1; selectionCount says how many are filled.
     */
    private int[] selections;
    private int selectionCount;
    /**
     * Key code that update acts on once and then clears.
     */
    private int pendingCommand;

    public final void enter()
    {
        // Only the first entry builds the list from stored data; later entries keep the existing
        // menu because populate leaves mode at 2.
        if (mode == 0)
        {
            menu = new MenuList(ThemeResources.listItemValues[8], LibraryScreen.listOffset, ThemeResources.listItemValues[10]);
            menu.setSpacing(10, 2);
            selections = new int[3];
            dataReady = dataSource.load();
            populate(2);
        }

        if (!dataReady)
        {
            // Without usable data, a window from table entry 28 is pushed.
            AppState.windowStack.pushFromTable(28);
        }

        AppState.listScreenActive = true;
        // Clears key state left from before the screen was shown, so no stale command or repeat
        // fires.
        resetState();
    }

    public final void exit()
    {
        resetState();
        AppState.mainMenu.setVisible(false);
    }

    public final void paint(Graphics graphics, boolean repaintBg)
    {
        graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);

        if (repaintBg && AppState.shadeImage != null)
        {
            Drawing.drawRegion(graphics, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight,
                     16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
        }

        int animX;
        
        // 滑动动画：旧列表和新列表一起平移
        if (sliding)
        {
            // Both lists move together by slideOffset. The old list stays at its normal x, and the
            // new one starts a screen width to the left when slideLeft is set or to the right
            // otherwise, so it slides into view as the offset changes.
            graphics.translate(slideOffset, 0);

            if (slideMenu != null)
            {
                slideMenu.paint(graphics, ThemeResources.listItemValues[5], ThemeResources.listItemValues[6], ThemeResources.listItemValues[7], ThemeResources.listItemValues[8], true, null);
            }

            if (slideLeft)
            {
                animX = ThemeResources.listItemValues[5] - AppState.screenWidth;
            }
            else
            {
                animX = AppState.screenWidth + ThemeResources.listItemValues[5];
            }

            menu.paint(graphics, animX, ThemeResources.listItemValues[6], ThemeResources.listItemValues[7], ThemeResources.listItemValues[8], true, null);
            // Undoes whatever horizontal translation is now in effect, so later drawing is not
            // shifted.
            graphics.translate(-graphics.getTranslateX(), 0);
        }
        else
        {
            // Saves the clip so that the narrow title clip below does not cut off the list.
            int saveClipX = graphics.getClipX();
            int saveClipY = graphics.getClipY();
            int saveClipW = graphics.getClipWidth();
            int saveClipH = graphics.getClipHeight();

            if (LibraryScreen.titleScrolling)
            {
                graphics.setFont(ThemeResources.fontTable[26]);

                // titleIndex must be a valid index into AppState.itemList.items, whose elements
                // are AdItem.
                String title = ((AdItem)AppState.itemList.items.elementAt(LibraryScreen.titleIndex)).getName();
                int textLeft = ThemeResources.listItemValues[5];
                int textRight = ThemeResources.listItemValues[7] + ThemeResources.listItemValues[5];
                int textWidth = graphics.getFont().stringWidth(title);
                int maxWidth = textRight - textLeft;

                if (LibraryScreen.markMode)
                {
                    graphics.setColor(21414);
                    graphics.fillRect(textLeft, ThemeResources.listItemValues[6], ThemeResources.listItemValues[7], graphics.getFont().getHeight());
                    graphics.setColor(16777215);
                }
                else
                {
                    graphics.setColor(245, 175, 20);
                    graphics.drawLine(ThemeResources.listItemValues[5], ThemeResources.listItemValues[6] + graphics.getFont().getHeight(),
                                      ThemeResources.listItemValues[5] + ThemeResources.listItemValues[7], ThemeResources.listItemValues[6] + graphics.getFont().getHeight());
                }

                graphics.clipRect(textLeft, ThemeResources.listItemValues[6], ThemeResources.listItemValues[7], graphics.getFont().getHeight());

                // Marquee: a title wider than the box scrolls left until its right end shows,
                // pauses, then scrolls back. For example, a 200 px title in a 150 px box moves
                // scrollOffset by scrollStep down to -50, reverses, waits until scrollPause passes
                // scrollDelay, and returns to 0.
                if (textWidth > maxWidth)
                {
                    graphics.drawString(title, LibraryScreen.scrollOffset + textLeft, ThemeResources.listItemValues[6], 0);

                    if (LibraryScreen.scrollPause++ > LibraryScreen.scrollDelay)
                    {
                        if (LibraryScreen.slideLeft)
                        {
                            LibraryScreen.scrollOffset -= LibraryScreen.scrollStep;

                            if (-LibraryScreen.scrollOffset >= textWidth - maxWidth)
                            {
                                LibraryScreen.scrollOffset = -(textWidth - maxWidth);
                                LibraryScreen.slideLeft = !LibraryScreen.slideLeft;
                                LibraryScreen.scrollPause = 0;
                            }
                        }
                        else
                        {
                            LibraryScreen.scrollOffset += LibraryScreen.scrollStep;

                            if (LibraryScreen.scrollOffset >= 0)
                            {
                                LibraryScreen.scrollOffset = 0;
                                LibraryScreen.slideLeft = !LibraryScreen.slideLeft;
                                LibraryScreen.scrollPause = 0;
                            }
                        }
                    }
                }
                else
                {
                    // A title that fits is centred on the screen; anchor 17 is HCENTER | TOP.
                    graphics.drawString(title, AppState.screenWidth / 2, ThemeResources.listItemValues[6], 17);
                }

                // Every 100 painted frames the banner moves to the next title. titleIndex runs
                // from 0 to titleCount inclusive before wrapping.
                if (++LibraryScreen.frameCounter >= 100)
                {
                    LibraryScreen.frameCounter = 0;

                    if (++LibraryScreen.titleIndex > LibraryScreen.titleCount)
                    {
                        LibraryScreen.titleIndex = 0;
                    }
                }
            }

            graphics.setClip(saveClipX, saveClipY, saveClipW, saveClipH);
            menu.paint(graphics, ThemeResources.listItemValues[5], LibraryScreen.listY, ThemeResources.listItemValues[7], LibraryScreen.listHeight, AppState.repaintNeeded, null);
        }

        String message = "";
        // Shift binds looser than subtraction, so this centres the dialog: a 240 px screen and a
        // 200 px dialog give 20.
        int messageX = AppState.screenWidth - ThemeResources.dialogBg.getWidth() >> 1;
        int messageY = AppState.screenHeight - ThemeResources.dialogBg.getHeight() >> 1;
        int numberIndex;

        if (loadState == -1)
        {
            message = "联网获取列表...";
            MediaUtils.drawImage(ThemeResources.dialogBg, messageX, messageY, graphics);
            graphics.setColor(16777215);
            graphics.setFont(ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
            graphics.drawString(message, AppState.screenWidth / 2, messageY + 60, 33);

            animX = 45;
            int animY = 90;

            if (AppState.platformType == 2)
            {
                animX = 32;
                animY = 65;
            }

            // animFrame cycles from 0 to 17, so each of bitStrings[0] to bitStrings[8] is shown
            // for two frames.
            if (animFrame > 17)
            {
                animFrame = 0;
            }

            // Each of the first eight characters must be a digit. It picks the loadingImages entry
            // drawn in that slot, and slots are 22 px apart, or 16 px on platform type 2.
            for (int digit = 0; digit < 8; digit++)
            {
                numberIndex = Integer.parseInt(AppState.bitStrings[animFrame / 2].substring(digit, digit + 1));
                graphics.drawImage(AppState.loadingImages[numberIndex], animX, messageY + animY, 17);

                if (AppState.platformType == 2)
                {
                    animX += 16;
                }
                else
                {
                    animX += 22;
                }
            }

            animFrame++;
        }
        else if (loadState == -3)
        {
            animFrame = 0;
            message = "获取数据失败!";
        }
        else
        {
            animFrame = 0;
        }

        // Any state other than idle or loading shows the dialog with the message, which is empty
        // for states other than -3.
        if (loadState != -2 && loadState != -1)
        {
            MediaUtils.drawImage(ThemeResources.dialogBg, messageX, messageY, graphics);
            graphics.setColor(16777215);
            graphics.setFont(ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
            graphics.drawString(message, AppState.screenWidth / 2, AppState.screenHeight / 2, 33);
        }
    }

    // 处理命令，刷按键，处理滑动
    public final void update()
    {
        // A queued command is handled once. While the loading or failure dialog is up, only that
        // dialog's key is accepted and any other key is dropped.
        if (pendingCommand != 0)
        {
            int command = pendingCommand;

            if (loadState == -1)
            {
                // Cancelling releases and resets the data source and drops the thread reference.
                // The thread itself keeps running.
                if (command == -7)
                {
                    if (dataSource != null)
                    {
                        dataSource.release();
                        dataSource.reset();
                    }

                    if (loadThread != null)
                    {
                        loadThread = null;
                    }

                    loadState = -2;
                    AppState.repaintNeeded = true;
                }
            }
            else if (loadState == -3)
            {
                if (command == -6)
                {
                    loadState = -2;
                    AppState.repaintNeeded = true;
                }
            }
            else if (command == -1)
            {
                menu.moveUp();
            }
            else if (command == -2)
            {
                menu.moveDown();
            }
            else
            {
                int selectedAction;

                // The select keys -6 and -5 act on a real entry. On the back entry, an empty list
                // or -7, control falls through to leave the screen, discarding selections and
                // switching the game to screen 4.
                switch (mode)
                {
                    case 1:
                        if (command == -6 || command == -5)
                        {
                            if (hasSelection())
                            {
                                selectedAction = menu.getIndex();

                                // At most three selections are kept; later ones are ignored, but
                                // the list is still rebuilt.
                                if (selectionCount < 3)
                                {
                                    selections[selectionCount++] = selectedAction;
                                }

                                populate(2);
                                break;
                            }
                        }
                        else if (command != -7)
                        {
                            break;
                        }

                        AppState.listScreenActive = false;
                        selections = new int[3];
                        selectionCount = 0;
                        KuGouPlayer.game.setScreen(4);
                        break;

                    case 2:
                        if (command == -6 || command == -5)
                        {
                            if (hasSelection())
                            {
                                // With confirmLinks set, the link is stored and a confirmation
                                // window is pushed instead of opening the link directly.
                                if (AppState.confirmLinks)
                                {
                                    AppState.linkChoice = 0;
                                    AppState.pendingLink = menu.getEntry().getKey();
                                    AppState.windowStack.pushFromTable(14);
                                    break;
                                }

                                new ExitPrompt().openLink(menu.getEntry().getKey());
                                break;
                            }
                        }
                        else if (command != -7)
                        {
                            break;
                        }

                        AppState.listScreenActive = false;
                        selections = new int[3];
                        selectionCount = 0;
                        KuGouPlayer.game.setScreen(4);
                        break;

                    default:
                        break;
                }
            }

            pendingCommand = 0;
        }

        // A press becomes heldKey once repeatCount passes keyRepeatDelay. With a delay of 5 that
        // happens on the seventh update, and from the next update every frame moves the selection
        // again until releaseKey.
        if (pendingKey != 0)
        {
            if (repeatCount++ > AppState.keyRepeatDelay)
            {
                heldKey = pendingKey;
                pendingKey = 0;
            }
        }
        else if (tappedKey != 0)
        {
            tappedKey = 0;
        }
        else if (heldKey != 0)
        {
            switch (heldKey)
            {
                case -2:
                    menu.moveDown();
                    break;

                case -1:
                    menu.moveUp();
                default:
                    break;
            }
        }

        // The slide runs to its end here, repainting synchronously at each step. With a 240 px bar
        // and 8 steps, the offset moves 30 px per pass and the loop ends after 8 passes, clamped
        // to the bar width.
        while (sliding)
        {
            int swipeDistance = ThemeResources.listBarBg.getWidth();

            if (slideLeft)
            {
                slideOffset += swipeDistance / AppState.slideSteps;

                if (slideOffset >= swipeDistance)
                {
                    AppState.repaintNeeded = true;
                    slideOffset = swipeDistance;
                    sliding = false;
                }
            }
            else
            {
                slideOffset -= swipeDistance / AppState.slideSteps;

                if (slideOffset <= -swipeDistance)
                {
                    AppState.repaintNeeded = true;
                    slideOffset = -swipeDistance;
                    sliding = false;
                }
            }

            AppState.repaintNeeded = true;
            KuGouPlayer.game.repaint();
            KuGouPlayer.game.serviceRepaints();
        }

        // The outgoing list copy is needed only while the slide runs.
        if (slideMenu != null)
        {
            slideMenu.clear();
            slideMenu = null;
        }

        // While a dialog is showing, the screen keeps asking for repaints, which drives the
        // loading animation.
        if (!isIdle())
        {
            AppState.repaintNeeded = true;
        }
    }

    /**
     * Called on key press. The key becomes both a one-shot command for the next update and the
     * candidate for auto-repeat, with the repeat count restarted.
     */
    protected final void queueCommand(int key)
    {
        pendingKey = key;
        pendingCommand = key;
        repeatCount = 0;
        heldKey = 0;
    }

    /**
     * Called on key release. A release before the repeat delay counts as a tap, and any
     * auto-repeat stops.
     */
    protected final void releaseKey()
    {
        if (repeatCount < AppState.keyRepeatDelay)
        {
            tappedKey = pendingKey;
        }

        pendingKey = 0;
        heldKey = 0;
        repeatCount = 0;
    }
    
    // 参数不起作用：列表总是按第二层重建
    public final void populate(int state)
    {
        // The mode guard builds the list only once, until something sets mode back, as
        // ListLoadTask does.
        if (2 != mode)
        {
            int target = 2;

            // Since target is 2, the new list slides in from the right and is filled with the
            // sub-entries of every category.
            switch (target)
            {
                case 1:
                    startSlide(true);
                    break;
                case 2:
                    startSlide(false);
                    break;
                default:
                    break;
            }

            menu.setShowsPlayState(true);

            switch (target)
            {
                case 1:
                    menu.clear();
                    String[] categoryName = dataSource.getCategoryNames();

                    for (int index = 0, length = categoryName.length; index < length; ++index)
                    {
                        menu.addEntry(new MenuEntry(categoryName[index], null));
                    }

                    break;

                case 2:
                    menu.clear();
                    String[] memberName = null;
                    // Each sub-name is split at its first colon into entry name and value, so
                    // "News:12" gives "News" and "12"; without a colon the value is empty. Each
                    // category's subIds must be at least as long as its sub-names.
                    String[] memberID = dataSource.getCategoryNames();

                    if (memberID != null)
                    {
                        for (int index = 0, length = memberID.length; index < length; ++index)
                        {
                            memberName = dataSource.getSubNames(index);
                            String[] memberValue = dataSource.getSubIds(index);
                            String name = null;
                            String value = null;

                            if (memberName != null && memberValue != null)
                            {
                                for (int j = 0, itemsLength = memberName.length; j < itemsLength; ++j)
                                {
                                    int separator = memberName[j].indexOf(':');

                                    if (separator < 0)
                                    {
                                        name = memberName[j];
                                        value = "";
                                    }
                                    else
                                    {
                                        name = memberName[j].substring(0, separator);
                                        value = memberName[j].substring(separator + 1);
                                    }

                                    menu.addEntry(new MenuEntry(name, value, memberValue[j]));
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            // The back entry goes at index 0, and selection starts on index 1, the first real
            // entry.
            menu.addEntry(new MenuEntry(AppState.labels[18], null, null, null, null, null, new EntryIcon(ThemeResources.iconBackList), null), 0);
            menu.selectIndex(1);
            mode = 2;
            AppState.repaintNeeded = true;
        }
    }

    boolean hasSelection()
    {
        // The back entry is recognised only by its name matching AppState.labels[18].
        if (menu.getCount() > 0 && !menu.getEntry().getName().equals(AppState.labels[18]))
        {
            return true;
        }

        return false;
    }

    private void startSlide(boolean newDirection)
    {
        AppState.repaintNeeded = true;

        // At effect level 2 no copy of the old list is made, so only the new list is drawn sliding
        // in.
        if (AppState.effectLevel != 2)
        {
            slideMenu = new MenuList(menu);
        }
        {
            slideOffset = 0;
            sliding = true;
            slideLeft = newDirection;
        }
    }

    public final MenuList getMenu()
    {
        return menu;
    }

    private void resetState()
    {
        repeatCount = 0;
        heldKey = 0;
        tappedKey = 0;
        pendingCommand = 0;
        pendingKey = 0;
    }

    public final void startLoad(boolean forceReload)
    {
        // Only a forced reload shows the loading dialog and can later show the failure dialog; a
        // background load that fails changes nothing visible.
        if (forceReload)
        {
            loadState = -1;
        }

        loadThread = new Thread(new ListLoadTask(this, forceReload));

        if (loadThread != null)
        {
            // Priority 10 is Thread.MAX_PRIORITY.
            loadThread.setPriority(10);
            loadThread.start();
        }
    }

    public final boolean isIdle()
    {
        if (loadState != -2)
        {
            return false;
        }

        return true;
    }

    public final boolean isFailed()
    {
        if (loadState == -3)
        {
            return true;
        }

        return false;
    }

    /**
     * Static accessors give ListLoadTask access to private state; each setter returns the value it
     * stores.
     */
    static CategoryData getDataSource(ListScreen screen)
    {
        return screen.dataSource;
    }

    static boolean setDataReady(ListScreen screen, boolean ready)
    {
        screen.dataReady = ready;
        return ready;
    }

    static int setLoadState(ListScreen screen, int state)
    {
        screen.loadState = state;
        return state;
    }

    static int getMode(ListScreen screen)
    {
        return screen.mode;
    }

    static MenuList setMenu(ListScreen screen, MenuList menu)
    {
        screen.menu = menu;
        return menu;
    }

    static MenuList getMenu(ListScreen screen)
    {
        return screen.menu;
    }

    static int[] setSelections(ListScreen screen, int[] selections)
    {
        screen.selections = selections;
        return selections;
    }

    // 无论参数为何，选中计数都归零
    static int resetSelectionCount(ListScreen screen, int count)
    {
        screen.selectionCount = 0;
        return 0;
    }

    static Thread getLoadThread(ListScreen screen)
    {
        return screen.loadThread;
    }

}
