/*
 * Runs the downloads screen. It paints the download manager's list with an optional shaded
 * backdrop and a centred four-item context menu, and turns key events into actions on the shared
 * download manager and main popup menu. Key presses are stored by onKeyPressed and onKeyReleased,
 * then acted on later, once per processKeys call, which also turns long holds into auto-repeat.
 * Input goes first to the main popup menu if it is open, then to the context menu, and otherwise
 * to the list. Finished downloads whose paths look like music files are added to the playlist
 * library, which is then saved.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class DownloadScreen implements DownloadListener, ItemCallback {

    private PlaylistManager library;
    private int returnScreen;
    /**
     * Labels are indexed 0 to 3, and processKeys maps the selected index to start, pause, info and
     * remove in that order, so reordering them changes the actions.
     */
    private String[] menuItems = {"Скачать", "Пауза", "Инфо", "Удалить"};
    private int selectedItem;
    /**
     * Parallel to menuItems and replaced by setupMenuItems for each mode. Every mask it sets has
     * at least one true entry, which the skip-disabled loops in processKeys need in order to stop.
     */
    private boolean[] itemEnabled = {true, true, true, true};
    private boolean menuOpen;
    /**
     * A press waiting to be handled once; processKeys clears it after acting on it.
     */
    private int currentKey;
    /**
     * Counts processKeys calls while heldKey is set, and is compared with AppState.keyRepeatDelay
     * to tell a tap from a hold.
     */
    private int holdTicks;
    private int tappedKey;
    /**
     * Key still down and not yet repeating; it moves into repeatKey once the hold passes the
     * delay.
     */
    private int heldKey;
    /**
     * Key that moves the selection again on every processKeys call until it is released or a new
     * key is pressed.
     */
    private int repeatKey;
    private int lastRepeatKey;

    public DownloadScreen(PlaylistManager playlistManager) {
        this.library = playlistManager;
    }

    public final void open(int returnTo) {
        // Kept so that the exit key and menu entry 95 go back to the screen that opened this one.
        this.returnScreen = returnTo;
        // Registering here as both listeners routes download completions to onComplete and menu
        // choices to onEntry.
        AppState.downloadManager.setListener(this);
        AppState.mainMenu.setListener(this);
        AppState.mainMenu.show(AppState.downloadsMenu, ThemeResources.popMenuValues[0]);
    }

    public final void close() {
        AppState.mainMenu.setVisible(false);
        // Clearing the key state stops a key still held from repeating after the screen is left.
        resetKeys();
    }

    public final void paint(Graphics graphics, boolean bg) {
        // The clip is reset to the whole screen first because the shade and the menu draw outside
        // the list's band.
        graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        if (bg && AppState.shadeImage != null) {
            Drawing.drawRegion(graphics, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
        }
        // The list gets the band between the bars: it starts one bottom-bar height down and loses
        // two bar heights, so the top bar is taken to be as tall as the bottom one. For example, a
        // 320 pixel screen with a 30 pixel bar gives y 30 and height 260.
        AppState.downloadManager.paint(graphics, 0, ThemeResources.bottomBarBg.getHeight(), AppState.screenWidth, AppState.screenHeight - (ThemeResources.bottomBarBg.getHeight() << 1));
        if (this.menuOpen) {
            Font font = graphics.getFont();
            int menuWidth = AppState.screenWidth - 80;
            // Each row is the font height plus 5 pixels, with 10 pixels of padding above and
            // below. With a 16 pixel font the four rows give 21*4+20 = 104, so on a 320 pixel
            // screen menuY is (320-104)/2 = 108; the width of the screen minus 80, drawn at x 40,
            // centres it.
            int menuHeight = (font.getHeight() + 5) * this.menuItems.length + 20;
            int menuY = (AppState.screenHeight - menuHeight) / 2;
            Drawing.drawNinePatch(ThemeResources.panelBgOnImage, 5, 5, 5, 5, 40, menuY, menuWidth, menuHeight, graphics);
            int y = menuY + 10;
            for (int item = 0; item < this.menuItems.length; item++) {
                // The selected row is green (0x00FF00), enabled rows white and disabled rows grey
                // (0xCCCCCC). Anchor 17 is HCENTER|TOP, so each label is centred on the screen.
                if (this.selectedItem == item) {
                    graphics.setColor(65280);
                } else if (this.itemEnabled[item]) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(13421772);
                }
                graphics.drawString(this.menuItems[item], AppState.screenWidth / 2, y, 17);
                y += font.getHeight() + 5;
            }
        }
    }

    public final void processKeys() {
        // lastRepeatKey lasts only until the first call after a release.
        if (this.lastRepeatKey != 0) {
            this.lastRepeatKey = 0;
        }
        if (this.currentKey != 0) {
            if (AppState.mainMenu.isOpen()) {
                switch (this.currentKey) {
                    case -6:
                    case -5:
                        PopupMenuEntry entry = AppState.mainMenu.getCurrent();
                        // On -6 or -5 the entry's submenu is opened if it has one; the entry is
                        // activated only when no submenu opens and it is checkable.
                        if (!AppState.mainMenu.openSubmenu() && entry.isCheckable()) {
                            AppState.mainMenu.activate();
                            break;
                        }
                        break;
                    case -4:
                        // -4 opens a submenu only when the entry has children, so on a leaf it
                        // does nothing.
                        if (AppState.mainMenu.getCurrent().getCount() > 0) {
                            AppState.mainMenu.openSubmenu();
                            break;
                        }
                        break;
                    case -3:
                        AppState.mainMenu.back();
                        break;
                    case -2:
                        AppState.mainMenu.moveDown();
                        break;
                    case -1:
                        AppState.mainMenu.moveUp();
                        break;
                }
            } else if (this.menuOpen) {
                switch (this.currentKey) {
                    case -2:
                        // Moving down skips disabled items and wraps past the end. With mask
                        // {true,false,false,true} and item 0 selected, it passes 1 and 2 and stops
                        // at 3.
                        do {
                            this.selectedItem++;
                            if (this.selectedItem >= this.menuItems.length) {
                                this.selectedItem = 0;
                            }
                        } while (!this.itemEnabled[this.selectedItem]);
                        break;
                    case -1:
                        do {
                            this.selectedItem--;
                            if (this.selectedItem < 0) {
                                this.selectedItem = this.menuItems.length - 1;
                            }
                        } while (!this.itemEnabled[this.selectedItem]);
                        break;
                    // Select closes the menu and runs the selected action. Remove calls
                    // removeFinished in mode 3 and removeAt otherwise, each with the list's
                    // current selection.
                    case -5:
                        this.menuOpen = false;
                        switch (this.selectedItem) {
                            case 0:
                                AppState.downloadManager.startSelected();
                                break;
                            case 1:
                                AppState.downloadManager.pauseWorker();
                                break;
                            case 2:
                                AppState.downloadManager.showSongInfo();
                                break;
                            case 3:
                                if (AppState.downloadManager.getMode() != 3) {
                                    AppState.downloadManager.removeAt(AppState.downloadManager.getSelected());
                                    break;
                                } else {
                                    AppState.downloadManager.removeFinished(AppState.downloadManager.getSelected());
                                    break;
                                }
                        }
                        break;
                    case -7:
                        this.menuOpen = false;
                        break;
                    // Any key not handled above just closes the menu.
                    default:
                        this.menuOpen = false;
                        break;
                }
            } else {
                switch (this.currentKey) {
                    case -6:
                        // When playState is 2, the audio is paused and a stop requested before the
                        // main menu is shown.
                        if (AppState.playState == 2) {
                            KuGouPlayer.game.audio.pause();
                            AppState.stopRequested = true;
                        }
                        AppState.mainMenu.setVisible(true);
                        break;
                    case -5:
                        // Select depends on the list's mode: mode 0 toggles downloads, mode 2
                        // toggles finished items, and modes 1 and 3 open the context menu through
                        // setupMenuItems.
                        switch (AppState.downloadManager.getMode()) {
                            case 0:
                                AppState.downloadManager.toggleDownloads();
                                break;
                            case 1:
                            case 3:
                                setupMenuItems();
                                break;
                            case 2:
                                AppState.downloadManager.toggleFinished();
                                break;
                        }
                        break;
                    case -7:
                        // close runs before the screen switch so that the popup is hidden and the
                        // key state cleared.
                        close();
                        KuGouPlayer.game.setScreen(this.returnScreen);
                        break;
                    case -2:
                        AppState.downloadManager.moveDown();
                        break;
                    case -1:
                        AppState.downloadManager.moveUp();
                        break;
                }
            }
            // Cleared whichever branch ran, so that each press acts only once.
            this.currentKey = 0;
        }
        if (this.heldKey != 0) {
            // a key held past the threshold becomes a repeating key
            if (this.holdTicks++ > AppState.keyRepeatDelay) {
                this.repeatKey = this.heldKey;
                this.heldKey = 0;
                return;
            }
            return;
        }
        // A short tap is only consumed here, because its action already ran through currentKey.
        if (this.tappedKey != 0) {
            this.tappedKey = 0;
            return;
        }
        // Only up (-1) and down (-2) repeat; other held keys do nothing more.
        if (this.repeatKey != 0) {
            if (AppState.mainMenu.isOpen()) {
                if (this.repeatKey == -1) {
                    AppState.mainMenu.moveUp();
                    return;
                } else if (this.repeatKey == -2) {
                    AppState.mainMenu.moveDown();
                    return;
                } else {
                    return;
                }
            } else if (this.menuOpen) {
                switch (this.repeatKey) {
                    case -2:
                        do {
                            this.selectedItem++;
                            if (this.selectedItem >= this.menuItems.length) {
                                this.selectedItem = 0;
                            }
                        } while (!this.itemEnabled[this.selectedItem]);
                        break;
                    case -1:
                        do {
                            this.selectedItem--;
                            if (this.selectedItem < 0) {
                                this.selectedItem = this.menuItems.length - 1;
                            }
                        } while (!this.itemEnabled[this.selectedItem]);
                        break;
                }
            } else {
                switch (this.repeatKey) {
                    case -2:
                        AppState.downloadManager.moveDown();
                        break;
                    case -1:
                        AppState.downloadManager.moveUp();
                        break;
                }
            }
        }
    }

    /**
     * Opens the context menu with a mask for the list's mode. In mode 1 with items, an active list
     * enables pause, info and remove with pause selected, and an inactive one enables download and
     * remove with download selected. Mode 3 enables only remove. Mode 1 with an empty list, mode 2
     * and any other mode leave the menu closed.
     */
    private void setupMenuItems() {
        switch (AppState.downloadManager.getMode()) {
            case 1:
                if (AppState.downloadManager.getSize() > 0) {
                    this.menuOpen = true;
                    if (AppState.downloadManager.isActive()) {
                        this.itemEnabled = new boolean[]{false, true, true, true};
                        this.selectedItem = 1;
                        return;
                    } else {
                        this.itemEnabled = new boolean[]{true, false, false, true};
                        this.selectedItem = 0;
                        return;
                    }
                }
                return;
            case 2:
            default:
                return;
            case 3:
                this.menuOpen = true;
                this.itemEnabled = new boolean[]{false, false, false, true};
                this.selectedItem = 3;
                return;
        }
    }

    /**
     * Each press starts a new hold: the counters are reset and any repeat from an earlier key
     * stops.
     */
    protected final void onKeyPressed(int key) {
        this.currentKey = key;
        this.heldKey = key;
        this.holdTicks = 0;
        this.repeatKey = 0;
    }

    protected final void onKeyReleased() {
        // A release before the delay counts as a tap. Once a repeat has begun heldKey is already
        // 0, so tappedKey stays 0.
        if (this.holdTicks < AppState.keyRepeatDelay) {
            this.tappedKey = this.heldKey;
        }
        this.lastRepeatKey = this.repeatKey;
        this.repeatKey = 0;
        this.holdTicks = 0;
        this.heldKey = 0;
    }

    public final void onEntry(String action, PopupMenuEntry entry) {
        // Input state is cleared so that the key that chose the menu entry is not handled again by
        // processKeys.
        resetKeys();
        // "backto root" is ignored, "toggle mark" flips the entry's check, and "into" runs the
        // entry by its id.
        if (!action.equals("backto root")) {
            if (action.equals("toggle mark")) {
                ScrollList.toggleCheck(entry);
                return;
            }
            if (action.equals("into")) {
                int id = entry.getId();
                switch (id) {
                    // 94 hides the main menu and opens the context menu for the current mode, and
                    // 95 hides it and returns to the screen passed to open. Any other id goes to
                    // ScrollList together with the playlist library.
                    case 94:
                        AppState.mainMenu.setVisible(false);
                        setupMenuItems();
                        return;
                    case 95:
                        AppState.mainMenu.setVisible(false);
                        KuGouPlayer.game.setScreen(this.returnScreen);
                        return;
                    default:
                        ScrollList.handleAction(id, this.library);
                        ScrollList.handleMenuCommand(entry, this.library);
                        break;
                }
            }
        }
    }

    private void resetKeys() {
        this.holdTicks = 0;
        this.repeatKey = 0;
        this.tappedKey = 0;
        this.currentKey = 0;
        this.heldKey = 0;
    }

    public final void onComplete(DownloadItem item) {
        this.menuOpen = false;
        if (item.path.startsWith("file:///")) {
            item.path = item.path.substring(8);
        }
        // A song is added only when the library is not streaming, the path has no "buffer.", and
        // it contains "m4a" or "mp3" anywhere; this is a substring test, not an extension check.
        // The library screen is refreshed and the database written after each added song.
        if (!this.library.streaming && item.path.indexOf("buffer.") == -1 && (item.path.indexOf("m4a") != -1 || item.path.indexOf("mp3") != -1)) {
            MusicFile file = new MusicFile(item.path);
            this.library.addSong(file);
            KuGouPlayer.game.libraryScreen.refresh();
            this.library.writeDatabase();
        }
    }
}
