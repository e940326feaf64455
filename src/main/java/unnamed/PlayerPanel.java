/*
 * Draws the playback screen and maps key codes to menu and player actions. paint draws an optional
 * shade image, then lyrics or a fallback title, then the scroller's current name with an
 * underline. Key input passes through three calls: queueCommand records a press, update runs once
 * per frame to act on it once and repeats menu up/down moves once the press outlasts
 * keyRepeatDelay frames, and endKey records the release. onEntry handles popup menu choices.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class PlayerPanel implements ItemCallback {
   /**
    * Supplies the scrolling item name drawn in paint, and is advanced once per paint call.
    */
   private ItemCursor scroller = new ItemCursor();
   private PlaylistManager controller;
   /**
    * Key still held and not yet promoted to a repeat; cleared on promotion, release or reset.
    */
   private int pendingCommand;
   /**
    * One-shot key acted on by the next update, then zeroed.
    */
   private int command;
   private int tappedKey;
   private int heldKey;
   private int lastHeldKey;
   private int holdCounter;

   public PlayerPanel(PlaylistManager controller) {
      this.controller = controller;
   }

   public final void onHide() {
      AppState.mainMenu.setVisible(false);
      this.resetState();
   }

   public final void paint(Graphics g, boolean withBackground) {
      g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
      if(withBackground && AppState.shadeImage != null) {
         Drawing.drawRegion(g, AppState.shadeImage, ThemeResources.maskValues[2], ThemeResources.maskValues[3], AppState.shadeWidth, AppState.shadeHeight, 16, 20, ThemeResources.maskValues[2], ThemeResources.maskValues[3], ThemeResources.maskValues[4], ThemeResources.maskValues[5]);
      }

      if(AppState.theme.hasLyrics()) {
         SettingsScreen.applyLyricFont();
         // The lyric box top moves down by one scroller line and its height shrinks by the same
         // amount, so its bottom edge stays where it was.
         AppState.theme.draw(ThemeResources.lyricsFullValues[2], ThemeResources.lyricsFullValues[3] + this.scroller.getLineHeight(), ThemeResources.lyricsDefValues[2], ThemeResources.lyricsFullValues[4] - this.scroller.getLineHeight(), ThemeResources.lyricsFullValues[5], g, ThemeResources.lyricsFullValues[1], ThemeResources.lyricsFullValues[0]);
      } else {
         g.setColor(16777215);
         g.setFont(ThemeResources.fontTable[26]);
         g.drawString("SoundBox", AppState.screenWidth >> 1, AppState.screenHeight >> 1, 33);
      }

      this.scroller.advance();
      String name;
      if((name = this.scroller.currentName()) != null) {
         g.setFont(ThemeResources.fontTable[26]);
         int left = ThemeResources.listItemValues[5];
         int right = ThemeResources.listItemValues[7] + ThemeResources.listItemValues[5];
         int textWidth = g.getFont().stringWidth(name);
         int width = right - left;
         g.setColor(245, 175, 20);
         g.drawLine(ThemeResources.listItemValues[5], ThemeResources.listItemValues[6] + g.getFont().getHeight(), ThemeResources.listItemValues[5] + ThemeResources.listItemValues[7], ThemeResources.listItemValues[6] + g.getFont().getHeight());
         g.clipRect(left, ThemeResources.listItemValues[6], ThemeResources.listItemValues[7], g.getFont().getHeight());
         // A name narrower than the box is centred on the screen (anchor 17, HCENTER|TOP); a wider
         // one starts at the box's left edge and the clip cuts its tail. With left 10 and width
         // 100, an 80-pixel name is centred and a 150-pixel one shows only up to x 110.
         if(textWidth < width) {
            g.drawString(name, AppState.screenWidth / 2, ThemeResources.listItemValues[6], 17);
         } else {
            g.drawString(name, left, ThemeResources.listItemValues[6], 20);
         }

         g.clipRect(0, 0, 1000, 1000);
      }

   }

   public final void update() {
      if(this.lastHeldKey != 0) {
         this.lastHeldKey = 0;
      }

      if(this.command != 0) {
         int key = this.command;
         // While the main menu is open, keys only drive the menu; -5 and -6 first try to open a
         // submenu and activate the entry only if none opened and it is checkable.
         if(AppState.mainMenu.isOpen()) {
            if(key == -1) {
               AppState.mainMenu.moveUp();
            } else if(key == -2) {
               AppState.mainMenu.moveDown();
            } else if(key != -5 && key != -6) {
               if(key == -4) {
                  if(AppState.mainMenu.getCurrent().getCount() > 0) {
                     AppState.mainMenu.openSubmenu();
                  }
               } else if(key == -3) {
                  AppState.mainMenu.back();
               }
            } else {
               PopupMenuEntry selected = AppState.mainMenu.getCurrent();
               if(!AppState.mainMenu.openSubmenu() && selected.isCheckable()) {
                  AppState.mainMenu.activate();
               }
            }
         } else if(key == -5 && this.scroller.currentName() != null) {
            AppState.dialog = null;
            OptionListDialog options;
            (options = new OptionListDialog()).setListener(new DialogActionHandler(this));
            options.addItem("Открыть ссылку");
            options.addItem("Воспр/Пауза");
            AppState.dialog = options;
         } else if(key == -6) {
            // When playState is 2 the audio is paused before the menu shows, and pausedByMenu
            // records that the menu caused it.
            if(AppState.playState == 2) {
               KuGouPlayer.game.audio.pause();
               AppState.pausedByMenu = true;
            }

            AppState.mainMenu.setVisible(true);
         } else if(key == -5) {
            this.controller.togglePlay();
         }

         this.command = 0;
      }

      // holdCounter is compared before incrementing, so with keyRepeatDelay 5 the press is
      // promoted on the seventh update after queueCommand and repeats from the eighth, one menu
      // step per update.
      if(this.pendingCommand != 0) {
         if(this.holdCounter++ > AppState.keyRepeatDelay) {
            this.heldKey = this.pendingCommand;
            this.pendingCommand = 0;
         }
      } else if(this.tappedKey != 0) {
         this.tappedKey = 0;
      } else if(this.heldKey != 0) {
         if(AppState.mainMenu.isOpen()) {
            if(heldKey == -1) {
               AppState.mainMenu.moveUp();
               return;
            }

            if(heldKey == -2) {
               AppState.mainMenu.moveDown();
            }
         }
      }

   }

   /**
    * Starts a new press: the key fires once on the next update, and any running repeat stops
    * because heldKey and the counter are cleared.
    */
   protected final void queueCommand(int key) {
      this.command = key;
      this.pendingCommand = key;
      this.holdCounter = 0;
      this.heldKey = 0;
   }

   /**
    * Ends a press; a release before keyRepeatDelay frames is stored as a tap, which the next
    * update just clears.
    */
   protected final void endKey() {
      if(this.holdCounter < AppState.keyRepeatDelay) {
         this.tappedKey = this.pendingCommand;
      }

      this.lastHeldKey = this.heldKey;
      this.heldKey = 0;
      this.holdCounter = 0;
      this.pendingCommand = 0;
   }

   /**
    * Clears all key tracking first so no repeat survives a menu action. toggle mark flips the
    * entry's check; for into, ids 89 to 91 hide the menu and set the theme offset to +500, -500 or
    * 0, and any other id goes to ScrollList.handleAction then handleMenuCommand; backto root only
    * resets.
    */
   public final void onEntry(String action, PopupMenuEntry entry) {
      this.resetState();
      if(!action.equals("backto root")) {
         if(action.equals("toggle mark")) {
            ScrollList.toggleCheck(entry);
         } else if(action.equals("into")) {
            int id;
            switch(id = entry.getId()) {
            case 89:
               AppState.mainMenu.setVisible(false);
               AppState.theme.setOffset(AppState.theme.getOffset() + 500L);
               TextScroller.enqueue("Вперед 0.5сек");
               return;
            case 90:
               AppState.mainMenu.setVisible(false);
               AppState.theme.setOffset(AppState.theme.getOffset() - 500L);
               TextScroller.enqueue("Назад 0.5сек");
               return;
            case 91:
               AppState.mainMenu.setVisible(false);
               AppState.theme.setOffset(0L);
               return;
            default:
               ScrollList.handleAction(id, this.controller);
               ScrollList.handleMenuCommand(entry, this.controller);
            }
         }
      }
   }

   private void resetState() {
      this.holdCounter = 0;
      this.heldKey = 0;
      this.tappedKey = 0;
      this.command = 0;
      this.pendingCommand = 0;
   }

   static ItemCursor getScroller(PlayerPanel panel) {
      return panel.scroller;
   }

   static PlaylistManager getController(PlayerPanel panel) {
      return panel.controller;
   }
}
