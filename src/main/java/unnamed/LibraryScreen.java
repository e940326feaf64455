/*
 * Runs a music library browser screen. It builds a MenuList for each mode: root menu, all songs,
 * best list, playlists, artists, albums, short songs, and a checkbox selection list in mode 9. It
 * paints the list, sliding it horizontally between lists, and turns key presses into navigation,
 * playback and popup-menu actions. Keys arrive through queueKey and releaseKey and are consumed
 * once per tick by processKeys, which also runs the slide and a rapid-press hint counter. Popup
 * picks come back through onEntry. Mode, the open-group flags and currentKey decide which Vector
 * itemOf reads, and row 0 of a track list is the back entry, so track index is row minus one.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

/**
 * Registered as the popup menu's listener in enter and setMode, so menu choices come back through
 * onEntry.
 */
public final class LibraryScreen implements ItemCallback {

  /**
   * Mode to return to from selection mode 9; it also picks the mark menu in showModeMenu and the
   * Vector that itemOf reads while in mode 9.
   */
  int previousMode;

  /**
   * Set by command 110 when songs are picked from all music for the best list; it makes
   * showModeMenu offer markToFavoritesMenu and is cleared when key -7 leaves mode 9.
   */
  public static boolean selectMode;

  /**
   * List geometry copied from ThemeResources.listItemValues in enter; listHeight and listOffset
   * also size both MenuLists when they are first made.
   */
  public static int listY;
  public static int listHeight;
  public static int listOffset;

  /**
   * While set, no list row is highlighted (enter selects -1); in the playlist chooser, moving up
   * from item 0 sets it and moving down clears it and reselects item 0.
   */
  public static boolean markMode;

  // Scrolling title state
  public static int titleIndex = 0;
  public static int titleCount = 0;
  public static boolean titleScrolling = false;
  private static boolean titleInited = false;

  public static int frameCounter = 0;
  public static int scrollPause;
  public static int scrollDelay = 10;
  public static int scrollStep = 2;
  /**
   * Horizontal shift of a title wider than its box, kept between -(textW - visW) and 0;
   * scrollPause counts frames before each move of scrollStep pixels.
   */
  public static int scrollOffset;

  /**
   * Set when a popup entry with the fixed "added" name is chosen; the next "into" action then
   * treats its entry as the target list. processKeys clears it once the popup is closed.
   */
  private boolean justAdded;

  /**
   * Form opened by commands 22 and 55; it reports back through SaveAlertListener.
   */
  SongInfoForm editor;
  /**
   * Records whether the current song was playing when command 22 paused it for tag editing; reset
   * to false before each edit.
   */
  boolean wasPlaying = false;
  /**
   * Checkbox list shown in mode 9 and filled by fillSelectedList; it is created only once, so it
   * survives later calls to enter.
   */
  MenuList selectedList;

  PlaylistManager library;
  /**
   * 0 until enter first builds the lists; afterwards 1 is the root menu, 2 to 7 are the list modes
   * built in buildList, and 9 is selection.
   */
  private int mode;
  MenuList mainList;
  /**
   * Copy of mainList taken by startSlide and painted sliding out; processKeys drops it once the
   * slide has finished.
   */
  private MenuList snapshot;
  /**
   * Identifies the shown list: "allmusic*", "rings*", the best-list path, an artist or album key,
   * or a playlist path. It is paired with a list id in isCurrentList to compare against the
   * playback queue.
   */
  private String currentKey;
  /**
   * The three open flags mark whether modes 4, 5 and 6 show one group's songs rather than the
   * group names; buildList uses them to pick the slide direction.
   */
  private boolean artistOpen;
  private boolean playlistOpen;
  private boolean albumOpen;
  /**
   * Exists while AppState.folderBrowserOpen is set; it is replaced for each browse command (28,
   * 45, 111).
   */
  PathBrowser folderPicker;
  /**
   * Exists while AppState.playlistChooserOpen is set; item 0 is the best list and the last item is
   * the create entry, and processKeys relies on that order.
   */
  private ScrollList playlistPicker;

  /**
   * Root row titles, read once from the resource and split on carriage returns; their count sets
   * how many rows mode 1 shows.
   */
  private static String[] menuLabels;

  /**
   * Holds up to three saved row indexes, pushed when descending into a list and popped when coming
   * back; further pushes are ignored.
   */
  private int[] positionStack;
  int stackDepth;

  /**
   * Key state: pendingKey is a one-shot press, lastKey is the held key until keyRepeatDelay ticks
   * pass, repeatKey then fires every tick until release, and lastRepeatKey tells processKeys a
   * repeat just ended.
   */
  private int lastKey;
  private int pendingKey;
  private int pendingCommand;
  private int repeatKey;
  private int lastRepeatKey;
  private int repeatTicks;

  /**
   * While sliding, slideOffset runs from 0 to plus or minus the slide width in processKeys, and
   * paintList translates by it.
   */
  private boolean sliding;
  public static boolean slideLeft;
  private int slideOffset;

  /**
   * pressCount counts single up or down presses made within 4 ticks of each other; six in a row
   * enqueue a hint message.
   */
  private boolean countingPresses;
  private int pressCount;
  private int pressTicks;
  private boolean hintShown;

  /**
   * The lists are not built here; enter must run before painting or handling keys, since mainList
   * and positionStack are null until then.
   */
  public LibraryScreen(PlaylistManager library) {
    this.library = library;
  }

  public final void enter() {
    // Static, so the labels are read once and shared by every instance.
    if (menuLabels == null) {
      menuLabels = ThemeResources.readSplitResource("lang/list.txt", '\r');
    }

    // Re-registered on every entry because other screens may take over the shared popup menu.
    AppState.mainMenu.setListener(this);

    titleScrolling = false;
    if (false) {
      titleInited = true;
      if (AppState.itemList.getUsecode().trim().equals("1")) {
        listY = ThemeResources.listItemValues[6] + 22;
        listHeight = ThemeResources.listItemValues[8] - 22;
        listOffset = ThemeResources.listItemValues[9] + 11;
        titleCount = AppState.itemList.items.size() - 1;
      } else {
        titleScrolling = false;
      }
      if (titleCount < 0) titleScrolling = false;
    } else {
      listY = ThemeResources.listItemValues[6];
      listHeight = ThemeResources.listItemValues[8];
      listOffset = ThemeResources.listItemValues[9];
    }

    // On the first entry mode is still 0, so both lists and the position stack are made, and
    // setMode(1) builds the root menu; buildList starts no slide when leaving mode 0.
    if (mode == 0) {
      mainList = new MenuList(listHeight, listOffset, ThemeResources.listItemValues[10]);
      if (selectedList == null) {
        selectedList = new MenuList(listHeight, listOffset, ThemeResources.listItemValues[10]);
      }
      mainList.setSpacing(10, 2);
      selectedList.setSpacing(10, 2);
      positionStack = new int[3];
      setMode(1);
    } else {
      // On later entries the current mode is rebuilt in place, with no slide.
      buildList(mode, false);
    }

    AppState.repaintNeeded = true;
    // If the shown list is the one being played, this puts the cursor on the playing track.
    updateCursor();

    // Runs after updateCursor so that mark mode wins and leaves no row selected.
    if (markMode) mainList.selectIndex(-1);
    // Clears key and press state so that a key held while the screen was away does not go on
    // repeating.
    resetState();
  }

  /**
   * Loads the popup matching the mode and the selected row. Row 0 gets the top menus (row 0 is the
   * back entry in track lists), and other rows get item menus; mode 1 always gets libraryMenu.
   */
  private void showModeMenu(int mode) {
    if (mode == 1) {
      AppState.mainMenu.show(AppState.libraryMenu, ThemeResources.popMenuValues[0]);
      return;
    }

    // Row 0 branch: in track lists this is the back entry, so the list-wide menus apply.
    if (mainList.getIndex() == 0) {
      if (mode == 2) {
        AppState.mainMenu.show(AppState.allMusicTopMenu, ThemeResources.popMenuValues[0]);
      } else if (mode == 3) {
        AppState.mainMenu.show(AppState.favoritesTopMenu, ThemeResources.popMenuValues[0]);
      } else if (mode == 9) {
        // Labels are the fixed best-list name, then the playlist base names in reverse order. For
        // names [a, b] the result is [first label, b, a], matching the order buildList and command
        // 33 use.
        Vector playlistNames = library.getPlaylistNames();
        int count = playlistNames != null ? playlistNames.size() : 0;
        String[] labels = new String[count + 1];
        labels[0] = "Избранное";
        int idx = 1;
        for (int i = count - 1; i >= 0; i--) {
          labels[idx++] = MediaUtils.getBaseName((String) playlistNames.elementAt(i));
        }
        // The target menu depends on how mode 9 was reached: by command 110 (selectMode), from the
        // best list or playlists (previousMode 3 or 5), or otherwise.
        if (selectMode) {
          AppState.mainMenu.showList(labels, AppState.markToFavoritesMenu, 100, ThemeResources.popMenuValues[0]);
        } else if (previousMode == 5 || previousMode == 3) {
          AppState.mainMenu.showList(labels, AppState.markInPlaylistMenu, 100, ThemeResources.popMenuValues[0]);
        } else {
          AppState.mainMenu.showList(labels, AppState.markMenu, 100, ThemeResources.popMenuValues[0]);
        }
      } else {
        AppState.mainMenu.show(AppState.libraryMenu, ThemeResources.popMenuValues[0]);
      }
    } else {
      if (mode == 5) {
        // Inside an open playlist the per-song playlistMenu applies. At playlist level the create
        // row, titled AppState.labels[0], gets libraryMenu and any other row gets playlistsMenu.
        if (playlistOpen) {
          AppState.mainMenu.show(AppState.playlistMenu, ThemeResources.popMenuValues[0]);
        } else if (!mainList.getEntry().getName().equals(AppState.labels[0])) {
          AppState.mainMenu.show(AppState.playlistsMenu, ThemeResources.popMenuValues[0]);
        } else {
          AppState.mainMenu.show(AppState.libraryMenu, ThemeResources.popMenuValues[0]);
        }
      } else if (mode == 7) {
        AppState.mainMenu.show(AppState.ringtonesMenu, ThemeResources.popMenuValues[0]);
      } else if (mode == 3) {
        AppState.mainMenu.show(AppState.songListMenu, ThemeResources.popMenuValues[0]);
      } else if (mode == 2) {
        AppState.mainMenu.show(AppState.allMusicMenu, ThemeResources.popMenuValues[0]);
      } else if (mode == 9) {
        Vector playlistNames = library.getPlaylistNames();
        int count = playlistNames != null ? playlistNames.size() : 0;
        String[] labels = new String[count + 1];
        labels[0] = "Избранное";
        int idx = 1;
        for (int i = count - 1; i >= 0; i--) {
          labels[idx++] = MediaUtils.getBaseName((String) playlistNames.elementAt(i));
        }
        if (selectMode) {
          AppState.mainMenu.showList(labels, AppState.markToFavoritesMenu, 100, ThemeResources.popMenuValues[0]);
        } else if (previousMode == 5 || previousMode == 3) {
          AppState.mainMenu.showList(labels, AppState.markInPlaylistMenu, 100, ThemeResources.popMenuValues[0]);
        } else {
          AppState.mainMenu.showList(labels, AppState.markMenu, 100, ThemeResources.popMenuValues[0]);
        }
      } else if (artistOpen || playlistOpen || albumOpen) {
        // Inside an open artist or album the song menu applies; at group level the general
        // libraryMenu is shown.
        AppState.mainMenu.show(AppState.songListMenu, ThemeResources.popMenuValues[0]);
      } else {
        AppState.mainMenu.show(AppState.libraryMenu, ThemeResources.popMenuValues[0]);
      }
    }
  }

  /**
   * Clears the key state so that no press carries over to the next time the screen is shown.
   */
  public final void hide() {
    resetState();
    AppState.mainMenu.setVisible(false);
  }

  /**
   * In screenKind 0 the singer image is preferred, then the theme background, then the default one
   * anchored bottom-right (anchor 40) at the screen size; other kinds use only the default
   * background.
   */
  public static void paintBackground(Graphics g, boolean bg) {
    if (AppState.screenKind == 0) {
      if (AppState.singerLoader.getImage() != null) {
        g.drawImage(AppState.singerLoader.getImage(), 0, 0, 20);
      } else if (ThemeResources.background != null) {
        g.drawImage(ThemeResources.background, 0, 0, 20);
      } else if (ThemeResources.defaultBackground != null) {
        g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
      }
    } else if (ThemeResources.defaultBackground != null) {
      g.drawImage(ThemeResources.defaultBackground, AppState.screenWidth, AppState.screenHeight, 40);
    }

    // The shade is drawn here only when bg is false, and paintList draws it only when bg is true,
    // so a frame that calls both with the same flag gets it once.
    if (!bg && AppState.shadeImage != null) {
      Drawing.drawRegion(g, AppState.shadeImage,
          ThemeResources.maskValues[2], ThemeResources.maskValues[3],
          AppState.shadeWidth, AppState.shadeHeight, 16, 20,
          ThemeResources.maskValues[2], ThemeResources.maskValues[3],
          ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
    }
  }

  /**
   * Paints the active list, either settled or mid-slide; mode 9 draws selectedList and every other
   * mode draws mainList.
   */
  public final void paintList(Graphics g, boolean bg) {
    titleScrolling = false;
    if (false && !titleInited) {
      titleInited = true;
      if (AppState.itemList.getUsecode().trim().equals("1")) {
        listY = ThemeResources.listItemValues[6] + 22;
        listHeight = ThemeResources.listItemValues[8] - 22;
        listOffset = ThemeResources.listItemValues[9] + 11;
        titleCount = AppState.itemList.items.size() - 1;
      } else {
        titleScrolling = false;
      }
      if (titleCount < 0) titleScrolling = false;
    }

    // The clip is reset to the full screen and saved, so that it can be restored after any
    // narrower clip set while drawing the title.
    g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    int savedClipX = g.getClipX();
    int savedClipY = g.getClipY();
    int savedClipW = g.getClipWidth();
    int savedClipH = g.getClipHeight();

    // The shade here is the counterpart of the one in paintBackground: it is drawn only when bg is
    // true.
    if (bg && AppState.shadeImage != null) {
      Drawing.drawRegion(g, AppState.shadeImage,
          ThemeResources.maskValues[2], ThemeResources.maskValues[3],
          AppState.shadeWidth, AppState.shadeHeight, 16, 20,
          ThemeResources.maskValues[2], ThemeResources.maskValues[3],
          ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
    }

    // During a slide, everything is shifted by slideOffset. The snapshot of the old list is drawn
    // at its usual x, and the new list is drawn one screen width to the left (slideLeft) or right,
    // so a growing or shrinking offset carries it in from that side.
    if (sliding) {
      g.translate(slideOffset, 0);
      if (snapshot != null) {
        snapshot.paint(g, ThemeResources.listItemValues[5], listY,
            ThemeResources.listItemValues[7], listHeight, true, library);
      }
      int newListX = slideLeft
          ? ThemeResources.listItemValues[5] - AppState.screenWidth
          : AppState.screenWidth + ThemeResources.listItemValues[5];
      if (mode == 9) {
        selectedList.paint(g, newListX, listY, ThemeResources.listItemValues[7], listHeight);
      } else {
        mainList.paint(g, newListX, listY, ThemeResources.listItemValues[7], listHeight, true, library);
      }
      // Cancels only the horizontal translation, leaving any vertical translation in place.
      g.translate(-g.getTranslateX(), 0);
    } else {
      if (titleScrolling) {
        g.setFont(ThemeResources.fontTable[26]);

        AdList itemList = AppState.itemList;
        AdItem item = (AdItem) itemList.items.elementAt(titleIndex);
        String name = item.getName();

        int left = ThemeResources.listItemValues[5];
        int right = ThemeResources.listItemValues[7] + left;
        int textW = g.getFont().stringWidth(name);
        int visW = right - left;

        if (markMode) {
          g.setColor(0x53a6);
          g.fillRect(left, ThemeResources.listItemValues[6],
              ThemeResources.listItemValues[7], g.getFont().getHeight());
          g.setColor(0xFFFFFF);
        } else {
          g.setColor(0xf5, 0xaf, 0x14);
          g.drawLine(ThemeResources.listItemValues[5],
              ThemeResources.listItemValues[6] + g.getFont().getHeight(),
              ThemeResources.listItemValues[5] + ThemeResources.listItemValues[7],
              ThemeResources.listItemValues[6] + g.getFont().getHeight());
        }

        g.clipRect(left, ThemeResources.listItemValues[6],
            ThemeResources.listItemValues[7], g.getFont().getHeight());
        if (textW > visW) {
          g.drawString(name, scrollOffset + left, ThemeResources.listItemValues[6], 0);
          if (scrollPause++ > scrollDelay) {
            if (slideLeft) {
              scrollOffset -= scrollStep;
              if (-scrollOffset >= textW - visW) {
                scrollOffset = -(textW - visW);
                slideLeft = !slideLeft;
                scrollPause = 0;
              }
            } else {
              scrollOffset += scrollStep;
              if (scrollOffset >= 0) {
                scrollOffset = 0;
                slideLeft = !slideLeft;
                scrollPause = 0;
              }
            }
          }
        } else {
          g.drawString(name, AppState.screenWidth / 2, ThemeResources.listItemValues[6], 17);
        }

        frameCounter++;
        if (frameCounter >= 100) {
          frameCounter = 0;
          titleIndex++;
          if (titleIndex > titleCount) titleIndex = 0;
        }
      }

      // Restores the full-screen clip saved above before the list is drawn.
      g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
      // selectedList uses the short paint call; mainList also receives repaintNeeded and the
      // library, which it uses for its play-state display.
      if (mode == 9) {
        selectedList.paint(g, ThemeResources.listItemValues[5], listY,
            ThemeResources.listItemValues[7], listHeight);
      } else {
        mainList.paint(g, ThemeResources.listItemValues[5], listY,
            ThemeResources.listItemValues[7], listHeight, AppState.repaintNeeded, library);
      }
    }
  }

  /**
   * Draws nothing unless a folder browse is in progress.
   */
  public final void paintFolderPicker(Graphics g) {
    if (folderPicker != null) {
      folderPicker.paint(g, ThemeResources.fileSelectBoxValues[4],
          ThemeResources.fileSelectBoxValues[5], ThemeResources.fileSelectBoxValues[13]);
    }
  }

  /**
   * Draws the dialog background, then the chooser title and items, then the two soft-key images.
   */
  public final void paintPlaylistPicker(Graphics g) {
    MediaUtils.drawImage(ThemeResources.dialogBg, ThemeResources.fileSelectBoxValues[4],
        ThemeResources.fileSelectBoxValues[5], g);
    if (playlistPicker != null) {
      g.setColor(ThemeResources.fileSelectBoxValues[1]);
      g.drawString(playlistPicker.getTitle(), ThemeResources.fileSelectBoxValues[6],
          ThemeResources.fileSelectBoxValues[7], ThemeResources.fileSelectBoxValues[8]);
      playlistPicker.paintVertical(ThemeResources.fileSelectBoxValues[9],
          ThemeResources.fileSelectBoxValues[10], ThemeResources.fileSelectBoxValues[11],
          ThemeResources.fileSelectBoxValues[12], g);
    }
    // The clip is reset first so the soft-key images at the screen edges are not cut by the list's
    // clip; the right image is inset from the right edge by the same softKeyPos[0] margin as the
    // left one.
    g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    g.drawImage(ThemeResources.softKeys[1], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
    g.drawImage(ThemeResources.softKeys[2],
        AppState.screenWidth - ThemeResources.softKeys[2].getWidth() - ThemeResources.softKeyPos[0],
        ThemeResources.softKeyPos[1], 20);
  }

  /**
   * Moves the cursor to the playing track when the shown list is the queue.
   */
  public final void updateCursor() {
    if (mode == 1) return;
    // mode - 2 gives the list id buildList uses: mode 2 gives 0, 3 gives 1, up to 7 giving 5, and
    // 9 gives 7. The +1 skips the back entry in row 0.
    if (isCurrentList(currentKey, mode - 2)) {
      mainList.selectIndex(library.getCurrentIndex() + 1);
    }
  }

  public final void setCursor(int index) {
    mainList.selectIndex(index);
  }

  /**
   * Called once per tick. It handles any one-shot key, then repeat timing and repeated keys, then
   * runs a whole pending slide, frees the snapshot, and finally ages the press counter.
   */
  public final void processKeys() {
    // A release that ended a repeat lets the scroll hint show again on the next hold.
    if (lastRepeatKey != 0) {
      hintShown = false;
      lastRepeatKey = 0;
    }

    // One-shot press. The open overlay takes the key first (playlist chooser, then folder
    // browser), otherwise the popup menu if open, otherwise the list for the current mode.
    if (pendingKey != 0) {
      int key = pendingKey;
      // justAdded only lasts while the popup stays open.
      if (!AppState.mainMenu.isOpen()) justAdded = false;

      // Playlist chooser: up and down scroll, -7 closes, and -6 or -5 adds the selected track to
      // the chosen list.
      if (AppState.playlistChooserOpen) {
        if (key == -1) {
          // Moving up from item 0 enters mark mode instead of scrolling.
          if (!markMode && playlistPicker.getSelectedIndex() == 0) {
            markMode = true;
          } else {
            playlistPicker.scrollUp();
          }
        } else if (key == -2) {
          if (markMode) {
            markMode = false;
            playlistPicker.selectItem(0, true);
          } else {
            playlistPicker.scrollDown();
          }
        } else if (key == -7) {
          // Dropping the picker here means paintPlaylistPicker draws only its dialog background
          // and soft keys until a new one is made.
          playlistPicker = null;
          AppState.playlistChooserOpen = false;
          AppState.repaintNeeded = true;
        } else if (key == -6 || key == -5) {
          // The last item is the create entry: it opens the name form with the selected track (row
          // - 1). Item 0 is the best-list path, and any other item uses the text the picker
          // returns for that row.
          AppState.playlistChooserOpen = false;
          AppState.repaintNeeded = true;
          int selIdx = playlistPicker.getSelectedIndex();
          if (selIdx == playlistPicker.getCount() - 1) {
            resetState();
            KuGouPlayer.game.showInputForm(AppState.labels[1], itemOf(mainList.getIndex() - 1));
          } else {
            String bestPath;
            if (selIdx == 0) {
              bestPath = AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName;
            } else {
              bestPath = playlistPicker.getItemText(selIdx);
            }
            // The track is added in memory first; AddSongTask then runs on its own thread with
            // pendingTask set to 3.
            library.addToPlaylist(itemOf(mainList.getIndex() - 1), bestPath);
            AppState.pendingTask = 3;
            previousMode = mode;
            new Thread(new AddSongTask(this, bestPath)).start();
          }
        }
      } else if (AppState.folderBrowserOpen) {
        // Folder browser: up and down page, -4 enters a directory and -3 goes back; -3 closes the
        // browser when goBack returns false.
        if (key == -1) folderPicker.pageUp();
        else if (key == -2) folderPicker.pageDown();
        else if (key == -4) folderPicker.enterDirectory();
        else if (key == -3) {
          if (!folderPicker.goBack()) {
            folderPicker = null;
            AppState.folderBrowserOpen = false;
            AppState.repaintNeeded = true;
          }
        } else if (key == -5) {
          // Confirm with an import pending loads the chosen path with LoadBestListTask; otherwise
          // the folder is scanned by ScanFolderTask after switching to the root menu.
          if (AppState.importPending) {
            AppState.importPending = false;
            AppState.folderBrowserOpen = false;
            AppState.repaintNeeded = true;
            AppState.scanPath = folderPicker.getSelectedPath();
            new Thread(new LoadBestListTask(this)).start();
          } else {
            AppState.folderBrowserOpen = false;
            AppState.repaintNeeded = true;
            AppState.scanPath = folderPicker.getSelectedPath();
            AppState.subMode = 1;
            setMode(1);
            new Thread(new ScanFolderTask(this)).start();
          }
        } else if (key == -6) {
          // -6 resets the browser; -7 sets overlayType 3 and leaves the browser open.
          folderPicker.reset();
        } else if (key == -7) {
          AppState.repaintNeeded = true;
          AppState.overlayType = 3;
        }
      } else {
        // Up moves the popup selection if it is open, the selection list in mode 9, and otherwise
        // mainList, counting the press toward the hint in list modes.
        if (key == -1) {
          if (AppState.mainMenu.isOpen()) {
            AppState.mainMenu.moveUp();
          } else if (mode == 9) {
            selectedList.moveUp();
          } else {
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5
                || mode == 6 || mode == 9) {
              pressCount++;
              countingPresses = true;
              pressTicks = 0;
            }
            mainList.moveUp();
          }
        } else if (key == -2) {
          if (AppState.mainMenu.isOpen()) {
            AppState.mainMenu.moveDown();
          } else if (mode == 9) {
            selectedList.moveDown();
          } else {
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5
                || mode == 6 || mode == 9) {
              pressCount++;
              countingPresses = true;
              pressTicks = 0;
            }
            // Down from mark mode selects row 0 instead of moving, which ends the title-only
            // highlight.
            if (markMode) {
              markMode = false;
              mainList.selectIndex(0);
            } else {
              mainList.moveDown();
            }
          }
        } else if (key == '1') {
          // Key '1' pages up by one screen, keeping the cursor at least half a screen from the
          // top. With visible 6 (half 3), count 20 and index 10, it selects max(3, 10 - 6) = 4; an
          // index of 3 or less jumps to row 0.
          if (!AppState.mainMenu.isOpen()) {
            if (mode == 9) {
              int half = selectedList.getVisibleCount() >> 1;
              int idx = selectedList.getIndex();
              // Near the end, idx is first clamped to count - half - 1, so a page up from the last
              // rows starts as if from that row.
              if (idx > half) {
                if (idx >= selectedList.getCount() - half) {
                  idx = selectedList.getCount() - half - 1;
                }
                selectedList.selectIndex(Math.max(half, idx - selectedList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                selectedList.selectIndex(0);
                countingPresses = true;
                pressTicks = 0;
              }
            }
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6) {
              int half = mainList.getVisibleCount() >> 1;
              int idx = mainList.getIndex();
              if (idx > half) {
                if (idx >= mainList.getCount() - half) {
                  idx = mainList.getCount() - half - 1;
                }
                mainList.selectIndex(Math.max(half, idx - mainList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                mainList.selectIndex(0);
                countingPresses = true;
                pressTicks = 0;
              }
            }
          }
        } else if (key == '3') {
          if (!AppState.mainMenu.isOpen()) {
            if (mode == 9) {
              int half = selectedList.getVisibleCount() >> 1;
              int idx = selectedList.getIndex();
              // Key '3' pages down by one screen. With visible 6, count 20 and index 4, it selects
              // min(16, 10) = 10; indexes below half start from half, and from 16 upward it jumps
              // to the last row, 19.
              if (idx < selectedList.getCount() - half - 1) {
                if (idx < half) {
                  idx = half;
                }
                selectedList.selectIndex(Math.min(selectedList.getCount() - half - 1,
                    idx + selectedList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                selectedList.selectIndex(selectedList.getCount() - 1);
                countingPresses = true;
                pressTicks = 0;
              }
            }
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6) {
              int half = mainList.getVisibleCount() >> 1;
              int idx = mainList.getIndex();
              if (idx < mainList.getCount() - half - 1) {
                if (idx < half) {
                  idx = half;
                }
                mainList.selectIndex(Math.min(mainList.getCount() - half - 1,
                    idx + mainList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                mainList.selectIndex(mainList.getCount() - 1);
                countingPresses = true;
                pressTicks = 0;
              }
            }
          }
        } else if (key == -8) {
          // -8 deletes the selected track in list modes, but not from row 0.
          if (!AppState.mainMenu.isOpen()
              && (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6 || mode == 9)
              && mainList.getIndex() > 0) {
            removeItem();
          }
        } else if (key == -6 && !AppState.mainMenu.isOpen()) {
          // -6 with the popup closed loads and shows the popup for the current mode and row.
          showModeMenu(mode);
          KuGouPlayer.game.redrawCurrent();
          AppState.pendingRefresh = true;
          AppState.mainMenu.setVisible(true);
        } else if (!AppState.mainMenu.isOpen()) {
          // With the popup closed, remaining keys act on the current mode; -5 goes forward or
          // plays, and -7 goes back.
          switch (mode) {
            case 1:
              // Root: -5 saves the row and enters the mode for that row; row 6 resets the playback
              // modes instead of switching.
              if (key == -5) {
                pushPosition(mainList.getIndex());
                switch (mainList.getIndex()) {
                  case 0: setMode(2); break;
                  case 1: setMode(3); break;
                  case 2: setMode(5); break;
                  case 3: setMode(4); break;
                  case 4: setMode(6); break;
                  case 5: setMode(7); break;
                  // Row indexes 0 to 5 map to modes 2, 3, 5, 4, 6, 7, so rows and modes are not in
                  // the same order.
                  case 6: ScrollList.resetPlaybackModes(); break;
                }
              }
              break;

            case 2:
              // Flat track lists: -7 returns to the root; -5 plays the selected track, or on the
              // back row returns to the root like -7.
              if (key == -7) {
                setMode(1);
                popPosition();
              } else if (key == -5) {
                // hasSelection is false on the back row, which makes -5 act as back there.
                if (hasSelection()) {
                  toggleTrack(currentKey, 0);
                } else {
                  setMode(1);
                  popPosition();
                }
              }
              break;

            case 3:
              if (key == -7) {
                setMode(1);
                popPosition();
              } else if (key == -5) {
                if (hasSelection()) {
                  toggleTrack(currentKey, 1);
                } else {
                  setMode(1);
                  popPosition();
                }
              }
              break;

            case 4:
            case 6:
              // Modes 4 and 6 have two levels. At group level -5 opens the selected group, and
              // inside a group -5 plays a track or closes the group from the back row.
              if (!artistOpen && !albumOpen) {
                if (key == -5) {
                  if (hasSelection()) {
                    if (mode == 4) artistOpen = true;
                    else albumOpen = true;
                    // The group key is stored before refresh, so buildList looks up that group's
                    // song Vector.
                    currentKey = mainList.getEntry().getKey();
                    pushPosition(mainList.getIndex());
                    refresh();
                  } else {
                    setMode(1);
                    popPosition();
                  }
                } else if (key == -7) {
                  setMode(1);
                  popPosition();
                }
              } else if (key == -7) {
                // Closing a group rebuilds the group list, then pops back to the row the group was
                // opened from.
                if (mode == 4) artistOpen = false;
                else albumOpen = false;
                refresh();
                popPosition();
              } else if (key == -5) {
                if (hasSelection()) {
                  toggleTrack(currentKey, mode == 4 ? 2 : 4);
                } else {
                  if (mode == 4) artistOpen = false;
                  else albumOpen = false;
                  refresh();
                  popPosition();
                }
              }
              break;

            case 5:
              // Playlists: inside a playlist it works like a track list, and at playlist level the
              // last row creates a new playlist.
              if (playlistOpen) {
                if (key == -7) {
                  playlistOpen = false;
                  refresh();
                  popPosition();
                } else if (key == -5) {
                  if (hasSelection()) {
                    toggleTrack(currentKey, 3);
                  } else {
                    playlistOpen = false;
                    refresh();
                    popPosition();
                  }
                }
              } else if (key == -7) {
                setMode(1);
                popPosition();
              } else if (mainList.getIndex() == mainList.getCount() - 1) {
                if (key == -5) {
                  // At most 50 playlists: at 50 or more a notice is pushed instead of the name
                  // form.
                  if (library.playlists.size() >= 50) {
                    AppState.windowStack.push(new ScrollText("Подсказка", "Плейлист заполнен!", "Ок", null, 26));
                  } else {
                    resetState();
                    KuGouPlayer.game.showInputForm(AppState.labels[1], (MusicFile) null);
                  }
                }
              } else if (key == -5) {
                if (hasSelection()) {
                  playlistOpen = true;
                  currentKey = mainList.getEntry().getKey();
                  // Keys are made full paths under the playlist folder, so a bare name becomes
                  // rootPath + "DDong/ddongplaylist/" + name.
                  if (!currentKey.startsWith(AppState.rootPath + "DDong/ddongplaylist/")) {
                    currentKey = AppState.rootPath + "DDong/ddongplaylist/" + currentKey;
                  }
                  pushPosition(mainList.getIndex());
                  refresh();
                } else {
                  setMode(1);
                  popPosition();
                }
              }
              break;

            case 7:
              if (key == -7) {
                setMode(1);
                popPosition();
              } else if (key == -5) {
                if (hasSelection()) {
                  toggleTrack(currentKey, 5);
                } else {
                  setMode(1);
                  popPosition();
                }
              }
              break;

            case 9:
              // Mode 9: -5 flips the check on the current row, and -7 leaves for previousMode and
              // clears selectMode.
              if (key == -5) {
                selectedList.getEntry().setChecked(!selectedList.getEntry().isChecked());
              } else if (key == -7) {
                selectMode = false;
                setMode(previousMode);
              }
              break;
          }
        } else if (key == -5 || key == -6) {
          PopupMenuEntry entry = AppState.mainMenu.getCurrent();
          // With the popup open, -5 or -6 open a submenu if there is one; if not and the entry is
          // checkable, it is activated.
          if (!AppState.mainMenu.openSubmenu() && entry.isCheckable()) {
            AppState.mainMenu.activate();
          }
        } else if (key == -4 && AppState.mainMenu.getCurrent().getCount() > 0) {
          // -4 opens a submenu only when the entry has children; -3 steps back a level.
          AppState.mainMenu.openSubmenu();
        } else if (key == -3) {
          AppState.mainMenu.back();
        }
      }
      // The one-shot key is consumed whatever branch handled it.
      pendingKey = 0;
    }

    // While a key is held, repeatTicks counts ticks; once it passes keyRepeatDelay, the key moves
    // to repeatKey and then repeats once per tick until release.
    if (lastKey != 0) {
      // The post-increment compares the old value, so with a delay of 5 the repeat starts on the
      // seventh tick after the press.
      if (repeatTicks++ > AppState.keyRepeatDelay) {
        repeatKey = lastKey;
        lastKey = 0;
      }
    } else if (pendingCommand != 0) {
      // A short release leaves pendingCommand set; it is cleared here, in place of a repeat step
      // on that tick.
      pendingCommand = 0;
    } else if (repeatKey != 0) {
      // A repeated key only scrolls and pages; select, back and menu keys do not repeat.
      int key = repeatKey;
      if (AppState.playlistChooserOpen) {
        if (key == -1) playlistPicker.scrollUp();
        else if (key == -2) playlistPicker.scrollDown();
      } else if (AppState.folderBrowserOpen) {
        if (key == -1) folderPicker.pageUp();
        else if (key == -2) folderPicker.pageDown();
      } else {
        if (key == -1) {
          if (AppState.mainMenu.isOpen()) {
            AppState.mainMenu.moveUp();
          } else {
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6 || mode == 9) {
              countingPresses = true;
              pressTicks = 0;
              // The scroll hint is shown at most once per hold; hintShown is cleared at the top
              // after the key is released.
              if (!hintShown) {
                hintShown = true;
                TextScroller.enqueue(AppState.messages[12]);
              }
            }
            mainList.moveUp();
          }
        } else if (key == -2) {
          if (AppState.mainMenu.isOpen()) {
            AppState.mainMenu.moveDown();
          } else {
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6 || mode == 9) {
              countingPresses = true;
              pressTicks = 0;
              if (!hintShown) {
                hintShown = true;
                TextScroller.enqueue(AppState.messages[12]);
              }
            }
            mainList.moveDown();
          }
        } else if (key == '1') {
          if (!AppState.mainMenu.isOpen()) {
            if (mode == 9) {
              int half = selectedList.getVisibleCount() >> 1;
              int idx = selectedList.getIndex();
              if (idx > half) {
                if (idx >= selectedList.getCount() - half) {
                  idx = selectedList.getCount() - half - 1;
                }
                selectedList.selectIndex(Math.max(half, idx - selectedList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                selectedList.selectIndex(0);
                countingPresses = true;
                pressTicks = 0;
              }
            }
            if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6) {
              int half = mainList.getVisibleCount() >> 1;
              int idx = mainList.getIndex();
              if (idx > half) {
                if (idx >= mainList.getCount() - half) {
                  idx = mainList.getCount() - half - 1;
                }
                mainList.selectIndex(Math.max(half, idx - mainList.getVisibleCount()));
                countingPresses = true;
                pressTicks = 0;
              } else {
                mainList.selectIndex(0);
                countingPresses = true;
                pressTicks = 0;
              }
            }
          }
        } else if (key == '3' && !AppState.mainMenu.isOpen()) {
          if (mode == 9) {
            int half = selectedList.getVisibleCount() >> 1;
            int idx = selectedList.getIndex();
            if (idx < selectedList.getCount() - half - 1) {
              if (idx < half) {
                idx = half;
              }
              selectedList.selectIndex(Math.min(selectedList.getCount() - half - 1,
                  idx + selectedList.getVisibleCount()));
              countingPresses = true;
              pressTicks = 0;
            } else {
              selectedList.selectIndex(selectedList.getCount() - 1);
              countingPresses = true;
              pressTicks = 0;
            }
          }
          if (mode == 2 || mode == 3 || mode == 7 || mode == 4 || mode == 5 || mode == 6) {
            int half = mainList.getVisibleCount() >> 1;
            int idx = mainList.getIndex();
            if (idx < mainList.getCount() - half - 1) {
              if (idx < half) {
                idx = half;
              }
              mainList.selectIndex(Math.min(mainList.getCount() - half - 1,
                  idx + mainList.getVisibleCount()));
              countingPresses = true;
              pressTicks = 0;
            } else {
              mainList.selectIndex(mainList.getCount() - 1);
              countingPresses = true;
              pressTicks = 0;
            }
          }
        }
      }
    }

    // Runs the whole slide before returning: each pass moves the offset by width / slideSteps and
    // repaints at once with serviceRepaints. With width 240 and 8 steps that is 30 pixels a frame
    // for 8 frames, and the offset is clamped to plus or minus the width.
    while (sliding) {
      int slideWidth = ThemeResources.listBarBg.getWidth();
      if (slideLeft) {
        slideOffset += slideWidth / AppState.slideSteps;
        if (slideOffset >= slideWidth) {
          AppState.needsRedraw = true;
          sliding = false;
          slideOffset = slideWidth;
        }
      } else {
        slideOffset -= slideWidth / AppState.slideSteps;
        if (slideOffset <= -slideWidth) {
          AppState.needsRedraw = true;
          sliding = false;
          slideOffset = -slideWidth;
        }
      }
      AppState.repaintNeeded = true;
      KuGouPlayer.game.repaint();
      KuGouPlayer.game.serviceRepaints();
    }

    // The snapshot is only needed while sliding, so it is cleared and dropped once the slide is
    // over.
    if (snapshot != null) {
      snapshot.clear();
      snapshot = null;
    }

    // The press window closes after more than 4 ticks without a counted press, which resets the
    // count.
    if (countingPresses) {
      pressTicks++;
      if (pressTicks > 4) {
        countingPresses = false;
        pressCount = 0;
        pressTicks = 0;
      }
    }

    // Six counted presses within the window enqueue the hint and restart the window.
    if (pressCount >= 6) {
      TextScroller.enqueue(AppState.messages[12]);
      countingPresses = true;
      pressCount = 0;
      pressTicks = 0;
    }
  }

  /**
   * Plays the selected track (row - 1) from the list identified by listKey and listIdx. If that
   * list is the queue, the current song toggles pause and another track plays from the queue.
   * Otherwise a playing current song toggles, and any other case replaces the queue with this list
   * before playing.
   */
  private void toggleTrack(String listKey, int listIdx) {
    MusicFile currentSong = library.getCurrentSong();
    if (isCurrentList(listKey, listIdx)) {
      if (currentSong != null && currentSong.equals(itemOf(mainList.getIndex() - 1))) {
        library.togglePlay();
      } else {
        library.playAt(mainList.getIndex() - 1);
      }
    } else if (currentSong != null && currentSong.equals(itemOf(mainList.getIndex() - 1))
        && library.isPlaying()) {
      library.togglePlay();
    } else {
      library.setQueue(listKey, listIdx);
      library.playAt(mainList.getIndex() - 1);
    }
  }

  /**
   * Called on key press: records the key both as a one-shot and as held, and restarts repeat
   * timing.
   */
  protected final void queueKey(int key) {
    pendingKey = key;
    lastKey = key;
    repeatTicks = 0;
    repeatKey = 0;
  }

  /**
   * Called on key release. A release before keyRepeatDelay ticks counts as a short press; any
   * repeat key is saved in lastRepeatKey so processKeys can rearm the hint.
   */
  protected final void releaseKey() {
    if (repeatTicks < AppState.keyRepeatDelay) {
      pendingCommand = lastKey;
    }
    lastRepeatKey = repeatKey;
    repeatKey = 0;
    repeatTicks = 0;
    lastKey = 0;
  }

  /**
   * Same-mode calls do nothing. buildList runs before mode is updated because it compares the old
   * mode with the new one to choose the slide direction; the popup is then loaded for the new
   * mode.
   */
  public final void setMode(int newMode) {
    if (newMode == mode) return;
    buildList(newMode, true);
    AppState.mainMenu.setListener(this);
    showModeMenu(newMode);
    mode = newMode;
    AppState.repaintNeeded = true;
  }

  /**
   * Rebuilds the current mode. In modes 4 to 6 the open flag decides whether the slide goes in
   * (group opened) or out (group closed).
   */
  public final void refresh() {
    if (mode == 0) return; // the lists are made when the library is first shown
    buildList(mode, true);
  }

  /**
   * Builds mainList for listType, first starting a slide when updateSlide is set. It then sets
   * currentKey and the list id used to match the playback queue.
   */
  private void buildList(int listType, boolean updateSlide) {
    // Slide rule: into a list from the root slides right (false), back to the root or between
    // lists slides left (true), and a rebuild inside modes 4 to 6 slides right when a group was
    // just opened.
    if (updateSlide) {
      switch (listType) {
        case 1:
          if (mode != 0 && mode != 1) startSlide(true);
          break;
        case 2:
          if (mode != 2) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          }
          break;
        case 3:
          if (mode != 3) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          }
          break;
        case 4:
          if (mode != 4) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          } else if (artistOpen) {
            startSlide(false);
          } else {
            startSlide(true);
          }
          break;
        case 5:
          if (mode != 5) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          } else if (playlistOpen) {
            startSlide(false);
          } else {
            startSlide(true);
          }
          break;
        case 6:
          if (mode != 6) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          } else if (albumOpen) {
            startSlide(false);
          } else {
            startSlide(true);
          }
          break;
        case 7:
          if (mode != 7) {
            if (mode == 1) startSlide(false);
            else startSlide(true);
          }
          break;
      }
    }

    // Play-state display is turned off here; fillTrackList turns it back on for track lists.
    mainList.setShowsPlayState(false);

    int playlistId = 0;
    // The best-list file is reread on every build so its count and contents reflect the latest
    // saves.
    library.readPlaylistFile(MediaUtils.buildPath(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName, !AppState.nativePaths));
    Hashtable allPlaylists = library.playlists;
    Vector bestPlaylist = allPlaylists != null
        ? (Vector) allPlaylists.get(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName)
        : null;

    switch (listType) {
      case 1:
        // Returning to the root clears all three open flags, so re-entering a group mode starts at
        // group level.
        artistOpen = false;
        playlistOpen = false;
        albumOpen = false;
        mainList.clear();
        // Each root row gets a count line built from labels[4], a number and a suffix label; rows
        // past index 6 get an empty subtitle.
        for (int i = 0; i < menuLabels.length; i++) {
          StringBuffer label = new StringBuffer();
          switch (i) {
            case 0:
              label.append(AppState.labels[4]).append(AppState.songCount).append(AppState.labels[5]);
              break;
            case 1:
              label.append(AppState.labels[4])
                  .append(bestPlaylist == null ? 0 : bestPlaylist.size())
                  .append(AppState.labels[5]);
              break;
            case 2:
              label.append(AppState.labels[4]).append(AppState.playlistCount).append(AppState.labels[5]);
              break;
            case 3: {
              int artistCount = library.getArtistIndex() == null ? 0 : library.getArtistIndex().size();
              label.append(AppState.labels[4]).append(artistCount).append(AppState.labels[6]);
              break;
            }
            case 4:
              label.append(AppState.labels[4]).append(library.getAlbumIndex().size()).append(AppState.labels[7]);
              break;
            case 5:
              label.append(AppState.labels[8]);
              break;
            case 6:
              label.append(AppState.labels[9]);
              break;
          }
          mainList.addEntry(new MenuEntry(menuLabels[i], label.toString(), null, null, null, null, null, null));
        }
        break;

      case 2: {
        playlistId = 0;
        currentKey = "allmusic*";
        // Flat track modes fill rows from a Vector and then insert the back entry at row 0.
        Vector allSongs = library.getAllSongs();
        fillTrackList(allSongs, mainList);
        addBackEntry();
        break;
      }

      case 3:
        playlistId = 1;
        // The best list uses the fixed best-list path as its key, matching the key itemOf and
        // toggleTrack use for mode 3.
        currentKey = AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName;
        fillTrackList(bestPlaylist, mainList);
        addBackEntry();
        break;

      case 4: {
        playlistId = 2;
        Hashtable artistIndex = library.getArtistIndex();
        Vector keys;
        if (artistOpen) {
          // Open artist: its songs come from the artist index under currentKey.
          Vector artistSongs = (Vector) artistIndex.get(currentKey);
          fillTrackList(artistSongs, mainList);
          keys = artistSongs;
        } else {
          mainList.clear();
          // Group level lists one row per artist with a song count; the entry equal to
          // AppState.defaultArtistName is held back and added after all others.
          keys = MediaUtils.keysOf(artistIndex);
          boolean hasFavArtist = false;
          int favCount = 0;
          int keyCount = keys.size();
          for (int j = 0; j < keyCount; j++) {
            String artistName = (String) keys.elementAt(j);
            int songCount = ((Vector) artistIndex.get(artistName)).size();
            if (artistName.equals(AppState.defaultArtistName)) {
              hasFavArtist = true;
              favCount = songCount;
            } else {
              mainList.addEntry(new MenuEntry(artistName,
                  AppState.labels[4] + ":" + songCount + AppState.labels[5],
                  null, null, null, null, null, null));
            }
          }
          if (hasFavArtist) {
            mainList.addEntry(new MenuEntry(AppState.defaultArtistName,
                AppState.labels[4] + ":" + favCount + AppState.labels[5],
                null, null, null, null, null, null));
          }
        }
        addBackEntry();
        if (!artistOpen) keys.removeAllElements();
        break;
      }

      case 5: {
        playlistId = 3;
        Hashtable playlists = library.playlists;
        // Open playlist: rows come from the Vector stored under its full path.
        if (playlistOpen) {
          Vector playlistSongs = (Vector) playlists.get(currentKey);
          fillTrackList(playlistSongs, mainList);
        } else {
          mainList.clear();
          Vector playlistNames = library.getPlaylistNames();
          int nameCount = playlistNames != null ? playlistNames.size() : 0;
          // Names are walked in reverse, matching showModeMenu and command 33, and each row keeps
          // the full path as its key.
          for (int i = nameCount - 1; i >= 0; i--) {
            String fullPath = (String) playlistNames.elementAt(i);
            int songCount = ((Vector) playlists.get(fullPath)).size();
            mainList.addEntry(new MenuEntry(MediaUtils.getBaseName(fullPath),
                AppState.labels[4] + ":" + songCount + AppState.labels[5],
                fullPath, null, null, null, null, null));
          }
          // The create row is added after the playlists, and addBackEntry then puts the back row
          // first: back, playlists, create.
          mainList.addEntry(new MenuEntry(AppState.labels[0], null, null, null, null, null, null, null));
        }
        addBackEntry();
        break;
      }

      case 6: {
        playlistId = 4;
        Hashtable albumIndex = library.getAlbumIndex();
        Vector albumKeys;
        if (albumOpen) {
          Vector albumSongs = (Vector) albumIndex.get(currentKey);
          fillTrackList(albumSongs, mainList);
          albumKeys = albumSongs;
        } else {
          mainList.clear();
          albumKeys = MediaUtils.keysOf(albumIndex);
          int albumCount = albumKeys.size();
          for (int i = 0; i < albumCount; i++) {
            String albumName = (String) albumKeys.elementAt(i);
            int songCount = ((Vector) albumIndex.get(albumName)).size();
            mainList.addEntry(new MenuEntry(albumName,
                AppState.labels[4] + ":" + songCount + AppState.labels[5],
                null, null, null, null, null, null));
          }
        }
        addBackEntry();
        if (!albumOpen) albumKeys.removeAllElements();
        break;
      }

      case 7: {
        playlistId = 5;
        currentKey = "rings*";
        Vector ringtones = library.getShortSongs();
        fillTrackList(ringtones, mainList);
        addBackEntry();
        break;
      }

      case 9:
        // Mode 9 builds nothing here; selectedList is filled by commands 96 and 110.
        playlistId = 7;
        break;
    }

    // If the built list is the playback queue, the playing track is selected. Max(1, ...) keeps
    // the cursor off the back row when the queue index is -1.
    if (listType != 1 && isCurrentList(currentKey, playlistId)) {
      mainList.selectIndex(Math.max(1, library.getCurrentIndex() + 1));
    }

    // Rebuilding drops many entries and strings at once, so a collection is requested right away.
    System.gc();
  }

  /**
   * Clears menu and adds one row per song: the song name as title, a subtitle of the formatted
   * duration, a space and the upper-cased extension (for example "mp3" becomes "MP3"), and the
   * song path as key. A null Vector leaves the list empty.
   */
  static void fillTrackList(Vector songs, MenuList menu) {
    menu.clear();
    if (songs != null) {
      int total = songs.size();
      for (int i = 0; i < total; i++) {
        MusicFile song = (MusicFile) songs.elementAt(i);
        String title = song.getName();
        String id = song.getPath();
        String ext = song.getExtension().toUpperCase();
        StringBuffer info = new StringBuffer();
        info.append(MediaUtils.formatTime(song.getDuration(), 1));
        info.append(' ').append(ext);
        menu.addEntry(new MenuEntry(title, info.toString(), id, null, null, null, null, null));
      }
    }
    // Play-state display is turned on even when songs is null.
    menu.setShowsPlayState(true);
  }

  /**
   * Same row text as fillTrackList but uses the three-argument entry for the selection list and
   * leaves play state untouched; there is no back row, so row i is song i.
   */
  private static void fillSelectedList(Vector songs, MenuList menu) {
    menu.clear();
    if (songs != null) {
      int total = songs.size();
      for (int i = 0; i < total; i++) {
        MusicFile song = (MusicFile) songs.elementAt(i);
        String title = song.getName();
        String id = song.getPath();
        String ext = song.getExtension().toUpperCase();
        StringBuffer info = new StringBuffer();
        info.append(MediaUtils.formatTime(song.getDuration(), 1));
        info.append(' ').append(ext);
        menu.addEntry(new MenuEntry(title, info.toString(), id));
      }
    }
  }

  /**
   * Popup callback. "backto root", "backto" and "toggle mark" are handled and return; any action
   * other than "into" is ignored; otherwise the entry id chooses the command.
   */
  public final void onEntry(String action, PopupMenuEntry entry) {
    resetState();

    if (action.equals("backto root")) return;

    if (action.equals("backto")) {
      justAdded = false;
      return;
    }

    if (action.equals("toggle mark")) {
      ScrollList.toggleCheck(entry);
      return;
    }

    if (!action.equals("into")) return;

    // After an "added" pick, this entry names the target: the entry with the fixed create name
    // opens a playlist-name Form, and any other adds every checked selection row to the chosen
    // list.
    if (justAdded) {
      AppState.mainMenu.setVisible(false);
      justAdded = false;
      if (entry.getName().equals("Создать плейлист")) {
        Form form = new Form("Плейлист");
        TextField nameField = new TextField(AppState.labels[51], AppState.labels[52], 30, TextField.ANY);
        nameField.addCommand(new Command(AppState.labels[17], Command.OK, 0));
        nameField.addCommand(new Command(AppState.labels[53], Command.BACK, 0));
        nameField.setItemCommandListener(new PlaylistNameListener(this, nameField));
        form.append(nameField);
        KuGouPlayer.game.resetInputState();
        KuGouPlayer.display.setCurrent(form);
      } else {
        String savePath;
        // Entry position 0 is the best list; other entries map to a playlist file named after the
        // entry, plus ".m3u".
        if (entry.indexInParent() == 0) {
          savePath = AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName;
        } else {
          savePath = AppState.rootPath + "DDong/ddongplaylist/" + entry.getName() + ".m3u";
        }
        int total = selectedList.getCount();
        // Checked rows are added from last to first; AddSongTask then runs once for the whole
        // batch.
        for (int i = total - 1; i >= 0; i--) {
          if (selectedList.getEntry(i).isChecked()) {
            library.addToPlaylist(itemOf(i), savePath);
          }
        }
        new Thread(new AddSongTask(this, savePath)).start();
      }
    }

    // Choosing the "added" entry arms justAdded, so the next "into" pick is read as the target
    // list.
    if (entry.getName().equals("Добавлено")) {
      justAdded = true;
    }

    // The justAdded branch above does not return, so the same entry's id is still dispatched here.
    switch (entry.getId()) {
      // Loads the theme for the selected track. The playing track uses the player's duration with
      // flag 1, and any other track uses its stored duration with flag 2.
      case 7: {
        AppState.mainMenu.setVisible(false);
        MusicFile track = itemOf(mainList.getIndex() - 1);
        if (track == null) return;
        ChoiceOption.fillFromTags(track);
        if (library.getCurrentSong() == track) {
          AppState.theme.load(track, library.getDuration(), AppState.lyricFormat, 1);
        } else {
          AppState.theme.load(track, track.getDuration(), AppState.lyricFormat, 2);
        }
        break;
      }

      case 11:
        // Rescans the whole library: releases the player and cleared visuals, goes to the root,
        // then RescanLibraryTask runs on its own thread.
        AppState.mainMenu.setVisible(false);
        library.releasePlayer();
        AppState.theme.clear();
        AppState.singerLoader.clear(false);
        AppState.theme.setActive(false);
        AppState.singerLoader.release();
        AppState.subMode = 1;
        setMode(1);
        new Thread(new RescanLibraryTask(this)).start();
        break;

      case 15:
        resetState();
        AppState.mainMenu.setVisible(false);
        // Opens an editable input seeded with the selected row's key.
        KuGouPlayer.game.showEditableInput(AppState.labels[11], mainList.getEntry().getKey());
        break;

      case 16:
        AppState.mainMenu.setVisible(false);
        String playlistPath = mainList.getEntry().getKey();
        // pendingTask 4 is set before DeletePlaylistTask starts on its own thread.
        AppState.pendingTask = 4;
        new Thread(new DeletePlaylistTask(this, playlistPath)).start();
        break;

      case 22: {
        // Row 0 is the back entry, so there is no track to edit.
        AppState.mainMenu.setVisible(false);
        if (mainList.getIndex() - 1 < 0) return;
        MusicFile original = itemOf(mainList.getIndex() - 1);
        MusicFile copy = new MusicFile(original.getPath());
        copy.setDuration(original.getDuration());
        wasPlaying = false;
        // The track is paused only if it is the current song and renderMode is not 1; wasPlaying
        // remembers whether it was playing.
        if (library.getCurrentSong() != null && copy.equals(library.getCurrentSong()) && AppState.renderMode != 1) {
          wasPlaying = library.isPlaying();
          library.pause();
        }
        // Tags are read into a separate copy, so the form edits the copy while the library entry
        // stays as it was.
        ChoiceOption.readTags(copy, true, false, true, false);
        // The original receives the freshly read title and artist as search names.
        original.searchNamesSet = true;
        original.searchTitle = copy.getTitle();
        original.searchArtist = copy.getArtist();
        editor = new SongInfoForm("- Редактор -", new SaveAlertListener(this, copy, original));
        editor.fillForm(copy);
        editor.show(KuGouPlayer.display);
        break;
      }

      case 28:
        AppState.mainMenu.setVisible(false);
        // Opens the folder browser for a scan; confirming it in processKeys runs ScanFolderTask.
        AppState.folderBrowserOpen = true;
        AppState.repaintNeeded = true;
        folderPicker = new PathBrowser(AppState.labels[3]);
        TextScroller.enqueue(AppState.messages[13]);
        AppState.browserHeight = ThemeResources.dialogBg.getHeight() - 20;
        AppState.overlayType = 1;
        break;

      case 33: {
        AppState.mainMenu.setVisible(false);
        // Builds the playlist chooser: the best list first, then playlists in reverse order, then
        // the create entry last. processKeys depends on this order.
        playlistPicker = new ScrollList(AppState.labels[13], 3);
        playlistPicker.addItem("Избранное", null, null);
        Vector playlistNames = library.getPlaylistNames();
        int count = playlistNames != null ? playlistNames.size() : 0;
        for (int i = count - 1; i >= 0; i--) {
          String name = (String) playlistNames.elementAt(i);
          playlistPicker.addItem(MediaUtils.getBaseName(name), name, null);
        }
        playlistPicker.addItem(AppState.labels[14], null, null);
        playlistPicker.setScrollbarVisible(true);
        AppState.playlistChooserOpen = true;
        AppState.repaintNeeded = true;
        break;
      }

      case 34:
        // Same 50-playlist limit as the create row in processKeys.
        if (library.playlists.size() >= 50) {
          AppState.windowStack.push(new ScrollText("Подсказка", "Плейлист заполнен!", "Ок", null, 26));
        } else {
          resetState();
          AppState.mainMenu.setVisible(false);
          KuGouPlayer.game.showInputForm(AppState.labels[1], (MusicFile) null);
        }
        break;

      case 38:
        AppState.mainMenu.setVisible(false);
        // Sorting and saving: the library is sorted in memory, SaveLibraryTask runs on its own
        // thread with pendingTask 3, and the list is rebuilt right away.
        library.sortByTitle();
        AppState.pendingTask = 3;
        new Thread(new SaveLibraryTask(this)).start();
        refresh();
        break;

      case 39:
        AppState.mainMenu.setVisible(false);
        library.sortByArtist();
        AppState.pendingTask = 3;
        new Thread(new SaveLibraryTask(this)).start();
        refresh();
        break;

      case 40: {
        // Needs a writable root; otherwise a stored window from the table is pushed and nothing
        // else happens.
        if (!AppState.rootWritable) {
          AppState.windowStack.pushFromTable(6);
          return;
        }
        MusicFile track = itemOf(mainList.getIndex() - 1);
        resetState();
        KuGouPlayer.game.showTextForm(AppState.labels[10], track);
        break;
      }

      case 45:
        AppState.mainMenu.setVisible(false);
        AppState.folderBrowserOpen = true;
        AppState.repaintNeeded = true;
        folderPicker = new PathBrowser(AppState.labels[20]);
        TextScroller.enqueue(AppState.messages[13]);
        AppState.browserHeight = ThemeResources.dialogBg.getHeight() - 20;
        AppState.overlayType = 1;
        break;

      case 47: {
        // Removes the selected song from the open playlist and its row from the list, then reports
        // the removal with the song and playlist names.
        AppState.mainMenu.setVisible(false);
        String removeName = mainList.getEntry().getName();
        if (mainList.getIndex() - 1 < 0) return;
        MusicFile removeTrack = (MusicFile) library.getPlaylist(currentKey).elementAt(mainList.getIndex() - 1);
        library.removeFromPlaylist(removeTrack, currentKey);
        mainList.removeEntry(mainList.getIndex());
        String playlistName = MediaUtils.getBaseName(currentKey);
        // A playlist whose base name ends with that fixed suffix is reported under the fixed
        // best-list label instead.
        if (playlistName.endsWith("mtzhoo123j")) {
          playlistName = "Избранное";
        }
        AppState.windowStack.push(new ScrollText(
            AppState.labels[15],
            removeName + "\n" + AppState.labels[16] + playlistName,
            AppState.labels[17], null, ThemeResources.messageBoxValues[0]));
        break;
      }

      case 48:
        removeItem();
        break;

      case 55:
        AppState.mainMenu.setVisible(false);
        wasPlaying = false;
        // Here the same list item is passed as both the copy and the original, so the form works
        // on the library entry itself.
        editor = new SongInfoForm(entry.getName(), new SaveAlertListener(this, itemOf(mainList.getIndex() - 1), itemOf(mainList.getIndex() - 1)));
        editor.fillForm(itemOf(mainList.getIndex() - 1));
        editor.show(KuGouPlayer.display);
        break;

      case 93: {
        AppState.mainMenu.setVisible(false);
        MusicFile target = itemOf(mainList.getIndex() - 1);
        String name = target.getName();
        String ext = target.getExtension();
        String cacheDir = AppState.auditionDir;
        // The target path is the audition folder under the root, plus a unique file name for the
        // track name and extension, plus "." and the extension.
        String path = AppState.rootPath + cacheDir + FileUtils.uniqueName(AppState.rootPath + cacheDir, name, ext) + "." + ext;
        // The download is handed to the download manager; the list is rebuilt right after.
        DownloadItem downloadJob = new DownloadItem(target.getPath(), path, true);
        downloadJob.setMeta(target.getTitle(), target.getMatchedSinger(), "0", target.getFileSize());
        MediaUtils.handleResult(AppState.downloadManager, downloadJob);
        refresh();
        break;
      }

      case 96: {
        AppState.mainMenu.setVisible(false);
        // Enters selection mode over the current list. Mode is set directly, not through setMode,
        // so no slide or rebuild happens and the popup is not reloaded; previousMode keeps the
        // source list for itemOf.
        Vector currentList = getListForMode(mode);
        fillSelectedList(currentList, selectedList);
        AppState.savedKey = currentKey;
        previousMode = mode;
        mode = 9;
        currentKey = AppState.savedKey;
        break;
      }

      case 97:
        AppState.mainMenu.setVisible(false);
        // Commands 97, 98 and 99 check the current row, check all rows, or clear all rows of the
        // selection list.
        selectedList.getEntry().setChecked(true);
        break;

      case 98:
        AppState.mainMenu.setVisible(false);
        selectedList.setAllChecked(true);
        break;

      case 99:
        AppState.mainMenu.setVisible(false);
        selectedList.setAllChecked(false);
        break;

      case 101: {
        AppState.mainMenu.setVisible(false);
        int total = selectedList.getCount();
        // Deletes every checked song, walking from the end so removing row i does not shift rows
        // not yet visited; itemOf(i) reads previousMode's list because mode is 9.
        for (int i = total - 1; i >= 0; i--) {
          if (selectedList.getEntry(i).isChecked()) {
            MusicFile song = itemOf(i);
            AppState.mainMenu.setVisible(false);
            // Visuals tied to the current song are cleared before it is removed.
            if (library.getCurrentSong() == song) {
              AppState.theme.clear();
              AppState.singerLoader.clear(false);
              AppState.theme.setActive(false);
              AppState.singerLoader.release();
            }
            if (currentKey == "rings*") {
              library.removeShortSong(song);
              selectedList.removeEntry(i);
            } else {
              library.removeSong(song);
              selectedList.removeEntry(i);
              if (mode == 4) {
                library.getArtistIndex();
              } else if (mode == 6) {
                library.getAlbumIndex();
              }
            }
            // When the list empties, the open group is closed and the view rebuilt; otherwise the
            // cursor goes to row 0.
            if (selectedList.getCount() <= 0) {
              if (mode == 4) artistOpen = false;
              else if (mode == 6) albumOpen = false;
              refresh();
            } else {
              selectedList.selectIndex(0);
            }
            AppState.needsRedraw = true;
          }
        }
        // Returns to the mode selection started from.
        setMode(previousMode);
        break;
      }

      case 108: {
        AppState.mainMenu.setVisible(false);
        int total = selectedList.getCount();
        // Removes checked rows from the open playlist, from the end backwards, so playlist index i
        // and row i stay aligned.
        for (int i = total - 1; i >= 0; i--) {
          if (selectedList.getEntry(i).isChecked()) {
            library.removeFromPlaylist((MusicFile) library.getPlaylist(currentKey).elementAt(i), currentKey);
            selectedList.removeEntry(i);
          }
        }
        setMode(previousMode);
        break;
      }

      case 110: {
        AppState.mainMenu.setVisible(false);
        selectMode = true;
        previousMode = 3;
        // Starts selecting from all songs toward the best list. previousMode 3 makes Back return
        // to the best list, and selectMode picks markToFavoritesMenu.
        Vector allSongs = getListForMode(2);
        fillSelectedList(allSongs, selectedList);
        setMode(9);
        break;
      }

      case 111:
        AppState.mainMenu.setVisible(false);
        AppState.folderBrowserOpen = true;
        AppState.repaintNeeded = true;
        // Opens the folder browser in import mode, so confirming it in processKeys loads the
        // chosen path with LoadBestListTask instead of scanning.
        AppState.importPending = true;
        folderPicker = new PathBrowser(AppState.labels[3]);
        TextScroller.enqueue(AppState.messages[13]);
        AppState.browserHeight = ThemeResources.dialogBg.getHeight() - 20;
        AppState.overlayType = 1;
        break;

      case 120: {
        AppState.mainMenu.setVisible(false);
        int total = selectedList.getCount();
        // Adds checked rows to the best list by index into all songs, which works because command
        // 110 filled selectedList from that Vector.
        String dest = AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName;
        for (int i = total - 1; i >= 0; i--) {
          if (selectedList.getEntry(i).isChecked()) {
            // Rows are added from last to first, and AddSongQuietTask then runs once on its own
            // thread.
            library.addToPlaylist((MusicFile) library.getAllSongs().elementAt(i), dest);
          }
        }
        new Thread(new AddSongQuietTask(this, dest)).start();
        break;
      }

      // Any id not handled above goes to ScrollList's shared handler together with the library.
      default:
        // remaining commands go to the shared menu handler
        ScrollList.handleMenuCommand(entry, library);
        break;
    }
  }

  /**
   * Maps a track index (row minus one) to its MusicFile in the Vector for the current mode;
   * negative indexes and modes without a track Vector give null.
   */
  MusicFile itemOf(int index) {
    if (index < 0) return null;
    switch (mode) {
      case 2: return (MusicFile) library.getAllSongs().elementAt(index);
      case 3: return (MusicFile) library.getPlaylist(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName).elementAt(index);
      case 4: return (MusicFile) library.getArtistSongs(currentKey).elementAt(index);
      case 5: return (MusicFile) library.getPlaylist(currentKey).elementAt(index);
      case 6: return (MusicFile) library.getAlbumSongs(currentKey).elementAt(index);
      case 7: return (MusicFile) library.getShortSongs().elementAt(index);
      // Mode 9 rows have no back entry, so index i reads item i of previousMode's Vector directly.
      case 9: return (MusicFile) getListForMode(previousMode).elementAt(index);
    }
    return null;
  }

  /**
   * Returns the song Vector that backs a list mode, using currentKey for artist, playlist and
   * album; modes 1 and 9 give null.
   */
  private Vector getListForMode(int listType) {
    switch (listType) {
      case 2: return library.getAllSongs();
      case 3: return library.getPlaylist(AppState.rootPath + "DDong/mybestlist/" + AppState.bestListName);
      case 4: return library.getArtistSongs(currentKey);
      case 5: return library.getPlaylist(currentKey);
      case 6: return library.getAlbumSongs(currentKey);
      case 7: return library.getShortSongs();
    }
    return null;
  }

  /**
   * False when the list is empty or the back row (titled AppState.labels[18]) is selected, which
   * callers treat as a request to go back.
   */
  private boolean hasSelection() {
    if (mainList.getCount() > 0 && !mainList.getEntry().getName().equals(AppState.labels[18])) {
      return true;
    }
    return false;
  }

  /**
   * Puts the back entry at row 0, shifting every track down one row, hence the minus one in itemOf
   * calls.
   */
  void addBackEntry() {
    EntryIcon handle = new EntryIcon(ThemeResources.iconBackList);
    mainList.addEntry(new MenuEntry(AppState.labels[18], null, null, null, null, null, handle, null),
        0);
    // Selects row 1: the first track, or in an empty list nothing past the back row.
    mainList.selectIndex(1);
  }

  /**
   * Saves a row index for popPosition; beyond three levels the value is dropped.
   */
  private void pushPosition(int position) {
    if (stackDepth < 3) {
      positionStack[stackDepth++] = position;
    }
  }

  /**
   * Restores the last saved row and zeroes its slot; with nothing saved the selection is left
   * unchanged.
   */
  private void popPosition() {
    if (stackDepth > 0) {
      stackDepth--;
      mainList.selectIndex(positionStack[stackDepth]);
      positionStack[stackDepth] = 0;
    } else {
      stackDepth = 0;
    }
  }

  /**
   * True only when both the queue name and the queue type match; queueName must be non-null
   * because equals is called on it.
   */
  private static boolean isCurrentList(String key, int listId) {
    if (AppState.queueName.equals(key) && AppState.queueType == listId) {
      return true;
    }
    return false;
  }

  /**
   * Starts a slide that processKeys runs to the end. In renderMode 2 no snapshot is taken, so only
   * the new list is drawn moving.
   */
  private void startSlide(boolean toLeft) {
    AppState.needsRedraw = true;
    if (AppState.renderMode != 2) {
      snapshot = new MenuList(mainList);
    }
    slideOffset = 0;
    sliding = true;
    slideLeft = toLeft;
  }

  public final int getMode() {
    return mode;
  }

  public final MenuList getContentBox() {
    return mainList;
  }

  /**
   * Deletes the selected track from the library, or from the short-song set in the ringtone list.
   * It then closes any open artist or album, rebuilds, and shows a notice with the track name.
   */
  private void removeItem() {
    MusicFile current = itemOf(mainList.getIndex() - 1);
    AppState.mainMenu.setVisible(false);
    // If the deleted track is the current song, its theme and singer image are released first.
    if (library.getCurrentSong() == current) {
      AppState.theme.clear();
      AppState.singerLoader.clear(false);
      AppState.theme.setActive(false);
      AppState.singerLoader.release();
    }
    if (currentKey == "rings*") {
      library.removeShortSong(current);
      mainList.removeEntry(mainList.getIndex());
    } else {
      library.removeSong(current);
      mainList.removeEntry(mainList.getIndex());
      if (mode == 4) {
        library.getArtistIndex();
      } else if (mode == 6) {
        library.getAlbumIndex();
      }
    }
    // The group is closed even if it still has songs, so refresh returns to the group level.
    if (mode == 4) {
      artistOpen = false;
    } else if (mode == 6) {
      albumOpen = false;
    }
    refresh();
    AppState.needsRedraw = true;
    AppState.windowStack.push(new ScrollText(
        AppState.labels[15],
        current.getName() + "\n" + AppState.labels[19],
        AppState.labels[17], null, ThemeResources.messageBoxValues[0]));
  }

  /**
   * Clears key, repeat and press-count state; hintShown and lastRepeatKey are left alone.
   */
  private void resetState() {
    repeatTicks = 0;
    repeatKey = 0;
    pendingCommand = 0;
    pendingKey = 0;
    lastKey = 0;
    countingPresses = false;
    pressCount = 0;
    pressTicks = 0;
  }
}
