package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class AppState {
      public static boolean isDebug = false;
      public static int playerMode = 1;
      public static long lastTime;
      public static int state;
      public static int level;
      public static boolean paused = false;
      public static Player player = null;
      public static int volume;
      public static int position;
      public static boolean repeatEnabled = true;
      public static int screenWidth;
      public static int screenHeight;
      public static byte dirFlag;
      public static byte sortMode;
      public static byte fileType;
      public static boolean busy;
      public static boolean connected;
      public static boolean loading;
      public static boolean soundOn = true;
      public static boolean updating;
      public static boolean dirty;
      public static int playbackMode = 1;
      public static String currentPath;
      public static int selectedIndex;
      public static boolean hasSong;
      public static boolean visible;
      public static ScrollingText scroller;
      public static boolean running;
      public static boolean exiting;
      public static boolean inPlayer;
      public static int lineCount;
      public static int lineIndex;
      public static DisplayInfo displayInfo;
      public static SoftKeyDialog dialog = null;
      public static Theme theme;
      public static SingerImageLoader singerLoader;
      public static UpdateChecker updateChecker;
      public static WindowStack windowStack;
      public static boolean ready = false;
      public static DownloadManager downloadManager;
      public static RingtoneOrder ringtoneOrder;
      public static PlaylistScreen playlistScreen;
      public static ListScreen listScreen;
      public static String[][] languageTable;
      public static final String[] contactInfo;
      public static String[] rootPaths;
      public static String defaultRoot;
      public static String rootDir;
      public static String bgImagesDir;
      public static String serviceDir;
      public static String musicDir;
      public static String auditionDir;
      public static String downloadDir;
      public static String rcListPath;
      public static final String[] audioExtensions;
      public static final String[] audioMimeTypes;
      public static int sortKey;
      public static int rowOffset;
      public static int rowCount;
      public static int rowLimit;
      public static String lastError;
      public static int retryCount;
      public static long startTime;
      public static boolean seeking;
      public static int bufferSize;
      public static int bufferIndex;
      public static int bufferCount;
      public static int progress;
      public static boolean autoPlay;
      public static int screenTop;
      public static int screenLeft;
      public static boolean keyLocked;
      public static boolean backLocked;
      public static long lastKeyTime;
      public static boolean pendingSwitch;
      public static int pendingIndex;
      public static String statusText;
      public static String titleText;
      public static int titleWidth;
      public static boolean titleVisible;
      public static boolean menuEnabled = true;
      public static boolean hintShown = false;
      public static long lastSleepTime = 0L;
      public static int sleepMinutes;
      public static boolean sleepArmed;
      public static boolean sleepWarned;
      public static boolean listDirty;
      public static boolean downloadPaused;
      public static int downloadSlot;
      public static boolean searchActive;
      public static boolean searchDone;
      public static boolean importing;
      public static boolean exporting;
      public static boolean loadedAll;
      public static long loadTimestamp;
      public static boolean logEnabled = false;
      public static String[] skinNames;
      public static String[] backgroundNames;
      public static String[] colorNames;
      public static final int[] softKeyCodes = {104, 105, 106};
      public static boolean[] selectedFlags;
      public static int[] keyMap = {41, 61, 14, 36, 57, 57, 58, 23, 60, 56, 31, 18, 57, 1, 8, 10, 69, 71, 72, 73, 74, 75, 76,
                  77, 78, 79, 81, 12, 84, 85, 86, 87, 88, 57, 94, 95, 93, 97, 98, 99, 100, 101, -103, 108, 61, 120, -103, 13,
                  9, 50};
      public static int[][] keyGroups = {{29, 6, 5}, {36, 39, 38}, {16, 15, 34}, {11, 28, 45}, {55, 40, 96, 33, 7, 48, 22},
                  {55, 40, 96, 7, 47, 22}, new int[0], new int[0], {50, 9}, new int[0], {30, 2, 4, 24, 25, 62, 63, 92},
                  new int[0], {55, 40, 96, 48, 22}, new int[0], new int[0], {19, 20, 21, 26, 27}, new int[0], new int[0],
                  new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
                  {32, 37}, new int[0], new int[0], new int[0], new int[0], {89, 90, 91}, {93, 48}, new int[0], new int[0],
                  new int[0], new int[0], new int[0], new int[0], {102}, new int[0], {107, 104, 105, 106}, new int[0],
                  {109, 39, 38}, new int[0], {104, 105, 106}, new int[0], new int[0], new int[0]};
      public static int[][][] keyTable = {{new int[0], new int[0], new int[0]}, {{11, 28, 45}, new int[0], new int[0]},
                  {new int[0], new int[0], new int[0]}, {new int[0], new int[0], new int[0]},
                  {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]},
                  {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][],
                  {new int[0], new int[0], new int[0], new int[0]}, new int[0][],
                  {new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]},
                  new int[0][], {new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][],
                  {new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][], new int[0][],
                  new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
                  new int[0][], {new int[0], new int[0]}, new int[0][], new int[0][], new int[0][], new int[0][],
                  {new int[0], new int[0], new int[0]}, {new int[0], new int[0]}, new int[0][], new int[0][], new int[0][],
                  new int[0][], new int[0][], new int[0][], {new int[0]}, new int[0][],
                  {{112, 113, 114, 115, 116, 117, 118, 119}, new int[0], new int[0], new int[0]}, new int[0][],
                  {{110, 111}, new int[0], new int[0]}, new int[0][], {new int[0], new int[0], new int[0]}, new int[0][],
                  new int[0][], new int[0][]};
      public static byte[] headerBytes1 = {32, 48, 49, 0, 14, 6, 7, 9};
      public static byte[] headerBytes2 = {10, 42, 48, 49, 0, 14, 6, 7, 9};
      public static byte[] headerBytes3 = {10, 48, 49, 3, 14, 6, 7, 9};
      public static byte[] headerBytes4 = {10, 48, 49, 1, 14, 6, 7, 9};
      public static final byte[] separatorBytes = {34, 35};
      public static byte[] headerBytes5 = {48, 49, 4, 3, 14, 6, 7, 9};
      public static byte[] headerBytes6 = {48, 49, 4, 1, 14, 6, 7, 9};
      public static byte[] headerBytes7 = {48, 49, 2, 3, 14, 6, 7, 9};
      public static byte[] headerBytes8 = {48, 49, 5, 44, 14, 6, 7, 9};
      public static byte[] headerBytes9 = {48, 49, 44, 14, 6, 7, 9};
      public static byte[] headerBytes10 = {48, 49, 5, 1, 14, 6, 7, 9};
      public static byte[] headerBytes11 = {48, 49, 12, 1, 6, 26, 7, 9};
      public static final byte[] markerBytes1 = {17, 18, 9};
      public static final byte[] markerBytes2 = {17, 9};
      public static final byte[] rangeBytes1 = {19, 20, 21, 22, 23, 24, 25};
      public static final byte[] rangeBytes2 = {37, 38, 39, 40, 41};
      public static final byte[] rangeBytes3 = {37, 38, 39, 40, 43};
      public static final byte[] rangeBytes4 = {37, 38, 39, 45};
      public static byte[] tailBytes = {13, 11, 14, 15, 27, 47};
      public static NumberFont numberFont;
      public static boolean fontLoaded;
      public static int cursorX;
      public static int cursorY;
      public static int scrollX;
      public static int scrollY;
      public static int contentHeight;
      public static int contentWidth;
      public static boolean dialogOpen;
      public static boolean dialogConfirmed;
      public static Image dialogImage;
      public static int dialogX;
      public static int dialogY;
      public static int dialogWidth;
      public static int dialogHeight;
      public static boolean dialogDirty;
      public static byte dialogState;
      public static boolean dialogCancelable;
      public static boolean keyRepeat;
      public static String maxLabel;
      public static boolean colorEnabled;
      public static final byte[] keyPattern;
      public static byte[] keyBuffer;
      public static int keyCount;
      public static boolean keyPressed;
      public static boolean keyHeld;
      public static String lastKeyText;
      public static String pendingText;
      public static boolean inputReady;
      public static boolean inputChanged;
      public static int inputLength;
      public static int inputCursor;
      public static boolean inputFocused;
      public static boolean inputEditing;
      public static int pageNumber;
      public static int pageCount;
      public static boolean pageLoaded;
      public static String lastUrl;
      public static String currentUrl;
      public static Vector pendingRequests;
      public static int queueHead;
      public static int queueTail;
      public static long lastSeekTime;
      public static long lastPosition;
      public static boolean playingAudio;
      public static boolean playingVideo;
      public static int retryDelay;
      public static int retryLimit;
      public static final String[] imageExtensions = {".jpg", ".kpg", ".png", ".JPG", ".KPG", ".PNG"};
      public static Equalizer equalizer;
      public static SpectrumBars spectrum;
      public static String searchQuery = "";
      public static final int[][] buttonRects = {{40, 290, 160, 30}, {40, 200, 94, 20}};
      public static String searchPrefix = "";
      public static String searchResult;
      public static boolean searchCancelled;
      public static int searchX;
      public static int searchY;
      public static ScrollText titleScroller;
      public static String titleStatus;
      public static boolean titleAnimating;
      public static boolean titleLocked;
      public static String helpText;
      public static int helpIndex;
      public static boolean helpShown;
      public static boolean helpAvailable = false;
      public static String helpUrl = null;
      public static boolean wapFetching = false;
      public static boolean wapReady = false;
      public static int wapCount;
      public static String[] bitStrings = new String[]{"00000000", "10000000", "11000000", "11100000", "11110000", "11111000", "11111100", "11111110", "11111111"};
      public static Image[] bitmapIcons;
      public static String defaultPlaylistName = "mtzhoo123j.m3u";
      public static byte[] playlistBytes;
      public static boolean playlistLoaded;
      public static boolean playlistDirty;
      public static int playlistIndex;
      public static boolean playlistLocked;
      public static boolean playlistOpen;
      public static int playlistCount;
      public static boolean playlistShowing = false;
      public static boolean playlistEnabled = true;
      public static ServerInfo serverInfo = null;
      public static ServerInfo serverInfoPrev = null;
      public static String serverMessage = "";
      public static String serverDirective = "";
      public static ItemList itemList;
      public static boolean itemListDirty;
      public static String itemListUrl;

      static {
            contactInfo = new String[]{"ICQ：123456789", "Сайт：homepage.example", "Разработка：Ivan", "Email：ivan@mail.example"};
            rootPaths = new String[]{"e:/", "c:/"};
            defaultRoot = "e:/";
            bgImagesDir = "DDong/bgimages/";
            serviceDir = "DDong/service/";
            musicDir = "DDong/music/";
            auditionDir = "DDong/audition/";
            downloadDir = "DDong/download/";
            rcListPath = "DDong/rc.list";
            audioExtensions = new String[]{"mp3", "mp3", "aac", "wma", "wma", "wav", "wav", "amr", "m4a", "mid", "midi"};
            audioMimeTypes = new String[]{"audio/mpeg", "audio/mpeg3", "audio/aac", "audio/ms-wma", "audio/x-ms-wma", "audio/wav", "audio/x-wav", "audio/amr", "audio/mp4", "audio/midi", "audio/midi"};
            keyRepeat = true;
            maxLabel = "max";
            colorEnabled = true;
            keyPattern = new byte[]{42, 35, 53, 56, 52, 54, 56, 35};
            keyBuffer = new byte[8];
            keyCount = 0;
            keyPressed = false;
            keyHeld = false;
            lastKeyText = "";

            inputCursor = -1;

            pageNumber = 1;
            lastUrl = "";
            currentUrl = "";
            queueHead = 0;
            queueTail = 0;
            lastSeekTime = -1L;
      }
}
