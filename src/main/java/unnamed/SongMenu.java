package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class SongMenu implements DownloadListener, ItemCallback {

    private PlaylistManager parent;
    private int songId;
    private String[] menuItems = {"Скачать", "Пауза", "Инфо", "Удалить"};
    private int selectedItem;
    private boolean[] itemEnabled = {true, true, true, true};
    private boolean menuOpen;
    private int currentKey;
    private int holdTicks;
    private int heldKey;
    private int pendingKey;
    private int releasedKey;
    private int lastReleasedKey;

    public SongMenu(PlaylistManager playlistManager) {
        this.parent = playlistManager;
    }

    public final void open(int i) {
        this.songId = i;
        AppState.playlistManager.setPlayerListener(this);
        AppState.songList.setCallback(this);
        AppState.songList.showMenu(AppState.popMenuLabels, ThemeResources.popMenuValues[0]);
    }

    public final void close() {
        AppState.songList.setVisible(false);
        resetKeys();
    }

    public final void paint(Graphics graphics, boolean z) {
        graphics.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        if (z && AppState.backgroundImage != null) {
            Drawing.drawBackground(graphics, AppState.backgroundImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.backgroundX, AppState.backgroundY, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
        }
        AppState.playlistManager.paint(graphics, 0, ThemeResources.bottomBarBg.getHeight(), AppState.screenWidth, AppState.screenHeight - (ThemeResources.bottomBarBg.getHeight() << 1));
        if (this.menuOpen) {
            Font font = graphics.getFont();
            int i = AppState.screenWidth - 80;
            int length = (font.getHeight() + 5) * this.menuItems.length + 20;
            int i2 = (AppState.screenHeight - length) / 2;
            Drawing.drawPanel(ThemeResources.panelBgOnImage, 5, 5, 5, 5, 40, i2, i, length, graphics);
            int i3 = i2 + 10;
            for (int i4 = 0; i4 < this.menuItems.length; i4++) {
                if (this.selectedItem == i4) {
                    graphics.setColor(65280);
                } else if (this.itemEnabled[i4]) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(13421772);
                }
                graphics.drawString(this.menuItems[i4], AppState.screenWidth / 2, i3, 17);
                i3 += font.getHeight() + 5;
            }
        }
    }

    public final void processKeys() {
        if (this.lastReleasedKey != 0) {
            this.lastReleasedKey = 0;
        }
        if (this.currentKey != 0) {
            if (AppState.songList.isVisible()) {
                switch (this.currentKey) {
                    case -6:
                    case -5:
                        MenuEntry2 menuEntry2 = AppState.songList.getSelectedEntry();
                        if (!AppState.songList.enterChildren() && menuEntry2.isCheckable()) {
                            AppState.songList.collapse();
                            break;
                        }
                        break;
                    case -4:
                        if (AppState.songList.getSelectedEntry().getCount() > 0) {
                            AppState.songList.enterChildren();
                            break;
                        }
                        break;
                    case -3:
                        AppState.songList.goBack();
                        break;
                    case -2:
                        AppState.songList.moveDown();
                        break;
                    case -1:
                        AppState.songList.moveUp();
                        break;
                }
            } else if (this.menuOpen) {
                switch (this.currentKey) {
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
                    case -5:
                        this.menuOpen = false;
                        switch (this.selectedItem) {
                            case 0:
                                AppState.playlistManager.getCurrentSong();
                                break;
                            case 1:
                                AppState.playlistManager.getPlaylistNames();
                                break;
                            case 2:
                                AppState.playlistManager.showSongInfo();
                                break;
                            case 3:
                                if (AppState.playlistManager.getPlayMode() != 3) {
                                    AppState.playlistManager.removeAt(AppState.playlistManager.getSongIndex());
                                    break;
                                } else {
                                    AppState.playlistManager.playAt(AppState.playlistManager.getSongIndex());
                                    break;
                                }
                        }
                        break;
                    case -7:
                        this.menuOpen = false;
                        break;
                    default:
                        this.menuOpen = false;
                        break;
                }
            } else {
                switch (this.currentKey) {
                    case -6:
                        if (AppState.playState == 2) {
                            KuGouPlayer.app.stopPlayback();
                            AppState.stopRequested = true;
                        }
                        AppState.songList.setVisible(true);
                        break;
                    case -5:
                        switch (AppState.playlistManager.getPlayMode()) {
                            case 0:
                                AppState.playlistManager.selectNext();
                                break;
                            case 1:
                            case 3:
                                setupMenuItems();
                                break;
                            case 2:
                                AppState.playlistManager.playPending();
                                break;
                        }
                        break;
                    case -7:
                        close();
                        KuGouPlayer.app.showScreen(this.songId);
                        break;
                    case -2:
                        AppState.playlistManager.playNext();
                        break;
                    case -1:
                        AppState.playlistManager.playPrevious();
                        break;
                }
            }
            this.currentKey = 0;
        }
        if (this.pendingKey != 0) {
            // a key held past the threshold becomes a repeating key
            if (this.holdTicks++ > AppState.holdThreshold) {
                this.releasedKey = this.pendingKey;
                this.pendingKey = 0;
                return;
            }
            return;
        }
        if (this.heldKey != 0) {
            this.heldKey = 0;
            return;
        }
        if (this.releasedKey != 0) {
            if (AppState.songList.isVisible()) {
                if (this.releasedKey == -1) {
                    AppState.songList.moveUp();
                    return;
                } else if (this.releasedKey == -2) {
                    AppState.songList.moveDown();
                    return;
                } else {
                    return;
                }
            } else if (this.menuOpen) {
                switch (this.releasedKey) {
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
                switch (this.releasedKey) {
                    case -2:
                        AppState.playlistManager.playNext();
                        break;
                    case -1:
                        AppState.playlistManager.playPrevious();
                        break;
                }
            }
        }
    }

    private void setupMenuItems() {
        switch (AppState.playlistManager.getPlayMode()) {
            case 1:
                if (AppState.playlistManager.getSongCount() > 0) {
                    this.menuOpen = true;
                    if (AppState.playlistManager.isPlaying()) {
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

    protected final void onKeyPressed(int i) {
        this.currentKey = i;
        this.pendingKey = i;
        this.holdTicks = 0;
        this.releasedKey = 0;
    }

    protected final void onKeyReleased() {
        if (this.holdTicks < AppState.holdThreshold) {
            this.heldKey = this.pendingKey;
        }
        this.lastReleasedKey = this.releasedKey;
        this.releasedKey = 0;
        this.holdTicks = 0;
        this.pendingKey = 0;
    }

    public final void onEntry(String str, MenuEntry2 menuEntry2) {
        resetKeys();
        if (!str.equals("backto root")) {
            if (str.equals("toggle mark")) {
                ScrollList.toggleCheck(menuEntry2);
                return;
            }
            if (str.equals("into")) {
                int id = menuEntry2.getId();
                switch (id) {
                    case 94:
                        AppState.songList.setVisible(false);
                        setupMenuItems();
                        return;
                    case 95:
                        AppState.songList.setVisible(false);
                        KuGouPlayer.app.showScreen(this.songId);
                        return;
                    default:
                        ScrollList.handleAction(id, this.parent);
                        ScrollList.handleMenuCommand(menuEntry2, this.parent);
                        break;
                }
            }
        }
    }

    private void resetKeys() {
        this.holdTicks = 0;
        this.releasedKey = 0;
        this.heldKey = 0;
        this.currentKey = 0;
        this.pendingKey = 0;
    }

    public final void onComplete(DownloadItem item) {
        this.menuOpen = false;
        if (item.path.startsWith("file:///")) {
            item.path = item.path.substring(8);
        }
        if (!this.parent.streaming && item.path.indexOf("buffer.") == -1 && (item.path.indexOf("m4a") != -1 || item.path.indexOf("mp3") != -1)) {
            MusicFile file = new MusicFile(item.path);
            this.parent.addSong(file);
            KuGouPlayer.app.songListView.refresh();
            this.parent.writeDatabase();
        }
    }
}
