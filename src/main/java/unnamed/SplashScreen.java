/*
 * Drives application startup in two states. State 1 shows a logo image, the downloaded splash if
 * valid or else the skin's bundled logo, until more than 30 update frames have passed and appReady
 * is set. State 2 performs one initialization step per update call while paintText shows the logo
 * text line with the same index: stored settings and records, directories and user code, language,
 * skin, then the music database, playback resume, equalizer and background network tasks. The step
 * index is shared by update and paintText and is capped at the last logo line index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

import kg.KuGouPlayer;

public final class SplashScreen implements PlayerListener {
   private PlaylistManager controller;
   /**
    * 0 until start, 1 while the logo shows, 2 while startup steps run.
    */
   private int state;
   private Image logoImage;
   private int frameCounter;
   /**
    * Index both of the startup step run by update and of the logo line painted by paintText.
    */
   int step;
   /**
    * Loaded once from a resource split on carriage returns and shared by all instances; its length
    * bounds step.
    */
   private static String[] logoLines;
   private boolean promoChecked = false;

   public SplashScreen(PlaylistManager controller) {
      this.controller = controller;
   }

   /**
    * The lines are read only once per process; setState(1) then loads the logo image.
    */
   public final void start() {
      if(logoLines == null) {
         logoLines = ThemeResources.readSplitResource("lang/logo.txt", '\r');
      }

      this.setState(1);
   }

   /**
    * Frees the current state's resources without changing state.
    */
   public final void leave() {
      this.releaseState(this.state);
   }

   public final void paint(Graphics g) {
      g.setColor(16777215);
      g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
      g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
      switch(this.state) {
      case 1:
         // Anchor 20 is TOP|LEFT, so the logo's top-left corner is at the screen origin.
         g.drawImage(this.logoImage, 0, 0, 20);
         return;
      default:
      }
   }

   public final void paintText(Graphics g) {
      switch(this.state) {
      case 1:
         return;
      case 2:
         if(logoLines == null || this.step >= logoLines.length) {
            return;
         }

         g.setColor(16777215);
         g.setFont(ThemeResources.fontTable[26]);
         // Anchor 33 is HCENTER|BOTTOM with y at screen height, so the line sits on the bottom
         // edge.
         g.drawString(logoLines[this.step], AppState.screenWidth >> 1, AppState.screenHeight, 33);
      default:
      }
   }

   public final void update() {
      switch(this.state) {
      case 1:
         // frameCounter is tested before incrementing, so the switch happens on the 32nd update at
         // the earliest and only once appReady is true; until then the counter keeps growing.
         if(this.frameCounter++ > 30 && AppState.appReady) {
            this.setState(2);
            return;
         }
         break;
      case 2:
         switch(this.step) {
         case 0:
            RecordStorage.loadPlayerSettings();
            RecordStorage.loadState();
            RecordStorage.loadSignCheck();
            RecordStoreChecker fontStore;
            // The font record is read back in the order it is written below, a boolean for bold
            // then an int size; a missing store is created from the current values.
            if((fontStore = new RecordStoreChecker("font")).exists()) {
               try {
                  RecordStore store;
                  byte[] record = (store = RecordStore.openRecordStore(fontStore.storeName, false)).getRecord(1);
                  ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
                  DataInputStream in;
                  AppState.boldFont = (in = new DataInputStream(byteIn)).readBoolean();
                  AppState.fontSize = in.readInt();
                  in.close();
                  store.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  RecordStore store = RecordStore.openRecordStore(fontStore.storeName, true);
                  ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                  DataOutputStream out;
                  (out = new DataOutputStream(byteOut)).writeBoolean(AppState.boldFont);
                  out.writeInt(AppState.fontSize);
                  byte[] data = byteOut.toByteArray();
                  out.close();
                  store.addRecord(data, 0, data.length);
                  store.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            StateStore alarmStore;
            // The alarm record layout is boolean, long, int, int, and reader and writer must keep
            // that order.
            if((alarmStore = new StateStore("alarmClock")).exists()) {
               try {
                  RecordStore store;
                  byte[] record = (store = RecordStore.openRecordStore(alarmStore.storeName, false)).getRecord(1);
                  ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
                  DataInputStream in;
                  AppState.alarmOn = (in = new DataInputStream(byteIn)).readBoolean();
                  AppState.alarmTime = in.readLong();
                  AppState.alarmHour = in.readInt();
                  AppState.alarmMinute = in.readInt();
                  in.close();
                  store.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  RecordStore store = RecordStore.openRecordStore(alarmStore.storeName, true);
                  ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                  DataOutputStream out;
                  (out = new DataOutputStream(byteOut)).writeBoolean(AppState.alarmOn);
                  out.writeLong(AppState.alarmTime);
                  out.writeInt(AppState.alarmHour);
                  out.writeInt(AppState.alarmMinute);
                  byte[] data = byteOut.toByteArray();
                  out.close();
                  store.addRecord(data, 0, data.length);
                  store.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            SettingsScreen.applyLyricFont();
            MediaUtils.initRootDirs();
            String charset = "UTF-8";

            try {
               Calendar calendar;
               // The stamp joins year, one-based month and day with no separators or padding, and
               // is compared with the text readSavedDate finds in music.db.
               String year = String.valueOf((calendar = Calendar.getInstance(TimeZone.getDefault())).get(Calendar.YEAR));
               String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
               String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
               String today;
               if(!(today = new StringBuffer().append(year).append(month).append(day).toString()).equals(readSavedDate())) {
                  // On a new day music.db is deleted and recreated holding only the date record,
                  // with its parent directories created first.
                  String dbPath = new StringBuffer().append(AppState.rootPath).append("DDong/data/").append("music.db").toString();
                  FileUtils files;
                  (files = new FileUtils()).deleteFile(dbPath);
                  files.createDirectory(new StringBuffer().append(AppState.rootPath).append("DDong/").toString());
                  files.createDirectory(new StringBuffer().append(AppState.rootPath).append("DDong/data/").toString());
                  files.createFile(dbPath);
                  // record layout: 6-byte tag, 4-byte length, then the date text
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  // The two CJK characters encode to six UTF-8 bytes, matching the tag buffer size
                  // readSavedDate reads.
                  out.write("时间".getBytes(charset));
                  byte[] dateBytes = today.getBytes(charset);
                  out.write(MediaUtils.toBytes(dateBytes.length));
                  out.write(dateBytes);
                  files.writeFile(dbPath, out.toByteArray());
                  out.close();
               }
            } catch (Exception e) {
            }
            break;
         case 1:
            MediaUtils.initRootDirs();
            this.controller.ensureDirectories();
            FileUtils dirs;
            // The subfolders for music, lyrics, background images and audition files are created
            // only when this call returns true.
            if((dirs = new FileUtils()).createDirectory(new StringBuffer().append(AppState.rootPath).append("DDong/").toString())) {
               dirs.createDirectory(new StringBuffer().append(AppState.rootPath).append(AppState.musicDir).toString());
               dirs.createDirectory(new StringBuffer().append(AppState.rootPath).append(AppState.lyricsDir).toString());
               dirs.createDirectory(new StringBuffer().append(AppState.rootPath).append(AppState.bgImagesDir).toString());
               dirs.createDirectory(new StringBuffer().append(AppState.rootPath).append(AppState.auditionDir).toString());
            }

            // Version check and user code need appReady; otherwise this step skips them.
            if(AppState.appReady) {
               RecordStorage.checkVersion();
               AppState.userCode = DdongUrls.toUserCode(DdongUrls.getUserId(), 31);
            }
            break;
         case 2:
            ThemeResources.loadLanguage();
            break;
         case 3:
            ThemeResources.loadSkinConfig(AppState.skinPath);
            ThemeResources.loadSkin(AppState.skinPath);
            Drawing.init(AppState.renderMode);
            ThemeResources.loadBackground(true);
            break;
         case 4:
            // Without sign checking the lists are initialized and table window 8 pushed; this
            // break leaves the step switch, so the database load, equalizer and network tasks
            // below are skipped, but step still advances.
            if(!AppState.signCheckEnabled) {
               this.controller.initLists();
               KuGouPlayer.game.setScreen(3);
               AppState.windowStack.pushFromTable(8);
               break;
            }

            // displayMode is set and the screen repainted synchronously so the change is visible
            // before the blocking database load.
            AppState.displayMode = 2;
            KuGouPlayer.game.repaint();
            KuGouPlayer.game.serviceRepaints();
            // A failed load marks startup done and pushes a two-button ScrollText prompt about
            // scanning.
            if(!this.controller.loadDatabase()) {
               KuGouPlayer.game.setScreen(3);
               AppState.displayMode = 0;
               AppState.startupDone = true;
               AppState.windowStack.push(new ScrollText("Сканирование", "Начать поиск музыки на карте памяти?", "Да", "Нет", 26));
            } else {
               KuGouPlayer.game.setScreen(3);
               // If the saved queue cannot be restored, resumeTrackIndex becomes -1 so the
               // autoStart branch below applies instead.
               if(!this.controller.setQueue(AppState.resumePath, AppState.resumeListIndex)) {
                  AppState.resumeTrackIndex = -1;
               }

               checkPromotion();
               // With nothing to resume, autoStart queues the allmusic* list and plays its first
               // entry, but only if no song is current.
               if(AppState.resumeTrackIndex == -1 && AppState.autoStart) {
                  if(this.controller.getCurrentSong() == null) {
                     this.controller.setQueue("allmusic*", 0);
                     this.controller.playAt(0);
                  }
               } else if(AppState.resumeTrackIndex >= 0 && AppState.resumeTrackIndex < this.controller.getQueue().size()) {
                  if(this.controller.playIndex(AppState.resumeTrackIndex) != 1) {
                     AppState.windowStack.pushFromTable(0);
                  } else {
                     this.controller.seekTo(AppState.lastPosition);
                     if(AppState.autoStart) {
                        this.controller.resume();
                     }

                     // Because of the short-circuit, loadSinger runs only when backgroundMode is
                     // 0; its result goes to albumArtLoaded, and a true result reloads the
                     // background.
                     if(AppState.backgroundMode != 0 || (AppState.albumArtLoaded = AppState.singerLoader.loadSinger(this.controller.getCurrentSong()))) {
                        ThemeResources.loadBackground(true);
                     }
                  }
               }

               AppState.displayMode = 0;
               AppState.startupDone = true;
               checkPromotion();
            }

            if(AppState.equalizerSupported) {
               // Custom levels are fetched from storage once and kept on the game object.
               if(KuGouPlayer.game.customEqLevels == null) {
                  KuGouPlayer.game.customEqLevels = RecordStorage.getCustomEq();
               }

               // Preset 0 disables, 1 to 6 enable the same-numbered preset, and 7 applies the
               // custom levels or preset 0 when none are stored; other values leave the equalizer
               // as it is.
               switch(AppState.eqPreset) {
               case 0:
                  AppState.equalizer.setEnabled(false);
                  break;
               case 1:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(1);
                  break;
               case 2:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(2);
                  break;
               case 3:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(3);
                  break;
               case 4:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(4);
                  break;
               case 5:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(5);
                  break;
               case 6:
                  AppState.equalizer.setEnabled(true);
                  AppState.equalizer.setPreset(6);
                  break;
               case 7:
                  AppState.equalizer.setEnabled(true);
                  if(KuGouPlayer.game.customEqLevels == null) {
                     AppState.equalizer.setPreset(0);
                  } else {
                     AppState.equalizer.setLevels(KuGouPlayer.game.customEqLevels);
                  }
               }
            }

            // Network tasks run only when showLyrics is set; DateSyncTask gets its own thread so
            // its date and splash work does not block this update.
            if(AppState.showLyrics) {
               DdongUrls.loadAnnouncement(37300);
               (new Thread(new DateSyncTask(this))).start();
               DdongUrls.checkUpdate(37300, false);
               DdongUrls.loadProfile();
               DdongUrls.loadLinks();
               DdongUrls.loadAds();
               DdongUrls.loadPosAd();
               AppState.spectrum.setActive(false);
            }
         }

         // step moves forward by one per update and stops at the last logo line index, where later
         // updates keep running that index's case, which does nothing for indexes above 4.
         this.step = Math.min(logoLines.length - 1, this.step + 1);
      }

   }

   /**
    * Scans music.db as a run of records, each a 6-byte tag, a 4-byte length and that many value
    * bytes, and returns the value of the first date-tag record; a missing or unreadable file, no
    * such record, an exception or running out of memory all give an empty string.
    */
   private static String readSavedDate() {
      String charset = "UTF-8";

      try {
         String dbPath;
         if(!FileUtils.fileExists(dbPath = new StringBuffer().append(AppState.rootPath).append("DDong/data/").append("music.db").toString())) {
            return "";
         } else {
            // The loop counts this single slot down by each read and stops when it reaches zero.
            int[] remaining = new int[1];
            InputStream in;
            if((in = FileUtils.readFile(dbPath, remaining)) == null) {
               return "";
            } else {
               byte[] tag = new byte[6];
               byte[] lengthBytes = new byte[4];

               int read;
               while(remaining[0] > 0 && (read = in.read(tag)) != -1) {
                  remaining[0] -= read;
                  String tagName = new String(tag, charset);
                  remaining[0] -= in.read(lengthBytes);
                  int size;
                  // Records with a zero or negative length have no value bytes read and are passed
                  // over.
                  if((size = (int)MediaUtils.fromBytes(lengthBytes)) > 0) {
                     byte[] value = new byte[size];
                     in.read(value);
                     remaining[0] -= size;
                     if(tagName.equals("时间")) {
                        String date = new String(value, charset);
                        in.close();
                        return date;
                     }
                  }
               }

               in.close();
               return "";
            }
         }
      } catch (Exception e) {
         return "";
      } catch (OutOfMemoryError e) {
         return "";
      }
   }

   public final void setState(int newState) {
      // Setting the same state does nothing; otherwise the old state's resources are released
      // first.
      if(newState != this.state) {
         this.releaseState(this.state);
         switch(newState) {
         case 1:
            try {
               String path;
               if(SplashItem.isSplashValid()) {
                  MediaUtils.initRootDirs();
                  path = new StringBuffer().append(AppState.rootPath).append("DDong/splash/").append("splash_logo.jpg").toString();
                  this.logoImage = SplashItem.loadImage(path);
               }

               // The bundled skin logo is the fallback when the splash is invalid or its image
               // failed to load, and it is also retried after any exception.
               if(this.logoImage == null) {
                  path = new StringBuffer().append("/").append(AppState.skinPath).append("/kugou_logo.jpg").toString();
                  this.logoImage = Image.createImage(path);
               }
            } catch (Exception e) {
               try {
                  String path = new StringBuffer().append("/").append(AppState.skinPath).append("/kugou_logo.jpg").toString();
                  this.logoImage = Image.createImage(path);
               } catch (IOException e1) {
                  ;
               }
            }

            // Resetting the counter restarts the 30-frame minimum; case 1 falls through so state
            // is assigned for every new state.
            this.frameCounter = 0;
         default:
            this.state = newState;
         }
      }
   }

   private void releaseState(int oldState) {
      // Leaving state 1 drops the logo image; every call then falls through to System.gc().
      switch(oldState) {
      case 1:
         this.logoImage = null;
      default:
         System.gc();
      }
   }

   public final void playerUpdate(Player player, String event, Object data) {
      // Compares by reference with the literal; on end of media the player is closed and, if
      // appReady, startup moves to state 2.
      if(event == "endOfMedia") {
         player.close();
         if(AppState.appReady) {
            this.setState(2);
         }
      }

   }

   public final void checkPromotion() {
      // The flag is set first, so the promotion prompt below never runs.
      this.promoChecked = true;
      if(!this.promoChecked && AppState.displayMode == 0) {
         // Promotion.data holds the value 37300 as text; a match means the prompt was already
         // shown.
         String path = new StringBuffer().append("file:///").append(AppState.rootPath).append("DDong/Promotion.data").toString();
         FileConnection connection = null;
         InputStream in = null;
         byte[] buffer = new byte[10];
         String version = String.valueOf(37300);

         try {
            if((connection = (FileConnection)Connector.open(path, 1)).exists()) {
               // Up to 10 bytes are read, which covers the five-digit string.
               int read = (in = connection.openInputStream()).read(buffer, 0, buffer.length);
               String saved = new String(buffer, 0, read);
               if(saved.equals(version)) {
                  this.promoChecked = true;
                  return;
               }
            }
         } catch (Exception e) {
         } finally {
            // Each close has its own try because either object may still be null.
            try {
               connection.close();
            } catch (Exception e) {
               ;
            }

            try {
               in.close();
            } catch (Exception e) {
               ;
            }

         }

         try {
            // promoChecked takes the result of pushing table window 30; only a true result writes
            // the marker file.
            this.promoChecked = AppState.windowStack.pushFromTable(30);
         } catch (Exception e) {
         }

         FileConnection output = null;
         OutputStream out = null;
         if(this.promoChecked) {
            try {
               // Any old file is deleted and then recreated in write mode so it holds exactly the
               // new text.
               if((output = (FileConnection)Connector.open(path, 1)).exists()) {
                  output.delete();
                  output.close();
               }

               output = null;
               (output = (FileConnection)Connector.open(path, 2)).create();
               byte[] bytes = version.getBytes();
               (out = output.openOutputStream()).write(bytes);
               out.flush();
            } catch (Exception e) {
            } finally {
               try {
                  out.close();
               } catch (Exception e) {
                  ;
               }

               try {
                  output.close();
               } catch (Exception e) {
                  ;
               }

            }
         }
      }
   }
}
