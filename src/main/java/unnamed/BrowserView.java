/*
 * Shows a scrolling page of BaseItem lines, drawn into an off-screen image and then copied to the
 * screen between the top and bottom bars. The same view also draws a tab strip, a history list, a
 * load progress bar and a small two-button download or install dialog. startLoad runs a
 * PageLoadThread, and loadState controls which keys are accepted and what paintProgress draws
 * while a load is running. pushNavigation and addHistory record visited URLs for back/forward and
 * for the history screen. After scrollY or the line list changes, renderLines must rebuild the
 * back buffer before paintContent copies it to the screen. On the confirm key, the selected line
 * is activated or the dialog is turned into a download or a platform request.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import teldetec.microedition.lcdui.MIDhack;

import kg.KuGouPlayer;

import magic.microedition.lcdui.Fonk;

public final class BrowserView {
   /**
    * Shared by every view; its height sets lineSpacing, and it is used to measure and draw all
    * text.
    */
   public static Font font;
   public static int fontHeight;
   private int originX;
   private int originY;
   public int width;
   public int height;
   private int scrollBarX;
   /**
    * Offset added to each item's top when drawing. It is 0 at the top of the page and goes
    * negative as the page scrolls down.
    */
   private int scrollY;
   /**
    * Screen y of the scroll thumb, recomputed from scrollY, pageStep and scrollBarHeight after
    * each scroll.
    */
   private int scrollBarY;
   /**
    * Height of the bottom-bar skin image. It is also used as the view's top offset and as a margin
    * at the bottom.
    */
   public int barY;
   public Vector lines;
   private int historyScroll;
   public int selectedIndex;
   /**
    * Index of the first line of a wrapped link group that is highlighted along with selectedIndex,
    * or -1 when no group is paired.
    */
   private int pairedIndex;
   /**
    * The last line painted by renderLines, including one that is only partly visible; key handling
    * compares the selection against it.
    */
   private int lastVisibleIndex;
   private int firstVisibleIndex;
   public int scrollBarHeight;
   /**
    * Height of content that maps to one scroll-bar thumb step; see the constructor for how it is
    * derived.
    */
   private int pageStep;
   /**
    * URL that the download/install dialog acts on when its first button is confirmed.
    */
   public String url;
   public boolean dialogShown;
   /**
    * 1 makes the dialog show the install label; any other value shows the download label.
    */
   public int actionType;
   /**
    * Dialog button with the highlight: 0 is the left action button, 1 is cancel.
    */
   public int dialogButton;
   private int progressX;
   private int progressY;
   private int progressWidth;
   private int progressHeight;
   /**
    * Load progress in tenths, drawn as progress * progressWidth / 10 pixels.
    */
   public int progress;
   public boolean scrollBarVisible;
   public TimerInfo timer;
   private Image backBuffer;
   private Graphics backGraphics;
   /**
    * Current position in navHistory, or -1 before the first page is recorded.
    */
   public int historyPos;
   public String currentUrl;
   private PageLoadThread loader;
   public Object lock;
   /**
    * UrlCount entries that count how often each key has failed; see recordFailure.
    */
   private Vector failureCounts;
   /**
    * Pages listed on the history screen, oldest first, capped at 20 by addHistory.
    */
   public Vector history;
   public Vector navHistory;
   public boolean focused;
   public boolean tabSelected;
   /**
    * Tabs in use; pushNavigation overwrites an entry's URL with the latest page. allTabs receives
    * the same pairs in addTab, but as separate objects that keep the original URLs.
    */
   public Vector tabs;
   private Vector allTabs;
   public int tabIndex;
   /**
    * Set by goBack/goForward so the next pushNavigation does not add a new history entry.
    */
   private boolean navigating;
   private Image tabImage;
   private Image tabSelectImage;
   private int tabWidth;
   private int tabScroll;
   /**
    * Total height of the page content, set through the static accessor. Scrolling down is allowed
    * only while contentHeight + scrollY exceeds height.
    */
   private int contentHeight;
   private int topPadding;
   private int lineSpacing;
   private int visibleLines;
   /**
    * Selected row on the history screen, counted from the newest entry (0 is the most recent).
    */
   public int historyIndex;
   private int frameTicks;
   private Image[] loadingFrames;
   private int frameIndex;
   boolean loadingIndicator;
   /**
    * 0 idle, 1 load requested, 2 loading (keys ignored, progress drawn), 3 a state that the next
    * key press clears back to 0.
    */
   public int loadState;
   public boolean showingPrompt;
   private ScrollText promptDialog;
   public CardEvent cardEvent;
   public CardInfo card;
   public String orderKey;
   public String orderExtra;
   /**
    * Direction of the last selection move. It decides whether a paired group must be undone with a
    * +1 or a -1 step.
    */
   private boolean lastMoveDown;

   static {
      font = Fonk.getFont(0, 0, 8);
      fontHeight = font.getHeight();
   }

   public BrowserView() {
      this.scrollY = 0;
      this.lines = new Vector();
      this.selectedIndex = -1;
      this.pairedIndex = -1;
      this.lastVisibleIndex = -1;
      this.firstVisibleIndex = -1;
      this.actionType = 0;
      this.navHistory = new Vector();
      this.scrollBarY = 30;
      this.dialogShown = false;
      this.dialogButton = 0;
      this.url = "";
      this.progress = 0;
      this.scrollBarVisible = false;
      this.loadState = 0;
      this.cardEvent = null;
      this.card = null;
      this.timer = null;
      this.loadingFrames = new Image[8];
      this.frameIndex = 0;
      this.frameTicks = 0;
      this.historyPos = -1;
      this.lock = new Object();
      this.focused = false;
      this.tabSelected = false;
      this.tabs = new Vector();
      this.allTabs = new Vector();
      this.tabIndex = 0;
      this.topPadding = 10;
      // Must be set before setBounds below, because setBounds uses lineSpacing and topPadding to
      // compute visibleLines.
      this.lineSpacing = fontHeight + 5;
      this.historyIndex = 0;
      this.loadingIndicator = true;
      this.failureCounts = new Vector();
      // The bottom-bar image is loaded once and shared; barY cannot be computed until it exists.
      if (ThemeResources.bottomBarBg == null) {
         ThemeResources.bottomBarBg = Drawing.loadSkinImage(AppState.skinPath + "/bottombar_bg");
      }

      this.barY = ThemeResources.bottomBarBg.getHeight();
      // The view starts barY pixels down and fills the rest of the screen height.
      this.setBounds(0, this.barY, AppState.screenWidth, AppState.screenHeight - this.barY);
      this.progressX = 0;
      // The progress strip is 5 pixels high, placed just above the bottom margin.
      this.progressY = AppState.screenHeight - this.barY - 5;
      this.progressWidth = AppState.screenWidth;
      this.progressHeight = 5;
      // Shift binds more loosely than subtraction, so this is (screenHeight - 2*barY) * 2 / 3; for
      // example, 320 and 30 give 260*2/3 = 173.
      this.pageStep = (AppState.screenHeight - this.barY - this.barY << 1) / 3;

      try {
         // A failure here only prints a stack trace; construction continues.
         Image.createImage("/browser/miniIcon.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.history = new Vector();

      try {
         int i = 0;

         // Frames are loaded in order as loading0 to loading7. An IOException stops the rest of
         // this block, including the tab images, and paintProgress skips any null frame.
         for(; i < this.loadingFrames.length; ++i) {
            this.loadingFrames[i] = Image.createImage("/browser/loading" + i + ".png");
         }

         this.tabImage = Image.createImage("/browser/title.png");
         this.tabWidth = this.tabImage.getWidth();
         this.tabSelectImage = Image.createImage("/browser/titleselect.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void renderLines() {
      // Does nothing until setBounds has created the back buffer and its graphics.
      if (this.backBuffer != null && this.backGraphics != null) {
         synchronized(this.lock) {
            this.backGraphics.setColor(16777215);
            this.backGraphics.fillRect(0, 0, this.width, this.height);
            this.backGraphics.setFont(font);
            int size = this.lines.size();
            boolean findFirst = true;
            boolean findLast = true;

            for(int i = 0; i < size; ++i) {
               // A line is drawn if its shifted bottom is at or below 0 and its shifted top is at
               // or above the height. For example, top 100, scrollY -80 and height 40 put it at
               // 20..60, so it is drawn.
               if (((BaseItem)this.lines.elementAt(i)).top + this.scrollY + ((BaseItem)this.lines.elementAt(i)).height >= 0 && ((BaseItem)this.lines.elementAt(i)).top + this.scrollY <= this.height) {
                  // firstVisibleIndex is the first line whose top is fully on screen; a line cut
                  // off at the top is painted but not counted.
                  if (findFirst && ((BaseItem)this.lines.elementAt(i)).top + this.scrollY >= 0) {
                     findFirst = false;
                     this.firstVisibleIndex = i;
                  }

                  if (findLast && ((BaseItem)this.lines.elementAt(i)).top + ((BaseItem)this.lines.elementAt(i)).height + this.scrollY > this.height) {
                     findLast = false;
                  }

                  // Updated for each painted line, so it ends on the last line drawn, even if that
                  // line is cut off at the bottom.
                  this.lastVisibleIndex = i;
                  ((BaseItem)this.lines.elementAt(i)).paint(this.backGraphics, this.scrollY);
               }

               // Stops at the first line whose top is below the view. This relies on lines being
               // stored in increasing top order.
               if (((BaseItem)this.lines.elementAt(i)).top + this.scrollY > this.height) {
                  break;
               }
            }

         }
      }
   }

   public final void paintHistory(Graphics g) {
      // Sets historyScroll to the largest multiple of visibleLines that does not exceed
      // historyIndex. For example, with 8 rows and index 19 it becomes 16, so the list pages in
      // whole screens.
      this.historyScroll = 0;

      while(this.historyIndex - this.historyScroll >= this.visibleLines) {
         this.historyScroll += this.visibleLines;
      }

      g.setColor(16777215);
      g.drawString("历史记录", AppState.screenWidth / 2, 5, 17);
      g.fillRect(this.originX, this.barY, this.width, AppState.screenHeight - this.barY - this.barY);
      if (this.history.size() <= 0) {
         return;
      }

      g.setColor(255);
      // Draws a highlight bar behind the selected row; 255 is pure blue as an RGB int.
      g.fillRect(0, this.barY + this.topPadding + (this.historyIndex - this.historyScroll) * this.lineSpacing, AppState.screenWidth, fontHeight);
      g.setColor(0);

      for(int i = this.historyScroll; i < Math.min(this.historyScroll + this.visibleLines, this.history.size()); ++i) {
         // Row i shows history.size()-1-i, so the newest page appears at the top.
         g.drawString(((HistoryEntry)this.history.elementAt(this.history.size() - 1 - i)).title, 0, this.barY + this.topPadding + (i - this.historyScroll) * this.lineSpacing, 0);
      }

   }

   public final void paintTabs(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, this.barY, AppState.screenWidth, 23);
      this.tabScroll = 0;
      boolean wrapped = false;
      // Shift used in wrapped mode so the last tab ends at the right edge. With screen width 240
      // and tab width 88 it is -88 + 64 = -24.
      int offsetX = -88 + AppState.screenWidth % this.tabWidth;

      // Finds the smallest number of hidden leading tabs that keeps the selected tab's right edge
      // on screen. For example, width 240, tab width 88 and tabIndex 3 give tabScroll 2, since 176
      // ≤ 240.
      while((this.tabIndex + 1 - this.tabScroll) * this.tabWidth > AppState.screenWidth) {
         ++this.tabScroll;
      }

      // With more than two tabs and fewer than two left after the scroll, drawing starts one tab
      // earlier and is shifted by offsetX. For 4 tabs with tabScroll 2, tabs 1..3 land at -24, 64
      // and 152, so the last one ends at 240.
      if (this.tabs.size() > 2 && this.tabs.size() - this.tabScroll - 1 < 2) {
         wrapped = true;

         for(int i = this.tabScroll - 1; i < this.tabs.size(); ++i) {
            g.drawImage(this.tabImage, offsetX + (i - this.tabScroll + 1) * 88, this.barY, 0);
            g.drawString(((StringPair)this.tabs.elementAt(i)).first, offsetX + (i - this.tabScroll + 2) * 88 - this.tabWidth / 2, this.barY + 3, 17);
         }
      } else {
         for(int i = this.tabScroll; i < this.tabs.size(); ++i) {
            g.drawImage(this.tabImage, (i - this.tabScroll) * this.tabWidth, this.barY, 0);
            g.drawString(((StringPair)this.tabs.elementAt(i)).first, (i + 1 - this.tabScroll) * this.tabWidth - this.tabWidth / 2, this.barY + 3, 17);
         }
      }

      // Redraws the selected tab over the strip with the select image, using the same geometry as
      // the mode chosen above.
      if (this.tabSelected) {
         if (wrapped) {
            g.drawImage(this.tabSelectImage, offsetX + (this.tabIndex - this.tabScroll + 1) * this.tabWidth, this.barY, 0);
            g.setColor(0);
            if (this.tabIndex < this.tabs.size()) {
               g.drawString(((StringPair)this.tabs.elementAt(this.tabIndex)).first, offsetX + (this.tabIndex + 2 - this.tabScroll) * this.tabWidth - this.tabWidth / 2, this.barY + 3, 17);
            }
         } else {
            g.drawImage(this.tabSelectImage, (this.tabIndex - this.tabScroll) * this.tabWidth, this.barY, 0);
            g.setColor(0);
            if (this.tabIndex < this.tabs.size()) {
               g.drawString(((StringPair)this.tabs.elementAt(this.tabIndex)).first, (this.tabIndex + 1 - this.tabScroll) * this.tabWidth - this.tabWidth / 2, this.barY + 3, 17);
            }
         }
      }

   }

   public final void switchTab(boolean reverse) {
      // Tab switching is ignored while a page is loading; it also stops at either end of the tab
      // list.
      if (this.loadState != 2) {
         if (reverse) {
            if (this.tabIndex == 0) {
               return;
            }

            --this.tabIndex;
         } else {
            if (this.tabIndex == this.tabs.size() - 1) {
               return;
            }

            ++this.tabIndex;
         }

         // Clears the lines and blanks the back buffer so the old page is not shown while the new
         // tab loads.
         this.lines.removeAllElements();
         this.scrollBarVisible = false;
         this.backGraphics.setColor(16777215);
         this.backGraphics.fillRect(0, 0, this.width, this.height);
         if (this.tabIndex < this.tabs.size()) {
            this.loadUrl(((StringPair)this.tabs.elementAt(this.tabIndex)).second);
         }

      }
   }

   public final String getHistoryUrl() {
      // historyIndex counts from the newest entry, so it maps to size-1-historyIndex in the
      // vector. The entry's tab is restored as a side effect.
      this.tabIndex = ((HistoryEntry)this.history.elementAt(this.history.size() - 1 - this.historyIndex)).tabIndex;
      return ((HistoryEntry)this.history.elementAt(this.history.size() - 1 - this.historyIndex)).url;
   }

   public final void paintContent(Graphics g) {
      g.setColor(16777215);
      g.fillRect(this.originX, this.originY, this.width, this.height);
      // Anchor 20 is TOP|LEFT, so the back buffer is placed at the view origin.
      g.drawImage(this.backBuffer, this.originX, this.originY, 20);
      // If the selection is on the last line and that line is a mode-0 TextItem, the selection
      // walks back to the nearest line that is not.
      if (this.selectedIndex > 0 && this.selectedIndex == this.lines.size() - 1) {
         while(this.selectedIndex > 0 && this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 0) {
            --this.selectedIndex;
            this.selectLine(this.selectedIndex);
         }
      }

      if (this.selectedIndex >= 0 && this.selectedIndex < this.lines.size()) {
         ((BaseItem)this.lines.elementAt(this.selectedIndex)).paintFocused(g, this.scrollY + this.originY);
         if (this.pairedIndex != -1) {
            ((BaseItem)this.lines.elementAt(this.pairedIndex)).paintFocused(g, this.scrollY + this.originY);
         }
      }

      // The scroll thumb is drawn only while the view has focus and a scroll bar is enabled.
      if (this.scrollBarVisible && this.focused) {
         g.setColor(75586);
         g.fillRect(this.scrollBarX, this.scrollBarY, 3, this.scrollBarHeight);
      }

      if (this.dialogShown) {
         g.setColor(7829367);
         // The dialog is an 80x30 box centred in the view and split into two 40-pixel halves. The
         // dark 36x26 block marks the half chosen by dialogButton.
         g.fillRect((this.width - 80) / 2, (this.height - 30) / 2, 80, 30);
         g.setColor(0);
         g.fillRect((this.width - 80) / 2 + 2 + this.dialogButton * 40, (this.height - 30) / 2 + 2, 36, 26);
         g.setColor(16777215);
         if (this.actionType == 1) {
            g.drawString("安装", (this.width - 80) / 2 + 20, (this.height - 30) / 2 + (30 - fontHeight) / 2, 17);
         } else {
            g.drawString("下载", (this.width - 80) / 2 + 20, (this.height - 30) / 2 + (30 - fontHeight) / 2, 17);
         }

         g.drawString("取消", (this.width - 80) / 2 + 60, (this.height - 30) / 2 + (30 - fontHeight) / 2, 17);
      }

      if (this.showingPrompt && AppState.serverInfo != null) {
         // A new ScrollText is built on every paint, showing the server message while
         // showingPrompt is set.
         this.promptDialog = new ScrollText("- 提示 -", AppState.serverInfo.getMessage(), null, null, 26);
         this.promptDialog.paint(g, ThemeResources.messageBoxValues[3], ThemeResources.messageBoxValues[4], ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
      }

   }

   public final void paintProgress(Graphics g) {
      // Only state 2 draws anything; states 1 and 3 return without painting.
      if (this.loadState > 0) {
         switch(this.loadState) {
         case 1:
            return;
         case 2:
            if (this.loadingIndicator) {
               g.setColor(0);
               g.drawString("页面加载中...", this.progressWidth / 2, this.progressY - 5 - fontHeight, 17);
               if (this.loadingFrames[this.frameIndex] != null) {
                  g.drawImage(this.loadingFrames[this.frameIndex], this.progressWidth / 2, this.progressY - 38 - fontHeight, 17);
               }

               // The post-increment makes the frame advance on every third paint, when frameTicks
               // goes from 2 to 3, and then wrap from the last frame back to 0.
               if (this.frameTicks++ > 1) {
                  this.frameIndex = this.frameIndex < this.loadingFrames.length - 1 ? this.frameIndex + 1 : 0;
                  this.frameTicks = 0;
               }
            }

            g.setColor(16777215);
            g.fillRect(this.progressX, this.progressY, this.progressWidth, this.progressHeight);
            g.setColor(2515165);
            // For example, progress 4 with width 240 fills 96 pixels.
            g.fillRect(this.progressX, this.progressY, this.progress * this.progressWidth / 10, this.progressHeight);
         case 3:
         default:
            return;
         }
      }
   }

   public final void scrollUp() {
      // While the dialog is shown, this key only toggles between the two buttons.
      if (!this.dialogShown) {
         if (this.scrollY < 0) {
            // Scrolls up by two thirds of the view height; a height of 260 moves by 173.
            this.scrollY += (this.height << 1) / 3;
            this.renderLines();
            int size = this.lines.size();

            for(int i = 0; i < size; ++i) {
               // Selects the first line whose shifted top is at or below originY. A mode-0
               // TextItem hands the selection to the line before it.
               if (((BaseItem)this.lines.elementAt(i)).top + this.scrollY >= this.originY) {
                  if (this.getLine(i) instanceof TextItem && ((TextItem)this.getLine(i)).mode == 0 && i > 0) {
                     this.selectedIndex = i - 1;
                     this.selectLine(i - 1);
                  } else {
                     this.selectedIndex = i;
                     this.selectLine(i);
                  }

                  // Integer division gives whole thumb steps. For example, scrollY -346 with
                  // pageStep 173 and a 20-pixel thumb puts the thumb 40 pixels below barY.
                  this.scrollBarY = -this.scrollY / this.pageStep * this.scrollBarHeight;
                  this.scrollBarY += this.barY;
                  break;
               }
            }

            this.selectLine(this.selectedIndex);
            return;
         }

         // Already at the top, so the first line is selected instead.
         if (this.selectedIndex != 0) {
            this.selectedIndex = 0;
            this.selectLine(this.selectedIndex);
         }
      } else if (this.dialogButton == 1) {
         this.dialogButton = 0;
      } else {
         this.dialogButton = 1;
      }

      this.selectLine(this.selectedIndex);
   }

   public final void scrollDown() {
      if (!this.dialogShown) {
         int size = this.lines.size();
         // Scrolls only while content extends past the bottom of the view; otherwise the last line
         // is selected.
         if (this.contentHeight + this.scrollY > this.height) {
            this.scrollY -= (this.height << 1) / 3;
            this.renderLines();

            for(int i = 0; i < size; ++i) {
               if (((BaseItem)this.lines.elementAt(i)).top + this.scrollY >= this.originY) {
                  if (this.getLine(i) instanceof TextItem && ((TextItem)this.getLine(i)).mode == 0 && i > 0) {
                     this.selectedIndex = i - 1;
                     this.selectLine(i - 1);
                  } else {
                     this.selectedIndex = i;
                     this.selectLine(i);
                  }

                  this.scrollBarY = -this.scrollY / this.pageStep * this.scrollBarHeight;
                  this.scrollBarY += this.barY;
                  break;
               }
            }

            this.selectLine(this.selectedIndex);
            return;
         }

         if (this.selectedIndex != size - 1) {
            this.selectedIndex = size - 1;
            this.selectLine(this.selectedIndex);
         }
      } else if (this.dialogButton == 0) {
         this.dialogButton = 1;
      } else {
         this.dialogButton = 0;
      }

      this.selectLine(this.selectedIndex);
   }

   public final void handleKey(int keyCode) {
      // Keys are handled while focused; without focus, only key -5 is handled, and only when the
      // dialog is shown.
      if (this.focused || this.dialogShown && keyCode == -5) {
         // Any key clears state 3. Keys are swallowed while state 2 (loading) is active.
         if (this.loadState == 3) {
            this.loadState = 0;
         } else if (this.loadState == 2) {
            return;
         }

         switch(keyCode) {
         case -5:
            KuGouPlayer.game.keyJustPressed = true;
            if (!this.dialogShown) {
               if (this.selectedIndex >= 0 && this.selectedIndex < this.lines.size()) {
                  // With no dialog, the confirm key is passed to the selected line's activate.
                  this.getLine(this.selectedIndex).activate(keyCode);
               }
               break;
            }

            // The dialog closes before its action runs, so a failure below leaves it closed;
            // exceptions are only printed.
            this.dialogShown = false;
            this.actionType = 0;
            if (this.dialogButton == 0) {
               try {
                  // Jar and jad URLs go to the platform through platformRequest; anything else
                  // becomes a download.
                  if (!this.url.toLowerCase().endsWith(".jar") && !this.url.toLowerCase().endsWith(".jad")) {
                     if (this.url.toLowerCase().indexOf("listenway=3") != -1) {
                        // Takes the song and songformat query values, each cut at the next '&'.
                        // For example, song=a%20b&songformat=mp3 yields "a%20b" and "mp3".
                        String song = this.url.substring(this.url.toLowerCase().indexOf("song=") + 5);
                        String format = this.url.substring(this.url.toLowerCase().indexOf("songformat=") + 11);
                        if (song.indexOf(38) != -1) {
                           song = song.substring(0, song.indexOf(38));
                        }

                        if (format.indexOf(38) != -1) {
                           format = format.substring(0, format.indexOf(38));
                        }

                        String fileName = fileNamePart(UrlDecoder.decode(song));
                        String path;
                        // mp3 and m4a files go to the music directory and other formats to the
                        // download directory. A jar or jad format is handed to the platform
                        // instead of being downloaded.
                        if (!format.toLowerCase().equals("mp3") && !format.toLowerCase().equals("m4a")) {
                           if (!format.toLowerCase().equals("jar") && !format.toLowerCase().equals("jad")) {
                              path = AppState.rootPath + AppState.downloadDir + fileName + "." + fileNamePart(format);
                           } else {
                              try {
                                 ((MIDhack)KuGouPlayer.instance).platformRequest(this.url);
                              } catch (Exception e) {
                              }

                              return;
                           }
                        } else {
                           path = AppState.rootPath + AppState.musicDir + fileName + "." + format;
                        }

                        DownloadItem item = new DownloadItem(this.url, path, true);
                        MediaUtils.handleResult(AppState.downloadManager, item);
                     } else {
                        // Other URLs are saved under the text after their last '/', with
                        // separators made safe.
                        String path = AppState.rootPath + AppState.downloadDir + fileNamePart(this.url.substring(this.url.lastIndexOf(47) + 1));
                        DownloadItem item = new DownloadItem(this.url, path, true);
                        MediaUtils.handleResult(AppState.downloadManager, item);
                     }
                  } else {
                     try {
                        ((MIDhack)KuGouPlayer.instance).platformRequest(this.url);
                     } catch (Exception e) {
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            break;
         case -4:
            this.scrollDown();
            return;
         case -3:
            this.scrollUp();
            return;
         case -2:
            if (!this.dialogShown) {
               // Undoes the offset left by a previous upward group selection before moving on.
               if (this.pairedIndex != -1 && !this.lastMoveDown) {
                  this.pairedIndex = -1;
                  ++this.selectedIndex;
               }

               this.lastMoveDown = true;
               if (this.selectedIndex < this.lines.size() - 1) {
                  if (this.selectedIndex != -1) {
                     // Steps forward past lines still marked focused, such as members of a group
                     // highlighted earlier.
                     while(this.selectedIndex < this.lines.size() - 1) {
                        ++this.selectedIndex;
                        if (!this.getLine(this.selectedIndex).focused) {
                           break;
                        }
                     }
                  } else {
                     this.selectedIndex = 0;
                  }

                  // Skips mode-0 TextItems, but never past the last line.
                  while(this.selectedIndex > 0 && this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 0 && this.selectedIndex < this.lines.size() - 1) {
                     ++this.selectedIndex;
                  }

                  this.selectLine(this.selectedIndex);
                  // A wrapped mode-1 text line is one part of a multi-line link. Its following
                  // parts with the same headIndex are highlighted together.
                  if (this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 1 && ((TextItem)this.getLine(this.selectedIndex)).wrapped) {
                     // Highlight the following lines of the same group together
                     boolean extended = false;
                     int group = ((TextItem)this.getLine(this.selectedIndex)).headIndex;
                     this.pairedIndex = this.selectedIndex;

                     // Each further member is marked focused after selectLine has run, so those
                     // flags survive. If at least one member was passed, selectedIndex is stepped
                     // back onto the last member, and pairedIndex keeps the first.
                     for(++this.selectedIndex; this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 1 && ((TextItem)this.getLine(this.selectedIndex)).wrapped && ((TextItem)this.getLine(this.selectedIndex)).headIndex == group; ++this.selectedIndex) {
                        this.getLine(this.selectedIndex).focused = true;
                        if (this.selectedIndex >= this.lines.size() - 1) {
                           break;
                        }

                        extended = true;
                     }

                     if (extended) {
                        --this.selectedIndex;
                     }
                  }

                  int size = this.lines.size();
                  // Scrolls down in two-thirds steps until the selection is above lastVisibleIndex
                  // or the content end is reached. After each step, lastVisibleIndex becomes the
                  // last line whose bottom still fits.
                  if (this.selectedIndex >= this.lastVisibleIndex && this.contentHeight + this.scrollY > this.height) {
                     while(this.selectedIndex >= this.lastVisibleIndex && this.contentHeight + this.scrollY > this.height) {
                        this.scrollY -= (this.height << 1) / 3;

                        for(int i = 0; i < size; ++i) {
                           if (((BaseItem)this.lines.elementAt(i)).top + ((BaseItem)this.lines.elementAt(i)).height + this.scrollY > this.height) {
                              this.lastVisibleIndex = i - 1;
                              break;
                           }
                        }

                        // Keeps lastVisibleIndex within the list when no line overflows the view.
                        this.lastVisibleIndex = Math.min(size - 1, this.lastVisibleIndex);
                     }

                     this.renderLines();
                  }
               }

               // The thumb is recomputed even when the selection did not move.
               this.scrollBarY = -this.scrollY / this.pageStep * this.scrollBarHeight;
               this.scrollBarY += this.barY;
               return;
            }
            break;
         case -1:
            if (!this.dialogShown) {
               // Mirrors the downward case: undoes the +1 offset left by a downward group
               // selection.
               if (this.pairedIndex != -1 && this.lastMoveDown) {
                  this.pairedIndex = -1;
                  --this.selectedIndex;
               }

               this.lastMoveDown = false;
               if (this.selectedIndex >= 0) {
                  --this.selectedIndex;
                  if (this.selectedIndex >= 0) {
                     while(this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 0 && this.selectedIndex > 0) {
                        --this.selectedIndex;
                     }

                     this.selectLine(this.selectedIndex);
                     if (this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 1 && ((TextItem)this.getLine(this.selectedIndex)).wrapped) {
                        // Highlight the preceding lines of the same group together
                        boolean extended = false;
                        int group = ((TextItem)this.getLine(this.selectedIndex)).headIndex;
                        this.pairedIndex = this.selectedIndex;

                        // Marks the earlier members of the same group focused while walking back.
                        // The selection is then moved forward onto the first member, and
                        // pairedIndex keeps the line selected first.
                        for(--this.selectedIndex; this.getLine(this.selectedIndex) instanceof TextItem && ((TextItem)this.getLine(this.selectedIndex)).mode == 1 && ((TextItem)this.getLine(this.selectedIndex)).wrapped && group == ((TextItem)this.getLine(this.selectedIndex)).headIndex; --this.selectedIndex) {
                           this.getLine(this.selectedIndex).focused = true;
                           if (this.selectedIndex <= 0) {
                              break;
                           }

                           extended = true;
                        }

                        if (extended) {
                           ++this.selectedIndex;
                        }
                     }

                     // Scrolls up in two-thirds steps until the selection is at or after the first
                     // line whose top lies below originY, or the page top is reached.
                     if (this.selectedIndex < this.firstVisibleIndex && this.scrollY < 0) {
                        while(this.selectedIndex < this.firstVisibleIndex && this.scrollY < 0) {
                           this.scrollY += (this.height << 1) / 3;
                           int size = this.lines.size();

                           for(int i = 0; i < size; ++i) {
                              if (((BaseItem)this.lines.elementAt(i)).top + this.scrollY > this.originY) {
                                 this.firstVisibleIndex = i;
                                 break;
                              }
                           }
                        }

                        this.renderLines();
                     }
                  }
               }

               this.scrollBarY = -this.scrollY / this.pageStep * this.scrollBarHeight;
               this.scrollBarY += this.barY;
               return;
            }
            break;
         default:
            return;
         }
      }

   }

   public final void confirmPurchase(boolean confirmed) {
      if (confirmed) {
         SmsSender sender;
         (sender = new SmsSender()).prepare(AppState.serverInfo.getPort(), AppState.serverInfo.getDirective());
         if (!sender.send()) {
            // A failed send is reported with status 0, and the order fields are cleared before the
            // message box is pushed.
            DdongUrls.reportOrder(1, this.orderKey, this.orderExtra, 0);
            this.orderExtra = this.orderKey = "";
            AppState.windowStack.push(new ScrollText("提示", "扣费失败,请重试!", "确定", null, 26));
         } else {
            try {
               // Parses song and songformat as handleKey does, but a purchased track is always
               // saved in the music directory.
               String song = this.url.substring(this.url.toLowerCase().indexOf("song=") + 5);
               String format = this.url.substring(this.url.toLowerCase().indexOf("songformat=") + 11);
               if (song.indexOf(38) != -1) {
                  song = song.substring(0, song.indexOf(38));
               }

               if (format.indexOf(38) != -1) {
                  format = format.substring(0, format.indexOf(38));
               }

               String fileName = fileNamePart(UrlDecoder.decode(song));
               String path = AppState.rootPath + AppState.musicDir + fileName + "." + fileNamePart(format);
               DownloadItem item = new DownloadItem(this.url, path, true);
               MediaUtils.handleResult(AppState.downloadManager, item);
               // Success is reported only after the download has been queued. An exception skips
               // the report and leaves the order fields set.
               DdongUrls.reportOrder(1, this.orderKey, this.orderExtra, 1);
               this.orderExtra = "";
               this.orderKey = "";
               AppState.windowStack.push(new ScrollText("提示", "订购成功,正在下载!", "确定", null, 26));
            } catch (Exception e) {
            }
         }
      } else {
         // A declined purchase is reported with 0 as the first argument.
         DdongUrls.reportOrder(0, this.orderKey, this.orderExtra, 0);
         this.orderExtra = "";
         this.orderKey = "";
      }

   }

   public static void purchaseColorRing(String id, String itemId) {
      SmsSender sender = new SmsSender();
      // Sends only when serverInfo has a non-blank port. The directive is followed by a space and
      // the item id.
      if (AppState.serverInfo != null && AppState.serverInfo.getPort() != null && !AppState.serverInfo.getPort().trim().equals("")) {
         sender.prepare(AppState.serverInfo.getPort(), AppState.serverInfo.getDirective() + " " + itemId);
         if (sender.send()) {
            try {
               DdongUrls.reportOrder(1, id, "20", 1);
               AppState.windowStack.push(new ScrollText("提示", "彩铃订购成功!", "确定", null, 26));
            } catch (Exception e) {
            }
         } else {
            DdongUrls.reportOrder(1, id, "20", 0);
            AppState.windowStack.push(new ScrollText("提示", "扣费失败,请重试!", "确定", null, 26));
         }
      } else {
         // Without a usable port, it refreshes the server data and reports a failed order.
         DdongUrls.refresh();
         DdongUrls.reportOrder(1, id, "20", 0);
         AppState.windowStack.push(new ScrollText("提示", "扣费失败,请重试!", "确定", null, 26));
      }

   }

   private static String fileNamePart(String name) {
      // Replaces both path separators with '_', so "a/b\c" becomes "a_b_c".
      return name.replace('/', '_').replace('\\', '_');
   }

   public final void addLine(BaseItem item) {
      this.lines.addElement(item);
   }

   public final void clearLines() {
      this.lines.removeAllElements();
   }

   public final BaseItem getLine(int idx) {
      // Indexes past the end return the last line; indexes are clamped only from above.
      int i = Math.min(idx, this.lines.size() - 1);
      return (BaseItem)this.lines.elementAt(i);
   }

   public final void selectLine(int idx) {
      // Leaves exactly one line focused; an index outside the list clears the focus on every line.
      for(int i = 0; i < this.lines.size(); ++i) {
         if (idx == i) {
            ((BaseItem)this.lines.elementAt(i)).focused = true;
         } else {
            ((BaseItem)this.lines.elementAt(i)).focused = false;
         }
      }

   }

   public static int measureText(String t) {
      return font.stringWidth(t);
   }

   /**
    * Resets scrolling, selection and the dialog, but keeps the lines, tabs and history.
    */
   public final void reset() {
      this.scrollY = 0;
      this.selectedIndex = -1;
      this.scrollBarY = 0;
      this.dialogShown = false;
      this.actionType = 0;
      this.scrollBarVisible = false;
   }

   public final void goForward() {
      // Needs an entry after historyPos. navigating tells the next pushNavigation not to add an
      // entry for this page.
      if (this.historyPos >= 0 && this.historyPos <= this.navHistory.size() - 2) {
         this.navigating = true;
         String target = ((HistoryEntry)this.navHistory.elementAt(this.historyPos + 1)).url;
         this.tabIndex = ((HistoryEntry)this.navHistory.elementAt(this.historyPos + 1)).tabIndex;
         ++this.historyPos;
         this.startLoad(target, null, "GET");
      }
   }

   public final void goBack() {
      // Needs an entry before historyPos; it restores that entry's tab before loading.
      if (this.historyPos > 0 && this.historyPos < this.navHistory.size()) {
         this.navigating = true;
         String target = ((HistoryEntry)this.navHistory.elementAt(this.historyPos - 1)).url;
         this.tabIndex = ((HistoryEntry)this.navHistory.elementAt(this.historyPos - 1)).tabIndex;
         --this.historyPos;
         this.startLoad(target, null, "GET");
      }
   }

   public final void reload() {
      // Drops the cache entry stored under the URL with tracking parameters added, then reloads.
      // The reload does nothing if a load is already pending or running.
      PageFetcher.deleteCache(appendTrackingParams(this.currentUrl));
      this.startLoad(this.currentUrl, null, "GET");
   }

   public final void recordFailure(String key) {
      int size = this.failureCounts.size();

      for(int i = 0; i < size; ++i) {
         UrlCount entry;
         // A matching entry is removed and added again with count+1, so recently failed keys move
         // to the end.
         if ((entry = (UrlCount)this.failureCounts.elementAt(i)).url.equals(key)) {
            int count = entry.count;
            this.failureCounts.removeElementAt(i);
            this.failureCounts.addElement(new UrlCount(key, count + 1));
            return;
         }
      }

      this.failureCounts.addElement(new UrlCount(key, 1));
   }

   public final boolean hasFailedTwice(String key) {
      int size = this.failureCounts.size();

      for(int i = 0; i < size; ++i) {
         UrlCount entry;
         // True once the same key has been recorded at least twice.
         if ((entry = (UrlCount)this.failureCounts.elementAt(i)).url.equals(key) && entry.count >= 2) {
            return true;
         }
      }

      return false;
   }

   public final void loadUrl(String target) {
      this.startLoad(target, null, "GET");
   }

   public final void pushNavigation(String pageUrl) {
      // The current tab remembers the most recent page shown in it.
      if (this.tabIndex < this.tabs.size()) {
         ((StringPair)this.tabs.elementAt(this.tabIndex)).second = pageUrl;
      }

      if (this.navigating) {
         this.navigating = false;
      } else {
         // The first page starts the list at position 0.
         if (this.navHistory.isEmpty()) {
            this.navHistory.addElement(new HistoryEntry(null, pageUrl, this.tabIndex));
            this.historyPos = 0;
            return;
         }

         int size = this.navHistory.size();
         int i = this.historyPos;

         // Drop forward entries beyond the current position
         while(i < size - 1) {
            this.navHistory.removeElementAt(this.navHistory.size() - 1);
            ++i;
         }

         this.navHistory.addElement(new HistoryEntry(null, pageUrl, this.tabIndex));
         ++this.historyPos;
      }

   }

   public final void addHistory(String pageUrl) {
      // Keeps at most 20 entries by removing the oldest first.
      if (this.history.size() >= 20) {
         this.history.removeElementAt(0);
      }

      String title = "";
      // The title comes from the current card, or is empty when there is none.
      if (this.card != null) {
         title = this.card.title;
      }

      this.history.addElement(new HistoryEntry(title, pageUrl, this.tabIndex));
   }

   public final void setBounds(int x, int y, int w, int h) {
      // originX is always 0, whatever x is passed in.
      this.originX = 0;
      this.originY = y;
      this.width = w;
      this.height = h;
      // Each call allocates a new back buffer sized to the view.
      this.backBuffer = Image.createImage(w, h);
      this.backGraphics = this.backBuffer.getGraphics();
      this.scrollBarX = this.width - 3;
      // For example, a 320-pixel screen, barY 30, padding 10 and spacing 21 give (320-60-10)/21 =
      // 11 rows.
      this.visibleLines = (AppState.screenHeight - this.barY - this.barY - this.topPadding) / this.lineSpacing;
   }

   public final void cancelLoad() {
      // Cancelling has effect only while loading. It flags the thread as aborted and disconnects
      // any open connection.
      if (this.loadState == 2) {
         this.loadState = 0;
         if (this.loader != null) {
            this.loader.aborted = true;
            if (this.loader.connection != null) {
               this.loader.connection.disconnect();
            }

            this.progress = 0;
            this.loader = null;
         }
      }

   }

   public final void startLoad(String requestUrl, byte[] body, String method) {
      try {
         // A new load starts only from idle or state 3; requests made while one is pending or
         // running are dropped.
         if (this.loadState == 3 || this.loadState == 0) {
            this.loadState = 1;
            this.cardEvent = null;
            this.timer = null;
            this.loader = null;
            this.loader = new PageLoadThread(this, requestUrl, body, method);
            // The old loader reference is dropped, and the new thread runs at maximum priority.
            this.loader.setPriority(Thread.MAX_PRIORITY);
            this.loader.start();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static String appendTrackingParams(String target) {
      if (target.indexOf("selfbrowse=kugouse") == -1) {
         // Adds '?' unless a '?' appears after the first character. The user id and os are then
         // always appended with '&'.
         if (target.indexOf(63) > 0) {
            target = target + "&selfbrowse=kugouse";
         } else {
            target = target + "?selfbrowse=kugouse";
         }
      }

      if (target.indexOf("kg_uid=") == -1) {
         target = target + "&kg_uid=" + DdongUrls.getUserId();
      }

      if (target.indexOf("os=") == -1) {
         target = target + "&os=" + DdongUrls.os;
      }

      return target;
   }

   public final void addTab(String title, String tabUrl) {
      this.tabs.addElement(new StringPair(title, tabUrl));
      // The same title and URL go into both lists, but allTabs keeps the original URL.
      this.allTabs.addElement(new StringPair(title, tabUrl));
   }

   public final String getFirstTabUrl(int index) {
      return ((StringPair)this.tabs.elementAt(0)).second;
   }

   public final String getTabUrl(int index) {
      // Reads the tab's original URL, not the latest page that pushNavigation stored in tabs.
      return ((StringPair)this.allTabs.elementAt(index)).second;
   }

   static int setContentHeight(BrowserView view, int value) {
      // Returns the value it assigned.
      return view.contentHeight = value;
   }

   static int getContentHeight(BrowserView view) {
      return view.contentHeight;
   }

   static int getPageStep(BrowserView view) {
      return view.pageStep;
   }
}
