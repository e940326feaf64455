/*
 * Saves and loads several groups of settings, each in its own record store held by a
 * RecordStoreWrapper in a static field: player settings, resume state, a version flag, three
 * date-like int triples, a sign-check flag, a five-band custom equaliser and an announcement
 * string. Every method first calls ensureSize on its store. When that returns false, the method
 * does nothing or returns a default. Loaders copy stored values into AppState fields and savers
 * copy them back, so each load and save pair must use the same index order, starting at record 1.
 * Every reader except checkVersion treats a store that reports exactly one record as holding no
 * saved data.
 */
package unnamed;

import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {

   /**
    * Each wrapper is created once, when the class loads, and its getter and setter share it. The
    * string is the record store name, so renaming it leaves data saved under the old name
    * unreachable.
    */
   private static RecordStoreWrapper playerStore = new RecordStoreWrapper("kugou_player");
   private static RecordStoreWrapper stateStore = new RecordStoreWrapper("kugou_state");
   private static RecordStoreWrapper versionStore = new RecordStoreWrapper("kugou_version");
   /**
    * hintStore, updateCheckStore and lastRunStore use the same layout: three ints at indexes 1, 2
    * and 3.
    */
   private static RecordStoreWrapper hintStore = new RecordStoreWrapper("kugou_update1");
   private static RecordStoreWrapper updateCheckStore = new RecordStoreWrapper("kugou_update2");
   private static RecordStoreWrapper lastRunStore = new RecordStoreWrapper("kugou_update3");
   private static RecordStoreWrapper signCheckStore = new RecordStoreWrapper("kugou_signcheck");
   private static RecordStoreWrapper customEqStore = new RecordStoreWrapper("kugou_customeq");
   private static RecordStoreWrapper announceStore = new RecordStoreWrapper("kugou_announce");

   /**
    * Returns the chars at index 1 as a String. It returns "0" when ensureSize fails, when the
    * store holds one record, or when getNumRecords reports the store not open.
    */
   public static String getAnnounce() {
      if(announceStore.ensureSize(2)) {
         try {
            if(announceStore.store.getNumRecords() == 1) {
               return "0";
            }
            return new String(announceStore.getChars(1));
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
            return "0";
         }
      }
      return "0";
   }

   /**
    * Stores the text as chars at index 1. A null announce throws NullPointerException at
    * toCharArray before anything is written.
    */
   public static void setAnnounce(String announce) {
      if(announceStore.ensureSize(2)) {
         announceStore.putChars(1, announce.toCharArray());
      }

   }

   /**
    * Compares the int at index 1 with 37300 and copies the flag at index 2 into
    * AppState.versionUpdated on every call. Example: if 37200 is stored, it writes 37300, sets the
    * flag true and calls DdongUrls.register. On the next call the versions match, so nothing is
    * written, yet the flag still reads true until clearVersionFlag resets it.
    */
   public static void checkVersion() {
      if(versionStore.ensureSize(3)) {
         int storedVersion = versionStore.getInt(1);
         if(37300 != storedVersion) {
            versionStore.getInt(1);
            versionStore.putInt(1, 37300);
            versionStore.putBoolean(2, true);
            // register runs only when the stored version differs, not on every call.
            DdongUrls.register(37300);
         }

         AppState.versionUpdated = versionStore.getBoolean(2);
      }

   }

   /**
    * Clears the stored flag and its in-memory copy together, so later checkVersion calls keep
    * reporting false until the stored version changes again.
    */
   public static void clearVersionFlag() {
      if(versionStore.ensureSize(3)) {
         versionStore.putBoolean(2, false);
         AppState.versionUpdated = false;
      }

   }

   /**
    * Stores the flag at index 1, which is where loadSignCheck reads it.
    */
   public static void setSignCheck(boolean enabled) {
      if(signCheckStore.ensureSize(2)) {
         signCheckStore.putBoolean(1, enabled);
      }

   }

   /**
    * Sets AppState.signCheckEnabled and defaults to true when nothing has been stored. If
    * getNumRecords reports the store not open, the field keeps its previous value.
    */
   public static void loadSignCheck() {
      if(signCheckStore.ensureSize(2)) {
         try {
            if(signCheckStore.store.getNumRecords() == 1) {
               AppState.signCheckEnabled = true;
            } else {
               AppState.signCheckEnabled = signCheckStore.getBoolean(1);
            }
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         }

      }
   }

   /**
    * Returns a new three-int array filled from indexes 1 to 3. When ensureSize fails, the store
    * holds one record, or it is not open, the array stays all zeros, so callers cannot tell
    * unsaved values from saved zeros.
    */
   public static int[] getHintState() {
      int[] values = new int[3];
      int index = 1;
      if(hintStore.ensureSize(4)) {
         try {
            if(hintStore.store.getNumRecords() != 1) {
               values[0] = hintStore.getInt(index);
               index = index + 1;
               values[1] = hintStore.getInt(index);
               index = index + 1;
               values[2] = hintStore.getInt(index);
            }

            return values;
         } catch (RecordStoreNotOpenException ex) {
            return values;
         }
      } else {
         return values;
      }
   }

   /**
    * Writes the three values to indexes 1, 2 and 3, the order getHintState reads them in.
    */
   public static void setHintState(int first, int second, int third) {
      int index = 1;
      if(hintStore.ensureSize(4)) {
         hintStore.putInt(index, first);
         index = 2;
         hintStore.putInt(2, second);
         index = index + 1;
         hintStore.putInt(index, third);
      }

   }

   /**
    * Same layout and zero defaults as getHintState, applied to updateCheckStore.
    */
   public static int[] getUpdateCheckDate() {
      int[] values = new int[3];
      int index = 1;
      if(updateCheckStore.ensureSize(4)) {
         try {
            if(updateCheckStore.store.getNumRecords() != 1) {
               values[0] = updateCheckStore.getInt(index);
               index = index + 1;
               values[1] = updateCheckStore.getInt(index);
               index = index + 1;
               values[2] = updateCheckStore.getInt(index);
            }

            return values;
         } catch (RecordStoreNotOpenException ex) {
            return values;
         }
      } else {
         return values;
      }
   }

   /**
    * Writes to indexes 1, 2 and 3 in the order getUpdateCheckDate reads them.
    */
   public static void setUpdateCheckDate(int first, int second, int third) {
      int index = 1;
      if(updateCheckStore.ensureSize(4)) {
         updateCheckStore.putInt(index, first);
         index = 2;
         updateCheckStore.putInt(2, second);
         index = index + 1;
         updateCheckStore.putInt(index, third);
      }

   }

   /**
    * Same layout and zero defaults as getHintState, applied to lastRunStore.
    */
   public static int[] getLastRunDate() {
      int[] values = new int[3];
      int index = 1;
      if(lastRunStore.ensureSize(4)) {
         try {
            if(lastRunStore.store.getNumRecords() != 1) {
               values[0] = lastRunStore.getInt(index);
               index = index + 1;
               values[1] = lastRunStore.getInt(index);
               index = index + 1;
               values[2] = lastRunStore.getInt(index);
            }

            return values;
         } catch (RecordStoreNotOpenException ex) {
            return values;
         }
      } else {
         return values;
      }
   }

   /**
    * Writes to indexes 1, 2 and 3 in the order getLastRunDate reads them.
    */
   public static void setLastRunDate(int first, int second, int third) {
      int index = 1;
      if(lastRunStore.ensureSize(4)) {
         lastRunStore.putInt(index, first);
         index = 2;
         lastRunStore.putInt(2, second);
         index = index + 1;
         lastRunStore.putInt(index, third);
      }

   }

   /**
    * Fills the AppState player fields either with defaults or by reading indexes 1 to 27 in a
    * fixed order. That order must match savePlayerSettings field for field: adding a field to only
    * one of the two methods shifts every later value onto the wrong index and type.
    */
   public static void loadPlayerSettings() {
      int index = 1;
      // When ensureSize fails, no AppState field is touched; defaults are applied only in the
      // one-record case.
      if(playerStore.ensureSize(29)) {
         try {
            // Store holds no saved settings yet: fall back to defaults.
            if(playerStore.store.getNumRecords() == 1) {
               AppState.volume = 50;
               AppState.playMode = 1;
               AppState.sortOrder = 0;
               AppState.skinIndex = 0;
               AppState.showLyrics = true;
               AppState.soundOn = true;
               AppState.repeatMode = 2;
               AppState.autoStart = false;
               AppState.lastListIndex = 0;
               AppState.lastTrackIndex = 0;
               AppState.browsePath = "/";
               AppState.fontSize = 2;
               AppState.animEnabled = true;
               AppState.lightLevel = 7;
               AppState.eqPreset = 0;
               AppState.fullScreen = true;
               AppState.shuffle = false;
               AppState.brightness = 80;
               // The saved copies start equal to the live values, so both sets agree before the
               // user changes anything.
               AppState.savedFullScreen = AppState.fullScreen;
               AppState.savedSkinIndex = AppState.skinIndex;
               AppState.savedShowLyrics = AppState.showLyrics;
               AppState.savedSoundEnabled = AppState.soundOn;
               AppState.savedBrightness = AppState.brightness;
               AppState.nightMode = false;
               // toggleStates is built from nightMode and fullScreen with a constant false in the
               // middle slot. It is never stored itself, so both branches rebuild it.
               AppState.toggleStates = new boolean[]{AppState.nightMode, false, AppState.fullScreen};
               AppState.checkUpdates = true;
               AppState.channelCode = "ANMKG";
               AppState.channelId = "10658830";
            } else {
               AppState.volume = playerStore.getInt(index);
               index += 1;
               AppState.playMode = playerStore.getInt(index);
               index += 1;
               AppState.sortOrder = playerStore.getInt(index);
               index += 1;
               AppState.skinIndex = playerStore.getInt(index);
               index += 1;
               AppState.showLyrics = playerStore.getBoolean(index);
               index += 1;
               AppState.soundOn = playerStore.getBoolean(index);
               index += 1;
               AppState.repeatMode = playerStore.getInt(index);
               index += 1;
               AppState.autoStart = playerStore.getBoolean(index);
               index += 1;
               AppState.lastListIndex = playerStore.getInt(index);
               index += 1;
               AppState.lastTrackIndex = playerStore.getInt(index);
               index += 1;
               // Index 11 holds the browse path as chars.
               char[] pathChars = playerStore.getChars(index);
               index += 1;
               AppState.browsePath = new String(pathChars);
               AppState.fontSize = playerStore.getInt(index);
               index += 1;
               AppState.animEnabled = playerStore.getBoolean(index);
               index += 1;
               AppState.lightLevel = playerStore.getInt(index);
               index += 1;
               AppState.eqPreset = playerStore.getInt(index);
               index += 1;
               AppState.fullScreen = playerStore.getBoolean(index);
               index += 1;
               AppState.shuffle = playerStore.getBoolean(index);
               index += 1;
               AppState.brightness = playerStore.getInt(index);
               index += 1;
               AppState.savedFullScreen = playerStore.getBoolean(index);
               index += 1;
               AppState.savedSkinIndex = playerStore.getInt(index);
               index += 1;
               AppState.savedShowLyrics = playerStore.getBoolean(index);
               index += 1;
               AppState.savedSoundEnabled = playerStore.getBoolean(index);
               index += 1;
               AppState.savedBrightness = playerStore.getInt(index);
               index += 1;
               AppState.nightMode = playerStore.getBoolean(index);
               index += 1;
               // Built here because nightMode has just come from index 24 and fullScreen was
               // already read from index 16.
               AppState.toggleStates = new boolean[]{AppState.nightMode, false, AppState.fullScreen};
               // checkUpdates is at index 25. The two channel strings follow at 26 and 27, and
               // each becomes "" when getChars returns null.
               AppState.checkUpdates = playerStore.getBoolean(index);
               index += 1;
               char[] chars = playerStore.getChars(index);
               index += 1;
               if(chars == null) {
                  AppState.channelCode = "";
               } else {
                  AppState.channelCode = new String(chars);
               }

               chars = playerStore.getChars(index);
               if(chars == null) {
                  AppState.channelId = "";
               } else {
                  AppState.channelId = new String(chars);
               }
            }
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         }

      }
   }

   /**
    * Writes the same 27 fields, in the same order, that loadPlayerSettings reads. A null
    * browsePath, channelCode or channelId throws NullPointerException at toCharArray, after the
    * earlier indexes have already been rewritten.
    */
   public static void savePlayerSettings() {
      int index = 1;
      if(playerStore.ensureSize(29)) {
         playerStore.putInt(index, AppState.volume);
         index += 1;
         playerStore.putInt(index, AppState.playMode);
         index += 1;
         playerStore.putInt(index, AppState.sortOrder);
         index += 1;
         playerStore.putInt(index, AppState.skinIndex);
         index += 1;
         playerStore.putBoolean(index, AppState.showLyrics);
         index += 1;
         playerStore.putBoolean(index, AppState.soundOn);
         index += 1;
         playerStore.putInt(index, AppState.repeatMode);
         index += 1;
         playerStore.putBoolean(index, AppState.autoStart);
         index += 1;
         playerStore.putInt(index, AppState.lastListIndex);
         index += 1;
         playerStore.putInt(index, AppState.lastTrackIndex);
         index += 1;
         playerStore.putChars(index, AppState.browsePath.toCharArray());
         index += 1;
         playerStore.putInt(index, AppState.fontSize);
         index += 1;
         playerStore.putBoolean(index, AppState.animEnabled);
         index += 1;
         playerStore.putInt(index, AppState.lightLevel);
         index += 1;
         playerStore.putInt(index, AppState.eqPreset);
         index += 1;
         playerStore.putBoolean(index, AppState.fullScreen);
         index += 1;
         playerStore.putBoolean(index, AppState.shuffle);
         index += 1;
         playerStore.putInt(index, AppState.brightness);
         index += 1;
         playerStore.putBoolean(index, AppState.savedFullScreen);
         index += 1;
         playerStore.putInt(index, AppState.savedSkinIndex);
         index += 1;
         playerStore.putBoolean(index, AppState.savedShowLyrics);
         index += 1;
         playerStore.putBoolean(index, AppState.savedSoundEnabled);
         index += 1;
         playerStore.putInt(index, AppState.savedBrightness);
         index += 1;
         playerStore.putBoolean(index, AppState.nightMode);
         index += 1;
         playerStore.putBoolean(index, AppState.checkUpdates);
         index += 1;
         playerStore.putChars(index, AppState.channelCode.toCharArray());
         index += 1;
         playerStore.putChars(index, AppState.channelId.toCharArray());
      }

   }

   /**
    * Reads a resume mode, list index, path, track index and position from indexes 1 to 5. It then
    * overwrites those records, so a saved resume point is consumed by a single load.
    */
   public static void loadState() {
      int index = 1;
      if(stateStore.ensureSize(6)) {
         try {
            if(stateStore.store.getNumRecords() == 1) {
               AppState.resumeMode = 3;
               AppState.resumeListIndex = -1;
               AppState.resumePath = "";
               AppState.resumeTrackIndex = -1;
               AppState.lastPosition = -1L;
            } else {
               AppState.resumeMode = stateStore.getInt(index);
               index += 1;
               AppState.resumeListIndex = stateStore.getInt(index);
               index += 1;
               char[] pathChars = stateStore.getChars(index);
               index += 1;
               // A null result from getChars becomes an empty path, matching the default branch.
               if(pathChars == null) {
                  AppState.resumePath = "";
               } else {
                  AppState.resumePath = new String(pathChars);
               }

               AppState.resumeTrackIndex = stateStore.getInt(index);
               index += 1;
               AppState.lastPosition = stateStore.getLong(index);
               // Reset the stored state once it has been read.
               index = 1;
               stateStore.putInt(index, 3);
               index += 1;
               stateStore.putInt(index, -1);
               index += 1;
               stateStore.putChars(index, "".toCharArray());
               index += 1;
               stateStore.putInt(index, -1);
               index += 1;
               // A second loadState with no saveState in between therefore reads mode 3, indexes
               // -1, an empty path and position 0. The never-saved branch gives position -1
               // instead.
               stateStore.putLong(index, 0L);
            }
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         }

      }
   }

   /**
    * Writes AppState.resumeMode, queueType, queueName, queueIndex and the given position to
    * indexes 1 to 5. loadState reads these slots back as resume mode, list index, path, track
    * index and position. A null queueName throws at toCharArray after indexes 1 and 2 are written.
    */
   public static void saveState(long position) {
      int index = 1;
      if(stateStore.ensureSize(6)) {
         stateStore.putInt(index, AppState.resumeMode);
         index += 1;
         stateStore.putInt(index, AppState.queueType);
         index += 1;
         stateStore.putChars(index, AppState.queueName.toCharArray());
         index += 1;
         stateStore.putInt(index, AppState.queueIndex);
         index += 1;
         stateStore.putLong(index, position);
      }

   }

   /**
    * Returns five ints read from indexes 1 to 5. It returns null when ensureSize fails, when the
    * store holds one record, or when getNumRecords reports it not open, so callers must handle
    * null.
    */
   public static int[] getCustomEq() {
      byte firstIndex = 1;
      int[] bands = null;
      if(customEqStore.ensureSize(6)) {
         try {
            if(customEqStore.store.getNumRecords() == 1) {
               bands = null;
            } else {
               bands = new int[5];
               int index = firstIndex;

               // nextIndex is computed before the read but assigned after it, so band 0 reads
               // index 1 and band 4 reads index 5.
               for(int band = 0; band < 5; ++band) {
                  int nextIndex = index + 1;
                  bands[band] = customEqStore.getInt(index);
                  index = nextIndex;
               }
            }
         } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
         }
      }

      return bands;
   }

   /**
    * Ignores a null array. Otherwise it writes element i to index i + 1 for every element, while
    * getCustomEq reads back indexes 1 to 5 only.
    */
   public static void setCustomEq(int[] bands) {
      if(bands != null) {
         byte firstIndex = 1;
         if(customEqStore.ensureSize(6)) {
            int index = firstIndex;

            for(int band = 0; band < bands.length; ++band) {
               int nextIndex = index + 1;
               customEqStore.putInt(index, bands[band]);
               index = nextIndex;
            }
         }

      }
   }
}
