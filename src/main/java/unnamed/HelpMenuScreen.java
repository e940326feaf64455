/*
 * Runs a help menu of four entries and the four help pages they open, drawn into the app's
 * Graphics and driven by key codes. open must come first: it loads the static icon and skin
 * images, tints the skins, wraps the help text once per instance and measures its height. The app
 * then calls queueKey and releaseKey on key events and update once per frame; update turns them
 * into single presses and held-key repeats that move the selection, switch pages or scroll. paint
 * draws only when AppState.repaintNeeded is set. The first help page builds LCDUI forms whose
 * commands are reached by listener classes through the static getters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

public final class HelpMenuScreen {
   /**
    * Screen id given to open; when the user leaves the menu it is passed back to the game object's
    * setScreen.
    */
   private int returnScreen;
   /**
    * Vertical shift of the tips text: 0 at the start and negative once scrolled, changed in steps
    * of 20.
    */
   private int scrollOffset = 0;
   private int dragStartY;
   /**
    * Reset to 50 on each paint of page 5 and advanced one font height per drawn line, so update
    * reads where the text ended on the last paint.
    */
   private int scrollAreaTop;
   /**
    * Total pixel height of all wrapped help lines, used to size the scrollbar thumb.
    */
   private int contentHeight;
   /**
    * Pixel height between the top skin and the bottom bar, the length of the scrollbar track.
    */
   private int trackLength;
   String phoneNumber;
   String messageText;
   /**
    * These LCDUI objects are created each time the fire key (-5) is pressed on page 3 and stay
    * null until then.
    */
   private Form addressForm;
   private TextField phoneField;
   private TextBox helpContentBox;
   private Alert alertBox;
   private Command nextCommand;
   private Command backCommand;
   private Command formOkCommand;
   private Command contentFormOkCommand;
   private Command exitMenuCommand;
   /**
    * By position: 0, 1, 2 and 10 are page titles, 3 and 4 are left and right arrows, 5 and 6 are
    * off and on tab markers, and 7, 8 and 9 are the images of pages 2, 3 and 4.
    */
   private static final String[] ICON_NAMES = new String[]{"helpTop_0", "helpTop_1", "helpTop_2", "helpTop_l", "helpTop_r", "helpTop_off", "helpTop_on", "help_0", "pushIcon", "updateIcon", "helpTop_3"};
   /**
    * By position: 0 is the menu background, 1 the menu title, 2 the selection bar whose height
    * sets the row height, and 3 the page background whose height marks the top of the scrollbar.
    */
   private static final String[] SKIN_NAMES = new String[]{"mainTitle_bg", "mainTitle_hp", "mainListBg_sc", "TopBg"};
   private PlaylistManager playlistManager;
   private int currentScreen;
   /**
    * Menu labels; entry i opens page i + 2.
    */
   private static String[] items = new String[]{"\u041a\u043b\u0430\u0432\u0438\u0448\u0438", "\u041c\u0443\u0437\u044b\u043a\u0430 Buzz", "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435", "\u0421\u043e\u0432\u0435\u0442\u044b"};
   /**
    * Static, refilled on every open; close clears icons but leaves skins.
    */
   private static Image[] icons;
   private static SkinImage[] skins;

   public HelpMenuScreen(PlaylistManager playlistManager) {
      this.playlistManager = playlistManager;
   }

   public final void open(int screen) {
      this.returnScreen = screen;
      ThemeResources.defaultBackground = null;
      ThemeResources.background = null;
      AppState.singerLoader.clear(false);
      int iconCount;
      // The count is assigned inline so the loop runs once per name.
      icons = new Image[iconCount = ICON_NAMES.length];

      for(int i = 0; i < iconCount; ++i) {
         icons[i] = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/").append(ICON_NAMES[i]).toString());
      }

      int skinCount;
      skins = new SkinImage[skinCount = SKIN_NAMES.length];

      for(int i = 0; i < skinCount; ++i) {
         skins[i] = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/").append(SKIN_NAMES[i]).toString());
      }

      // Skin index 7 keeps the skins untinted; for the other skins each image gets the color table
      // entries 0, 2 (divided by 3) and 1, in that order.
      if(AppState.skinIndex != 7) {
         float first = Drawing.colorTable[AppState.skinIndex][0];
         float third = Drawing.colorTable[AppState.skinIndex][2] / 3.0F;
         float second = Drawing.colorTable[AppState.skinIndex][1];

         for(int i = 0; i < skins.length; ++i) {
            skins[i].setPixels(Drawing.tint(skins[i].getPixels(), first, third, second), skins[i].getWidth(), skins[i].getHeight());
         }
      }

      AppState.subScreenOpen = true;
      // Starts on the menu with the last selection restored.
      this.showScreen(1);
      // helpLines lives as long as the instance, so the text file is read and wrapped only on the
      // first open; each element is a Vector holding the wrapped pieces of one line, wrapped 30 px
      // narrower than the screen.
      if(this.helpLines.isEmpty()) {
         String[] lines = ThemeResources.readSplitResource("lang/help.txt", '\r');

         for(int i = 0; i < lines.length; ++i) {
            this.helpLines.addElement(wrapText(lines[i], ThemeResources.fontTable[26], AppState.screenWidth - 30));
         }
      }

      // Recomputed on every open as wrapped lines times font height; for example, lines wrapping
      // to 2, 1 and 4 pieces with a 16 px font give 112.
      if(!this.helpLines.isEmpty()) {
         this.contentHeight = 0;

         for(int i = 0; i < this.helpLines.size(); ++i) {
            Vector wrapped = (Vector)this.helpLines.elementAt(i);

            for(int j = 0; j < wrapped.size(); ++j) {
               this.contentHeight += ThemeResources.fontTable[26].getHeight();
            }
         }
      }

      // For example, a 320 px screen with a 40 px top skin and a 30 px bottom bar gives 250.
      this.trackLength = AppState.screenHeight - skins[3].getHeight() - ThemeResources.bottomBarBg.getHeight();
      // Drops any key state left from before the screen opened.
      this.resetKeys();
   }

   /**
    * Does not switch screens itself; update calls it and then setScreen.
    */
   private void close() {
      this.resetKeys();
      AppState.spectrum.setActive(false);
      int count = ICON_NAMES.length;

      for(int i = 0; i < count; ++i) {
         icons[i] = null;
      }

      icons = null;
      // In screen mode 0 the singer image for the current song takes priority, and the default
      // background is loaded only when that image did not load.
      if(AppState.screenMode == 0) {
         AppState.singerLoader.loadSinger(this.playlistManager.getCurrentSong());
         if(AppState.singerLoader.isLoaded()) {
            return;
         }

         ThemeResources.loadBackground(false);
      } else {
         ThemeResources.loadBackground(true);
      }

   }

   public static void clearBackground(Graphics g) {
      // Fills the whole screen with white (0xFFFFFF).
      g.setColor(16777215);
      g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
      // The body draws only after a state change sets repaintNeeded, and it clears the flag; the
      // soft key at the end is drawn on every call.
      if(AppState.repaintNeeded) {
         AppState.repaintNeeded = false;
         int width = AppState.screenWidth;
         int left = 0;
         Font font = ThemeResources.fontTable[26];
         g.setFont(font);
         if(this.currentScreen == 1) {
            MediaUtils.drawImage(skins[0], 0, 0, g);
         } else if(skins[3] != null) {
            MediaUtils.drawImage(skins[3], 0, 0, g);
         }

         // Anchor 17 centres the title horizontally at the top; 20 is top-left. Page 2 has no left
         // arrow and page 5 no right arrow, which matches the 2..5 clamp in update.
         switch(this.currentScreen) {
         case 1:
            if(skins[1] != null) {
               MediaUtils.drawImage(skins[1], 0 + (AppState.screenWidth - skins[1].getWidth()) / 2, 3, g);
            }
            break;
         case 2:
            if(icons[0] != null) {
               g.drawImage(icons[0], AppState.screenWidth >> 1, 3, 17);
            }

            if(icons[4] != null) {
               g.drawImage(icons[4], AppState.screenWidth - icons[4].getWidth() - (AppState.screenWidth < 200?5:20), 10, 20);
            }
            break;
         case 3:
            if(icons[1] != null) {
               g.drawImage(icons[1], AppState.screenWidth >> 1, 3, 17);
            }

            if(icons[3] != null) {
               g.drawImage(icons[3], AppState.screenWidth < 200?5:20, 10, 20);
            }

            if(icons[4] != null) {
               g.drawImage(icons[4], AppState.screenWidth - icons[4].getWidth() - (AppState.screenWidth < 200?5:20), 10, 20);
            }
            break;
         case 4:
            if(icons[2] != null) {
               g.drawImage(icons[2], AppState.screenWidth >> 1, 3, 17);
            }

            if(icons[3] != null) {
               g.drawImage(icons[3], AppState.screenWidth < 200?5:20, 10, 20);
            }

            if(icons[4] != null) {
               g.drawImage(icons[4], AppState.screenWidth - icons[4].getWidth() - (AppState.screenWidth < 200?5:20), 10, 20);
            }
            break;
         case 5:
            if(icons[10] != null) {
               g.drawImage(icons[10], AppState.screenWidth >> 1, 3, 17);
            }

            if(icons[3] != null) {
               g.drawImage(icons[3], AppState.screenWidth < 200?5:20, 10, 20);
            }
         }

         int top;
         if(this.currentScreen != 1) {
            // tab indicators of the four help pages
            left = 35;
            int tabY = 35;
            if(AppState.screenWidth < 200) {
               left = 35;
               tabY = 25;
            }

            if(icons[6] != null && icons[5] != null) {
               for(int tab = 0; tab < 4; ++tab) {
                  if(tab == this.currentScreen - 2) {
                     g.drawImage(icons[6], left, tabY, 20);
                  } else {
                     g.drawImage(icons[5], left, tabY, 20);
                  }

                  if(AppState.screenWidth < 200) {
                     left += 30;
                  } else {
                     left += 45;
                  }
               }
            }

            // Page text starts at y 90 (40 on narrow screens); the menu starts at 60.
            top = 90;
            if(AppState.screenWidth < 200) {
               top = 40;
            }
         } else {
            top = 60;
         }

         g.setFont(ThemeResources.fontTable[26]);
         switch(this.currentScreen) {
         case 1: {
            int y = top;

            // Rows are drawn from scrollPosition down, one bar height apart; left is 0 here, so
            // labels are centred on the screen, and the selected row gets the bar and white text.
            for(int index = this.scrollPosition; index < this.visibleItems.size(); ++index) {
               int x = left + (width - skins[2].getWidth()) / 2;
               if(this.selectedIndex == index) {
                  MediaUtils.drawImage(skins[2], x, y, g);
                  g.setColor(16777215);
               } else {
                  g.setColor(0);
               }

               g.drawString(items[index], left + (AppState.screenWidth - left) / 2, y + (skins[2].getHeight() - font.getHeight()) / 2, 17);
               y += skins[2].getHeight();
            }
            break;
         }
         case 2:
            if(icons[7] != null) {
               g.drawImage(icons[7], AppState.screenWidth >> 1, AppState.screenWidth < 200?50:60, 17);
            }
            break;
         case 3: {
            int maxWidth = 0;

            for(int i = 0; i < AppState.contactInfo.length; ++i) {
               int lineWidth;
               // The widest line fixes one x for all rows, so the block is centred as a whole.
               if((lineWidth = ThemeResources.fontTable[26].stringWidth(AppState.contactInfo[i])) > maxWidth) {
                  maxWidth = lineWidth;
               }
            }

            int x = AppState.screenWidth - maxWidth >> 1;

            for(int i = 0; i < AppState.contactInfo.length; ++i) {
               // 65306 is the full-width colon separating label and value
               int separator = AppState.contactInfo[i].indexOf(65306);
               // The label includes the colon and is drawn black, the value blue (0x0000FF); a
               // line with no colon gets an empty label and is drawn entirely in blue. Rows are 20
               // px apart.
               String label = AppState.contactInfo[i].substring(0, separator + 1);
               g.setColor(0);
               g.drawString(label, x, top, 20);
               String value = AppState.contactInfo[i].substring(separator + 1);
               g.setColor(255);
               g.drawString(value, x + ThemeResources.fontTable[26].stringWidth(label), top, 20);
               top += 20;
            }

            if(icons[8] != null) {
               g.drawImage(icons[8], AppState.screenWidth >> 1, AppState.screenHeight - AppState.screenHeight / 3, 17);
            }
            break;
         }
         case 4: {
            String versionText = "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f\uff1a3.73";
            // Same label/value split as the contact lines, with the value in red (0xFF0000).
            int x = AppState.screenWidth - ThemeResources.fontTable[26].stringWidth(versionText) >> 1;
            int separator = versionText.indexOf(65306);
            String label = versionText.substring(0, separator + 1);
            g.setColor(0);
            g.drawString(label, x, top, 20);
            String value = versionText.substring(separator + 1);
            g.setColor(16711680);
            g.drawString(value, x + ThemeResources.fontTable[26].stringWidth(label), top, 20);
            if(icons[9] != null) {
               g.drawImage(icons[9], AppState.screenWidth >> 1, AppState.screenHeight - AppState.screenHeight / 3, 17);
            }
            break;
         }
         case 5: {
            if(this.helpLines != null) {
               g.setColor(0);
               this.dragStartY = 0;
               this.scrollAreaTop = 50;
               int[] clip = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
               // Text is clipped to the band from y 50 down to 80 px above the screen bottom; the
               // previous clip is put back afterwards.
               g.setClip(0, this.scrollAreaTop, AppState.screenWidth, AppState.screenHeight - 80);
               g.setFont(ThemeResources.fontTable[26]);

               for(int i = 0; i < this.helpLines.size(); ++i) {
                  Vector wrapped = (Vector)this.helpLines.elementAt(i);

                  for(int j = 0; j < wrapped.size(); ++j) {
                     // Each line is drawn at scrollAreaTop + scrollOffset, and lines scrolled
                     // above y 0 are skipped.
                     if(this.scrollAreaTop + this.scrollOffset >= 0) {
                        g.drawString(wrapped.elementAt(j).toString(), 0, this.scrollAreaTop + this.scrollOffset, 20);
                     }

                     // Once a line is below the screen bottom, scrollAreaTop stops growing,
                     // because every later paragraph breaks at the same y. So it freezes just past
                     // the screen, or reaches 50 + contentHeight when all text fits.
                     if(this.scrollAreaTop + this.scrollOffset > AppState.screenHeight) {
                        break;
                     }

                     this.scrollAreaTop += g.getFont().getHeight();
                  }
               }

               g.setFont(font);
               g.setClip(clip[0], clip[1], clip[2], clip[3]);
            }

            g.setColor(214, 214, 214);
            g.fillRect(AppState.screenWidth - 10, skins[3].getHeight(), 10, AppState.screenHeight - skins[3].getHeight() - ThemeResources.bottomBarBg.getHeight());
            g.setColor(200, 200, 200);
            g.drawLine(AppState.screenWidth - 10, skins[3].getHeight(), AppState.screenWidth - 10, AppState.screenHeight - ThemeResources.bottomBarBg.getHeight());
            g.drawLine(AppState.screenWidth - 1, skins[3].getHeight(), AppState.screenWidth - 1, AppState.screenHeight - ThemeResources.bottomBarBg.getHeight());
            g.setColor(112, 119, 131);
            // The thumb is proportional to the visible share. For example, track 250 and content
            // 1000 give length 62; at offset -300 the thumb top is 300 * 188 / 750 = 75.
            int thumbLength = this.trackLength * this.trackLength / this.contentHeight;
            int thumbY = Math.abs(this.scrollOffset) * (this.trackLength - thumbLength) / (this.contentHeight - this.trackLength);
            g.fillRect(AppState.screenWidth - 8, thumbY + skins[3].getHeight(), 7, thumbLength);
            break;
         }
         }
      }

      // The clip is reset so the soft key draws even after page 5 narrowed it.
      g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
      g.drawImage(ThemeResources.softKeys[3], AppState.screenWidth - ThemeResources.softKeys[3].getWidth() - ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
   }

   public final void update() {
      if(this.lastHeldKey != 0) {
         this.lastHeldKey = 0;
      }

      // queuedKey holds one press and is handled exactly once.
      if(this.queuedKey != 0) {
         int key = this.queuedKey;
         // left/right on a help page only switch pages and skip the repaint request
         handleKey: {
            if(this.currentScreen != 1) {
               if(key == -3) {
                  // showScreen sets repaintNeeded itself when the page changes, so skipping the
                  // flag below still repaints; at page 2 or 5 the clamp keeps the same page and
                  // nothing redraws.
                  this.showScreen(Math.max(2, this.currentScreen - 1));
                  break handleKey;
               }

               if(key == -4) {
                  this.showScreen(Math.min(5, this.currentScreen + 1));
                  break handleKey;
               }

               if(key == -5) {
                  // On page 3 this rebuilds the commands (types 1 SCREEN, 2 BACK, 4 OK, 7 EXIT)
                  // and the alert, text box and phone form, wires each to its listener and shows
                  // the text box; the phone field takes up to 15 characters with constraint 3,
                  // PHONENUMBER.
                  switch(this.currentScreen) {
                  case 3:
                     this.nextCommand = new Command("\u0414\u0430\u043b\u0435\u0435", 1, 0);
                     this.backCommand = new Command("\u041d\u0430\u0437\u0430\u0434", 2, 0);
                     this.formOkCommand = new Command("\u041e\u043a", 4, 0);
                     this.exitMenuCommand = new Command("\u0412\u044b\u0445\u043e\u0434", 7, 0);
                     this.contentFormOkCommand = new Command("\u041e\u043a", 4, 0);
                     this.alertBox = new Alert(null);
                     this.alertBox.addCommand(this.contentFormOkCommand);
                     this.alertBox.setCommandListener(new ReturnToPlayerListener(this));
                     this.helpContentBox = new TextBox("\u0421\u043e\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0435:", "BUZZ Java3.4,\u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u043e \u043f\u043e\u043f\u0440\u043e\u0431\u043e\u0432\u0430\u0442\u044c http://3g.example", 100, 0);
                     this.helpContentBox.addCommand(this.nextCommand);
                     this.helpContentBox.addCommand(this.exitMenuCommand);
                     this.helpContentBox.setCommandListener(new InputCommandListener(this));
                     this.phoneField = new TextField("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430 \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430:", null, 15, 3);
                     this.addressForm = new Form("\u0410\u0434\u0440\u0435\u0441\u0441");
                     this.addressForm.addCommand(this.formOkCommand);
                     this.addressForm.addCommand(this.backCommand);
                     this.addressForm.setCommandListener(new SendCommandListener(this));
                     this.addressForm.append(this.phoneField);
                     KuGouPlayer.display.setCurrent(this.helpContentBox);
                     break;
                  case 4:
                     // On page 4 an update check starts unless one is already pending.
                     if(!AppState.updatePending) {
                        DdongUrls.checkUpdate(37300, true);
                     }
                  }
               } else if(key == -1) {
                  if(this.currentScreen == 5 && this.scrollOffset < 0) {
                     this.scrollOffset += 20;
                  }
               } else if(key == -2 && this.currentScreen == 5 && this.scrollOffset + this.scrollAreaTop > AppState.screenHeight - ThemeResources.bottomBarBg.getHeight()) {
                  this.scrollOffset -= 20;
               }
            } else if(key == -1) {
               // Moving up wraps from the first entry to the last; scrollPosition only ever moves
               // back, so the selected row stays drawn.
               this.selectedIndex--;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.visibleItems.size() - 1;
               }

               if(this.selectedIndex <= this.scrollPosition) {
                  this.scrollPosition = Math.max(0, this.scrollPosition - 1);
               }
            } else if(key == -2) {
               this.selectedIndex++;
               if(this.selectedIndex >= this.visibleItems.size()) {
                  this.selectedIndex = 0;
               }
            } else if(key == -5) {
               // Fire on entry i opens page i + 2.
               switch(this.selectedIndex) {
               case 0:
                  this.showScreen(2);
                  break;
               case 1:
                  this.showScreen(3);
                  break;
               case 2:
                  this.showScreen(4);
                  break;
               case 3:
                  this.showScreen(5);
               }
            }

            // Key -7 is handled on the menu and the pages alike: from the menu it closes the
            // screen and returns to returnScreen; from a page it returns to the menu with that
            // page's entry selected.
            if(key == -7) {
               if(this.currentScreen == 1) {
                  this.close();
                  KuGouPlayer.game.setScreen(this.returnScreen);
               } else {
                  this.savedSelection = this.currentScreen - 2;
                  this.showScreen(1);
               }
            }

            AppState.repaintNeeded = true;
         }

         this.queuedKey = 0;
      }

      if(this.pendingKey != 0) {
         // a key held long enough starts repeating
         if(this.holdFrames++ > AppState.keyRepeatDelay) {
            this.heldKey = this.pendingKey;
            this.pendingKey = 0;
         }
      } else if(this.tappedKey != 0) {
         this.tappedKey = 0;
      } else if(this.heldKey != 0) {
         int key = this.heldKey;
         if(this.currentScreen == 1) {
            if(key == -1) {
               this.selectedIndex--;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = this.visibleItems.size() - 1;
               }

               if(this.selectedIndex <= this.scrollPosition) {
                  this.scrollPosition = Math.max(0, this.scrollPosition - 1);
               }
            } else if(key == -2) {
               this.selectedIndex++;
               if(this.selectedIndex >= this.visibleItems.size()) {
                  this.selectedIndex = 0;
               }
            }
         } else if(this.currentScreen == 5) {
            if(key == -1) {
               if(this.scrollOffset < 0) {
                  this.scrollOffset += 20;
               }
            } else if(key == -2 && this.scrollOffset + this.scrollAreaTop > AppState.screenHeight - ThemeResources.bottomBarBg.getHeight()) {
               this.scrollOffset -= 20;
            }
         }

         AppState.repaintNeeded = true;
      }
   }

   /**
    * Called on key press; it arms the single press and restarts hold timing.
    */
   protected final void queueKey(int key) {
      this.queuedKey = key;
      this.pendingKey = key;
      this.holdFrames = 0;
      this.heldKey = 0;
   }

   /**
    * Called on key release; releasing before keyRepeatDelay frames counts as a tap, and all hold
    * state is cleared.
    */
   protected final void releaseKey() {
      if(this.holdFrames < AppState.keyRepeatDelay) {
         this.tappedKey = this.pendingKey;
      }

      this.lastHeldKey = this.heldKey;
      this.heldKey = 0;
      this.holdFrames = 0;
      this.pendingKey = 0;
   }

   private void showScreen(int screen) {
      // Asking for the current screen does nothing, so selection and list stay as they are.
      if(screen != this.currentScreen) {
         this.visibleItems.removeAllElements();
         this.selectedIndex = 0;
         switch(screen) {
         case 1:
            for(int i = 0; i < items.length; ++i) {
               this.visibleItems.addElement(items[i]);
            }

            // There is no break here: the menu case falls through so that every screen sets
            // currentScreen and requests a repaint; on pages visibleItems stays empty.
            this.selectedIndex = this.savedSelection;
         default:
            this.currentScreen = screen;
            AppState.repaintNeeded = true;
         }
      }
   }

   /**
    * lastHeldKey is left as it is; update clears it.
    */
   private void resetKeys() {
      this.holdFrames = 0;
      this.heldKey = 0;
      this.tappedKey = 0;
      this.queuedKey = 0;
      this.pendingKey = 0;
   }

   private static Vector wrapText(String text, Font font, int maxWidth) {
      Vector lines = new Vector();
      int lineStart = 0;
      int lineWidth = 0;
      // An empty input still yields one empty line, so blank lines in the help text take up
      // height.
      if(text.length() == 0) {
         lines.addElement("");
      } else {
         for(int i = 0; i < text.length(); ++i) {
            // Each line ends at the character whose width brings it to maxWidth or past it (that
            // character stays on the line), at the last character, or after a carriage return.
            // With 30 px characters and maxWidth 100, lines are 4 characters wide.
            if((lineWidth += font.charWidth(text.charAt(i))) >= maxWidth || i == text.length() - 1 || text.charAt(i) == '\r') {
               lines.addElement(text.substring(lineStart, i + 1));
               lineStart = i + 1;
               lineWidth = 0;
            }
         }
      }

      return lines;
   }

   /**
    * These package-level getters let the listener classes reach the LCDUI objects built on page 3;
    * each returns null before the first fire press there.
    */
   static Command getOkCommand(HelpMenuScreen screen) {
      return screen.contentFormOkCommand;
   }

   static Command getNextCommand(HelpMenuScreen screen) {
      return screen.nextCommand;
   }

   static TextBox getContentBox(HelpMenuScreen screen) {
      return screen.helpContentBox;
   }

   static Form getAddressForm(HelpMenuScreen screen) {
      return screen.addressForm;
   }

   static Command getExitCommand(HelpMenuScreen screen) {
      return screen.exitMenuCommand;
   }

   static Command getFormOkCommand(HelpMenuScreen screen) {
      return screen.formOkCommand;
   }

   static TextField getPhoneField(HelpMenuScreen screen) {
      return screen.phoneField;
   }

   static Alert getAlertBox(HelpMenuScreen screen) {
      return screen.alertBox;
   }

   static Command getBackCommand(HelpMenuScreen screen) {
      return screen.backCommand;
   }

   /**
    * One Vector of wrapped pieces per help text line, kept between opens.
    */
   private Vector helpLines = new Vector();
   /**
    * First menu row drawn.
    */
   private int scrollPosition = 0;
   private int selectedIndex;
   /**
    * Key repeating while held; 0 when none.
    */
   private int heldKey;
   private int lastHeldKey;
   /**
    * Key pressed but not yet repeating.
    */
   private int pendingKey;
   /**
    * Updates counted since the press.
    */
   private int holdFrames;
   private int tappedKey;
   /**
    * Page - 2 of the page last left, restored as the menu selection.
    */
   private int savedSelection;
   private int queuedKey;
   /**
    * Menu labels, filled only while the menu is shown.
    */
   private Vector visibleItems = new Vector();
}
