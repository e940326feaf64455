/*
 * Runs the player's settings screen: a main list of categories plus sub-pages for playback,
 * auto-start, network and files, sound, display and extra options, all read from and written back
 * to shared AppState fields. enter copies AppState into local fields, loads and tints the skin
 * images and opens page 1. After that, tick and handleKey drive row navigation, value popups, the
 * custom equalizer editor and the sleep and alarm time editors, and paint draws whichever of these
 * is active. A confirmed value is pushed at once to AppState, the playlist, the equalizer or a
 * record store. Backing out of page 1 restores the cover display, saves settings and returns to
 * the screen that was passed to enter.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import kg.KuGouPlayer;

/**
 * Implements ItemCallback so the shared popup menu can call back into onEntry; loadMenuItems
 * registers this instance as the menu's listener on every page change.
 */
public final class SettingsScreen implements ItemCallback {
    /**
     * Category titles for page 1, with six entries when the equalizer is supported and five
     * otherwise; the length also sets how many page marks paint draws and how a row index maps to
     * a page number.
     */
    private static String[] mainMenuTitles;

    private PlaylistManager playlist;
    /**
     * OptionItem rows of the page on screen, rebuilt by loadMenuItems on every page change;
     * selectedItem and firstItem index into this vector, and handleKey acts on rows by their
     * position here.
     */
    private Vector menuItems = new Vector();

    /**
     * Page 1 is the category list and pages 2 to 7 are the sub-pages in menu order, with 5 the
     * sound page; leave sets -1 so the next setPage(1) is not skipped by setPage's same-page
     * check.
     */
    private int currentPage;
    private int selectedItem;
    /**
     * Index of the first row drawn, i.e. the scroll offset; rows above it are off screen and the
     * up and down handlers move it to keep selectedItem visible.
     */
    private int firstItem;
    /**
     * Row to highlight when page 1 is rebuilt, so that backing out of a sub-page lands on the
     * category that opened it.
     */
    private int savedMenuIndex;
    /**
     * Screen id given to enter and handed back to setScreen when the screen is left.
     */
    private int returnScreen;

    private boolean editingCustomEq;
    /**
     * Index into repeatNames; together with shuffleOn it selects one of six playlist modes, see
     * applyPlayMode.
     */
    private int repeatIndex;
    private boolean shuffleOn;
    private boolean autoStart;
    private boolean searchLyrics;
    private int apnIndex;
    /**
     * Index into storagePaths for the storage row on page 4; changed only by selectStorage when
     * every needed folder could be created.
     */
    private int storageIndex;
    public int eqPreset;
    private int skinIndex;
    /**
     * Index into backlightScopeNames; value 1 forces the timeout to index 4 and greys out and
     * skips the timeout row on page 6.
     */
    private int backlightScopeIndex;
    /**
     * Index into backlightTimeoutNames, where 0 to 3 stand for 5, 10, 20 and 30 seconds and 4 for
     * a timeout of 0 ms.
     */
    private int backlightTimeoutIndex;
    private boolean showCover;
    /**
     * Index into lyricFormatNames; its order differs from AppState.lyricFormat, so enter and
     * applyLyricFormat translate between the two.
     */
    private int lyricFormatIndex;
    /**
     * Stored inverted with respect to its row: the page 6 checkbox is ticked when the panel is
     * shown, that is when this flag is false.
     */
    private boolean scrollPanelHidden;
    private boolean sleepOn;

    private ScrollList scrollList;
    /**
     * Set while the single-choice list popup is open; handleKey then routes keys to scrollList
     * until the popup is confirmed or cancelled.
     */
    public boolean inListPopup;
    /**
     * Set while the font popup is open, in which checkCursor walks one bold-flag row followed by
     * the three size rows.
     */
    public boolean inCheckboxList;
    /**
     * Row under the cursor in the font popup: 0 is the bold flag and 1 to 3 are the sizes, so a
     * size row maps to selectedIndex checkCursor - 1.
     */
    private int checkCursor;
    /**
     * Pixel step between rows in the font popup.
     */
    private int checkRowHeight;
    /**
     * Key-repeat state shared by setPendingKey, releasePendingKey and tick: pendingTicks counts
     * ticks since the press, pendingKey waits for the repeat delay, heldKey is delivered once on
     * the next tick, queuedKey is replayed on each tick after the delay, skipKey swallows one tick
     * after a short press and clearedKey keeps the repeating key seen at release.
     */
    private int pendingTicks;
    private int pendingKey;
    private int heldKey;
    private int clearedKey;
    private int skipKey;
    private int queuedKey;

    /**
     * Skin backgrounds that applyTheme tints by writing new pixels into the same objects;
     * releaseImages drops them and loadImages reads them again from the skin path.
     */
    private SkinImage mainTitleBg;
    private SkinImage listItemBg;
    private SkinImage topBg;
    private SkinImage selectBg;
    private SkinImage selectBgBlack;
    private SkinImage dialogBg;
    private Image title;
    /**
     * Toggle switch icons for checkbox rows, index 0 for off and 1 for on, matching the item's
     * checked flag.
     */
    private Image[] toggleImages;
    private Image[] pointerImages;
    private Image[] radioImages;
    private Image[] checkImages;
    private Image selectBgWhite;
    private Image[] markImages;
    private Image[] helpTopImages;
    private OptionItem optionFactory;

    /**
     * Set while the sleep timer editor is shown; handleKey then routes every key to the digit
     * editor before any other mode.
     */
    public boolean sleepEditing;

    /**
     * Which of the four time digits is being edited: 0 and 1 are the hour, 2 and 3 the minute.
     */
    private int digitCursor;

    /**
     * Set while the alarm editor is shown; it shares timeDigits, digitCursor and digitBounds with
     * the sleep editor.
     */
    public boolean alarmEditing;

    /**
     * Hour and minute as four single digits, HH then MM, shared by the sleep and alarm editors and
     * limited by the up key and editDigit to at most 23:59.
     */
    private int[] timeDigits;
    /**
     * Per digit the x, y, width and height of its highlight box, filled per platform by
     * openSleepTimer and openAlarmTimer; other platform types keep whatever values were there
     * before.
     */
    private int[][] digitBounds;

    /**
     * While set, the reset confirmation in prompt is drawn over everything and handleKey accepts
     * only its two soft keys.
     */
    public boolean showPrompt;
    private ScrollText prompt;

    /**
     * Label tables assigned by the constructor; their order fixes what each stored index means,
     * for example repeatNames index 2 is the value the reset writes.
     */
    private static String[] playModeLabels;
    private static String[] repeatNames;
    private static String[] networkNames;
    private static String[] apnNames;
    private static String[] storagePaths;

    private static String[] eqPresetNames;
    private static String[] displayLabels;
    private static String[] colorNames;
    private static String[] backlightTimeoutNames;
    private static String[] backlightScopeNames;
    private static String[] lyricFormatNames;
    private static String[] fontSizeNames;
    private static String[] boldFontNames;

    /**
     * Builds the label tables and picks the category list; images are loaded only later by enter,
     * whose loadImages also replaces the scrollList created here.
     */
    public SettingsScreen(PlaylistManager p) {
        optionFactory = OptionItem.getInstance();
        scrollList = new ScrollList("", 1);

        // Each font popup row advances 25 px; paint uses this step while centring text in a 30 px
        // band.
        checkRowHeight = 25;
        checkCursor = 0;
        digitBounds = new int[4][4];
        shuffleOn = false;
        playModeLabels = new String[] {"Случайно", "Повтор"};
        repeatNames = new String[] {"Повторить всё", "Один трек", "Стандартно"};
        networkNames = new String[] {"Точка доступа", "Поиск текстов и обложек", "Сохранение обложки"};
        apnNames = new String[] {"CMWAP", "CMNET"};
        eqPresetNames = new String[] {"Стандартно", "Классика", "Джаз", "Металл", "Поп", "Рок", "Бас", "Настроить"};
        displayLabels = new String[] {"Фон", "Подсветка", "Время подсветки", "Обложка", "Режим текста", "Визуализация", "Отображение текста", "Скр.панель управления"};
        colorNames = new String[] {"Голубой", "Серый", "Сиреневый", "Зелёный", "Оранжевый", "Красный", "Розовый", "Синий"};
        backlightTimeoutNames = new String[] {"5сек", "10сек", "20сек", "30сек", "Стандартно"};
        backlightScopeNames = new String[] {"Интерфейс текста", "Весь интерфейс", "Стандартно"};
        lyricFormatNames = new String[] {"Автовыбор", "Текст KRC", "Текст LRC"};
        fontSizeNames = new String[] {"Малый", "Средний", "Большой"};
        boldFontNames = new String[] {"Жирный шрифт"};
        title = null;
        inListPopup = false;
        inCheckboxList = false;
        editingCustomEq = false;
        playlist = p;

        // When the equalizer is not supported the sound category is left out, so display and other
        // options move to indices 3 and 4 and page numbers skip 5.
        if (AppState.equalizerSupported) {
            mainMenuTitles = new String[] {
                "Воспроизведение",
                "Настройки автопуска",
                "Настройка сети/файлов",
                "Настройка звука",
                "Параметры дисплея",
                "Другое"
            };
        } else {
            mainMenuTitles = new String[] {
                "Воспроизведение",
                "Настройки автопуска",
                "Настройка сети/файлов",
                "Параметры дисплея",
                "Другое"
            };
        }
    }

    /**
     * Opens the screen: copies AppState into the local fields, builds the storage list, clears the
     * cover while settings are shown, loads and tints images and shows page 1. p is kept as the
     * screen to return to.
     */
    public final void enter(int p) {
        // Splits AppState.playMode into a repeat choice and a shuffle flag, the exact inverse of
        // applyPlayMode; for example mode 4 gives repeat index 2 with shuffle on. Any other mode
        // value keeps the previous fields.
        switch (AppState.playMode) {
            case 0:
                repeatIndex = 1;
                shuffleOn = false;
                break;
            case 1:
                repeatIndex = 2;
                shuffleOn = false;
                break;
            case 2:
                repeatIndex = 0;
                shuffleOn = false;
                break;
            case 3:
                repeatIndex = 0;
                shuffleOn = true;
                break;
            case 4:
                repeatIndex = 2;
                shuffleOn = true;
                break;
            case 5:
                repeatIndex = 1;
                shuffleOn = true;
                break;
        }

        autoStart = AppState.autoStart;
        apnIndex = AppState.apnIndex;
        searchLyrics = AppState.searchLyrics;

        // Storage choices start from the file system roots reported by MediaUtils; later steps
        // rewrite the C:/ entry and add a folder suffix.
        storagePaths = MediaUtils.listRoots();

        // The C:/ root is swapped for a platform-specific folder before the prefix test, so a
        // rootPath that points into that folder still matches. The scan stops at the first root
        // that prefixes rootPath; with no match storageIndex keeps its previous value.
        for (int i = 0; i < storagePaths.length; i++) {
            if (storagePaths[i].toLowerCase().equals("c:/")) {
                String tonePath;
                switch (AppState.platformType) {
                    case 1:
                        storagePaths[i] = "c:/other/";
                        break;
                    case 2:
                    case 3:
                        tonePath = System.getProperty("fileconn.dir.tones");
                        if (tonePath != null) {
                            storagePaths[i] = tonePath.substring(8);
                        } else {
                            storagePaths[i] = "C:/其他/";
                        }
                        break;
                    case 4:
                        storagePaths[i] = "c:/";
                        break;
                }
            }

            if (AppState.rootPath.startsWith(storagePaths[i])) {
                storageIndex = i;
                break;
            }
        }

        // Adds a fixed folder name to every entry; these strings only label the storage choices,
        // while selectStorage reads the raw roots again by index.
        for (int i = 0; i < storagePaths.length; i++) {
            storagePaths[i] = new StringBuffer().append(storagePaths[i]).append("Tunebox").toString();
        }

        eqPreset = AppState.eqPreset;
        skinIndex = AppState.skinIndex;
        backlightScopeIndex = AppState.backlightScope;

        // Turns the backlight timeout in milliseconds into a row index, e.g. 20000 gives 2 and 0
        // gives 4; a value outside the five listed keeps the previous index.
        switch (AppState.backlightTimeout) {
            case 5000:
                backlightTimeoutIndex = 0;
                break;
            case 10000:
                backlightTimeoutIndex = 1;
                break;
            case 20000:
                backlightTimeoutIndex = 2;
                break;
            case 30000:
                backlightTimeoutIndex = 3;
                break;
            case 0:
                backlightTimeoutIndex = 4;
                break;
        }

        // Only cover mode 0 counts as showing the cover; AppState.coverMode is set to 2 a few
        // steps below, so the original choice survives only in showCover until leave applies it.
        showCover = AppState.coverMode == 0;

        // AppState.lyricFormat 0 and 1 map to rows 1 and 2 and value 2 maps to row 0, the
        // automatic choice; applyLyricFormat performs the reverse mapping.
        switch (AppState.lyricFormat) {
            case 0:
                lyricFormatIndex = 1;
                break;
            case 1:
                lyricFormatIndex = 2;
                break;
            case 2:
                lyricFormatIndex = 0;
                break;
        }

        sleepOn = AppState.sleepOn;
        scrollPanelHidden = AppState.scrollPanelHidden;
        returnScreen = p;
        // Drops the cover and singer images while settings are open; leave loads them again
        // according to showCover.
        ThemeResources.coverImage = null;
        ThemeResources.singerImage = null;
        AppState.coverMode = 2;
        AppState.singerLoader.clear(false);
        // Images must be loaded before applyTheme, because applyTheme tints the objects that
        // loadImages has just created.
        loadImages();
        applyTheme(AppState.skinIndex);
        // savedMenuIndex is zeroed before setPage(1) so that page 1 opens on its first row.
        selectedItem = 0;
        savedMenuIndex = 0;
        setPage(1);
        clearKeyState();
    }

    /**
     * Replaces every skin image with a fresh copy read from AppState.skinPath. It also creates a
     * new scrollList, so any list popup state is lost, and hands the radio icons to ScrollList as
     * its check icons.
     */
    private void loadImages() {
        releaseImages();
        pointerImages = new Image[] {Drawing.loadImage("/imgs/upPointer"), Drawing.loadImage("/imgs/downPointer")};
        toggleImages = new Image[] {Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/Off_sc").toString()), Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/On_sc").toString())};
        markImages = new Image[] {Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/markOff_sc").toString()), Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/markOn_sc").toString())};
        helpTopImages = new Image[] {Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/helpTop_l").toString()), Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/helpTop_r").toString())};
        selectBgWhite = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/selectBgWhite_sc").toString());
        scrollList = new ScrollList("", 1);
        scrollList.setIcon(selectBgWhite);
        mainTitleBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/mainTitle_bg").toString());
        listItemBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/mainListBg_sc").toString());
        topBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/TopBg").toString());
        selectBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/selectBg_sc").toString());
        radioImages = new Image[] {Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/radioOff").toString()), Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/radioOn").toString())};
        checkImages = new Image[] {Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/checkUnselect").toString()), Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/checkSelect").toString())};
        ScrollList.setCheckIcons(radioImages);
        selectBgBlack = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/selectBgBlack_sc").toString());
        dialogBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/radioBg").toString());
    }

    /**
     * Page 1 shows the settings menu and every sub-page shares one page menu; the value 26 is
     * passed through to show unchanged.
     */
    private static void setPageMenu(int page) {
        if (page == 1) {
            AppState.mainMenu.show(AppState.settingsMenu, 26);
        } else {
            AppState.mainMenu.show(AppState.settingsPageMenu, 26);
        }
    }

    /**
     * Leaves the screen: invalidates currentPage, drops key state, hides the menu and releases
     * images, then applies the cover choice kept in showCover.
     */
    private void leave() {
        currentPage = -1;
        clearKeyState();
        AppState.mainMenu.setVisible(false);
        releaseImages();

        // layoutChanged is raised only when the cover mode actually changes; since enter set it to
        // 2, keeping the cover on normally raises it.
        if (showCover) {
            if (AppState.coverMode != 0) {
                AppState.layoutChanged = true;
            }

            AppState.coverMode = 0;
            // Asks the singer loader for the current song; if nothing is loaded the default cover
            // is shown instead.
            AppState.singerLoader.loadSinger(playlist.getCurrentSong());

            if (!AppState.singerLoader.isLoaded()) {
                ThemeResources.showDefaultCover(false);
            }
        } else {
            if (AppState.coverMode != 2) {
                AppState.layoutChanged = true;
            }

            AppState.coverMode = 2;
            AppState.singerLoader.clear(true);
            ThemeResources.showDefaultCover(true);
        }
    }

    /**
     * Drops the skin image references and the scroll list so the following gc can reclaim them;
     * the pointer, radio and check icons and the title image stay loaded.
     */
    private void releaseImages() {
        toggleImages = null;
        markImages = null;
        helpTopImages = null;
        selectBgWhite = null;
        mainTitleBg = null;
        listItemBg = null;
        topBg = null;
        selectBg = null;
        selectBgBlack = null;
        dialogBg = null;
        scrollList = null;
        System.gc();
    }

    /**
     * Clears the whole screen: blue behind the custom equalizer editor and white otherwise.
     */
    public final void paintBackground(Graphics g) {
        if (editingCustomEq) {
            g.setColor(255);
        } else {
            g.setColor(16777215);
        }
        g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
    }

    /**
     * Draws the current mode. In custom equalizer mode only the equalizer is painted; otherwise
     * the header, the visible rows and then at most one overlay chosen in the order sleep editor,
     * alarm editor, list popup, font popup, with the reset prompt on top.
     */
    public final void paint(Graphics g) {

        if (editingCustomEq) {
            AppState.equalizer.paint(g);
            return;
        }

        int menuTop = 0;
        int reserved = 0;

        // Page 1 centres its title on the tall title bar; sub-pages use the top bar, a row of page
        // marks and left and right hints.
        if (currentPage == 1) {
            MediaUtils.drawImage(mainTitleBg, 0, 0, g);
            g.drawImage(title, AppState.screenWidth / 2, mainTitleBg.getHeight() / 2, 3);
        } else {
            MediaUtils.drawImage(topBg, 0, 0, g);
            g.drawImage(title, AppState.screenWidth / 2, topBg.getHeight() / 2 - 8, 3);

            // Centres a row of marks with a 10 px gap: total width is N times (mark width + 10)
            // minus 10. For example, with a 240 px screen, 8 px marks and 6 titles the total is 98
            // and the first mark sits at x = 71.
            int markX = (AppState.screenWidth - (markImages[0].getWidth() + 10) * mainMenuTitles.length + 10) >> 1;

            for (int i = 0; i < mainMenuTitles.length; i++) {
                int markIndex = 0;

                // Mark i is lit for page i + 2; without the equalizer there is no sound mark, so
                // pages 6 and 7 light marks 3 and 4 instead.
                if (currentPage > 5 && !AppState.equalizerSupported) {
                    markIndex = (currentPage - 3 == i) ? 1 : 0;
                } else {
                    markIndex = (currentPage - 2 == i) ? 1 : 0;
                }

                g.drawImage(markImages[markIndex], markX, topBg.getHeight() - 10, 20);
                markX += markImages[0].getWidth() + 10;
            }

            // The left hint is hidden on page 2 and the right hint on page 7, the two ends that
            // the left and right keys cannot pass.
            if (currentPage != 2) {
                g.drawImage(helpTopImages[0], AppState.platformType == 2 ? 5 : 20, topBg.getHeight() / 2 - 8, 6);
            }

            if (currentPage != 7) {
                g.drawImage(helpTopImages[1], AppState.screenWidth - (AppState.platformType == 2 ? 5 : 20), topBg.getHeight() / 2 - 8, 10);
            }
        }

        // Platform types 1 and 2 start the rows below the header and keep a strip at the bottom
        // out of the clip; other types start at y = 0 with nothing reserved.
        if (AppState.platformType == 1) {
            menuTop = 55;
            reserved = 35;
        } else if (AppState.platformType == 2) {
            menuTop = 40;
            reserved = 25;
        }

        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight - reserved);
        int startX = 0;
        int itemY = menuTop;
        int itemX = 0;
        Font f = Font.getDefaultFont();
        g.setFont(f);

        int currentY = itemY;
        // Draws rows from firstItem downwards, leaving rows past the clip invisible. Kind 0 takes
        // one listItemBg height; kinds 1 to 3 take two halves of selectBg, the label in the upper
        // half and the value or switch in the lower.
        for (int i = firstItem; i < menuItems.size(); i++) {
            OptionItem item = (OptionItem) menuItems.elementAt(i);

            switch (item.kind) {
                case 0:
                    itemX = startX + (AppState.screenWidth - listItemBg.getWidth()) / 2;

                    // The selected row gets the highlight image and white text; the other rows are
                    // drawn in black.
                    if (selectedItem == i) {
                        MediaUtils.drawImage(listItemBg, itemX, currentY, g);
                        g.setColor(16777215);
                    } else {
                        g.setColor(0);
                    }

                    g.drawString(item.label, startX + AppState.screenWidth / 2, currentY + (listItemBg.getHeight() - f.getHeight()) / 2, 17);
                    currentY += listItemBg.getHeight();
                    break;

                case 1:
                    itemX = startX + (AppState.screenWidth - selectBg.getWidth()) / 2;

                    if (selectedItem == i) {
                        MediaUtils.drawImage(selectBg, itemX, currentY, g);
                        g.setColor(16777215);
                    } else {
                        g.setColor(0);
                    }

                    // The label starts 5 px inside the row and is centred vertically in the upper
                    // half.
                    g.drawString(item.label, itemX + 5, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 20);
                    currentY += selectBg.getHeight() / 2;

                    String toggleLabel;
                    itemX += selectBg.getWidth();
                    itemX -= 5;
                    // Switch text is right-aligned 5 px inside the row's right edge (anchor 24 is
                    // TOP | RIGHT).
                    toggleLabel = item.checked ? "Вкл" : "Отк";
                    g.drawString(toggleLabel, itemX, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 24);
                    // the switch icon is placed left of the widest label
                    itemX -= f.stringWidth("Вкл");
                    int toggleIndex = item.checked ? 1 : 0;
                    g.drawImage(toggleImages[toggleIndex], itemX, currentY + (selectBg.getHeight() / 2 - toggleImages[toggleIndex].getHeight()) / 2, 24);
                    currentY += selectBg.getHeight() / 2;
                    break;

                case 2:
                    itemX = startX + (AppState.screenWidth - selectBg.getWidth()) / 2;

                    // On page 6 with backlight scope 1 the timeout row is drawn grey without a
                    // highlight, because applyBacklight has fixed its value and navigation skips
                    // it.
                    if (currentPage == 6 && backlightScopeIndex == 1 && i == 2) {
                        g.setColor(13421772);
                    } else if (selectedItem == i) {
                        MediaUtils.drawImage(selectBg, itemX, currentY, g);
                        g.setColor(16777215);
                    } else {
                        g.setColor(0);
                    }

                    g.drawString(item.label, itemX + 5, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 20);
                    currentY += selectBg.getHeight() / 2;
                    // The dark value box is centred in the lower half before the choice text is
                    // drawn on it.
                    MediaUtils.drawImage(selectBgBlack, startX + (AppState.screenWidth - selectBgBlack.getWidth()) / 2, currentY + (selectBg.getHeight() / 2 - selectBgBlack.getHeight()) / 2, g);

                    // The choice text is drawn only when selectedIndex lies inside the choices
                    // array.
                    if (item.choices != null && item.selectedIndex < item.choices.length) {
                        String choiceLabel = item.choices[item.selectedIndex];
                        g.drawString(choiceLabel, startX + AppState.screenWidth / 2, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 17);
                    }

                    currentY += selectBg.getHeight() / 2;
                    break;

                case 3:
                    itemX = startX + (AppState.screenWidth - selectBg.getWidth()) / 2;

                    if (selectedItem == i) {
                        MediaUtils.drawImage(selectBg, itemX, currentY, g);
                        g.setColor(16777215);
                    } else {
                        g.setColor(0);
                    }

                    g.drawString(item.label, itemX + 5, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 20);
                    currentY += selectBg.getHeight() / 2;
                    MediaUtils.drawImage(selectBgBlack, startX + (AppState.screenWidth - selectBgBlack.getWidth()) / 2, currentY + (selectBg.getHeight() / 2 - selectBgBlack.getHeight()) / 2, g);

                    if (item.choices != null && item.selectedIndex < item.choices.length) {
                        // The font row shows the committed AppState.fontSize and boldFont rather
                        // than the row's own selectedIndex; for example size 2 in bold reads as
                        // "Средний(Жирный)".
                        if (AppState.boldFont) {
                            String boldLabel = new StringBuffer().append(item.choices[AppState.fontSize - 1]).append("(Жирный)").toString();
                            g.drawString(boldLabel, startX + AppState.screenWidth / 2, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 17);
                        } else {
                            String plainLabel = item.choices[AppState.fontSize - 1];
                            g.drawString(plainLabel, startX + AppState.screenWidth / 2, currentY + (selectBg.getHeight() / 2 - f.getHeight()) / 2, 17);
                        }
                    }

                    currentY += selectBg.getHeight() / 2;
                    break;
            }
        }

        // Both time editors draw with the font chosen by messageBoxValues[0] in
        // ThemeResources.fontTable.
        if (sleepEditing) {
            paintSleepTimer(g, ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
        } else if (alarmEditing) {
            paintAlarmTimer(g, ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
        } else if (inListPopup) {
            // The list popup is centred on screen with its title 5 px below the top edge and the
            // list starting 42 px below it.
            int dialogX = (AppState.screenWidth - dialogBg.getWidth()) / 2;
            int dialogY = (AppState.screenHeight - dialogBg.getHeight()) / 2;
            MediaUtils.drawImage(dialogBg, dialogX, dialogY, g);
            g.setColor(16777215);
            g.drawString(scrollList.getTitle(), AppState.screenWidth / 2, dialogY + 5, 17);
            dialogY = dialogY + 32;

            // The up arrow appears only when the list is scrolled away from its first row.
            if (scrollList.getScrollOffset() != 0) {
                g.drawImage(pointerImages[0], AppState.screenWidth / 2, dialogY, 17);
            }

            dialogY = dialogY + 10;
            // List height is the dialog height minus 55 px on platform type 1 and minus 50 px
            // elsewhere, leaving room for the title and both arrows.
            int listHeight = dialogBg.getHeight() - (AppState.platformType == 1 ? 55 : 50);
            scrollList.paintHorizontal(dialogX, dialogY, dialogBg.getWidth(), listHeight, g);
            dialogY = dialogY + listHeight;
            // Restores the row clip before the down arrow is drawn below the list area.
            g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight - reserved);

            // The down arrow appears while rows remain below the visible ones; e.g. with 8 rows, 5
            // visible and an offset of 2, 2 < 3 so the arrow shows.
            if (scrollList.getScrollOffset() < scrollList.getCount() - scrollList.getVisibleRows()) {
                g.drawImage(pointerImages[1], AppState.screenWidth / 2, dialogY, 17);
            }
        } else if (inCheckboxList) {
            int dialogX = 0 + (AppState.screenWidth - dialogBg.getWidth()) / 2;
            int dialogY = 0 + (AppState.screenHeight - dialogBg.getHeight()) / 2;
            MediaUtils.drawImage(dialogBg, dialogX, dialogY, g);
            g.setColor(16777215);

            // The font popup lists the row's values with checkbox icons first and its choices with
            // radio icons after them; the cursor counts across both lists, so choice ci is at
            // position values.length + ci.
            OptionItem popup = (OptionItem) menuItems.elementAt(selectedItem);
            g.drawString(popup.label, AppState.screenWidth / 2, dialogY + 5, 17);
            dialogY = dialogY + 32;

            for (int ci = 0; ci < popup.values.length; ci++) {
                if (ci == checkCursor) {
                    g.drawRect(dialogX + 5, dialogY, dialogBg.getWidth() - 10, checkRowHeight);
                }

                if (popup.flags[ci]) {
                    g.drawImage(checkImages[1], dialogX + 30, dialogY + 12, 3);
                } else {
                    g.drawImage(checkImages[0], dialogX + 30, dialogY + 12, 3);
                }

                // Text is centred in a 30 px band even though rows step by checkRowHeight.
                g.drawString(popup.values[ci], AppState.screenWidth / 2, dialogY + (30 - g.getFont().getHeight()) / 2, 17);
                dialogY = dialogY + checkRowHeight;
            }

            for (int ci = 0; ci < popup.choices.length; ci++) {
                if (ci + popup.values.length == checkCursor) {
                    g.drawRect(dialogX + 5, dialogY, dialogBg.getWidth() - 10, checkRowHeight);
                }

                if (popup.selectedIndex == ci) {
                    g.drawImage(radioImages[1], dialogX + 30, dialogY + 12, 3);
                } else {
                    g.drawImage(radioImages[0], dialogX + 30, dialogY + 12, 3);
                }

                g.drawString(popup.choices[ci], AppState.screenWidth / 2, dialogY + (30 - g.getFont().getHeight()) / 2, 17);
                dialogY = dialogY + checkRowHeight;
            }
        }

        // The prompt is painted last so that it covers every other layer.
        if (showPrompt) {
            prompt.paint(g, ThemeResources.messageBoxValues[3], ThemeResources.messageBoxValues[4], ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
        }
    }

    /**
     * Called once per frame. It first delivers the single press stored by setPendingKey, then
     * starts key repeat once the key has been held past AppState.keyRepeatDelay. Repeated keys
     * only move cursors, scroll or change digits; in the alarm editor and the font popup they do
     * nothing.
     */
    public final void tick() {
        if (clearedKey != 0) {
            clearedKey = 0;
        }

        // heldKey goes through the full handleKey exactly once per press, then is cleared.
        if (heldKey != 0) {
            handleKey(heldKey);
            heldKey = 0;
        }

        // The counter is compared before it is increased, so with a delay of 3 the fifth tick
        // moves the key into queuedKey, and replay starts on the tick after that.
        if (pendingKey != 0) {
            if (pendingTicks++ > AppState.keyRepeatDelay) {
                queuedKey = pendingKey;
                pendingKey = 0;
            }
        } else {
            // A short press leaves skipKey set, which swallows one tick before any replay can
            // happen.
            if (skipKey != 0) {
                skipKey = 0;
            } else if (queuedKey != 0) {
                // a key held past the repeat delay is replayed on every tick
                int key = queuedKey;

                // In the sleep editor a repeated left or right moves the digit cursor, up raises
                // the digit within its limit, down lowers it to no less than 0 and other keys go
                // to editDigit.
                if (sleepEditing) {
                    if (key == -3) {
                        digitCursor = Math.max(0, digitCursor - 1);
                        return;
                    }

                    if (key == -4) {
                        digitCursor = Math.min(timeDigits.length - 1, digitCursor + 1);
                        return;
                    }

                    if (key == -1) {
                        // Upper limit per position: 2 for the hour tens, 3 for the hour units
                        // after a leading 2 and 9 otherwise (through the fall-through into case
                        // 3), 5 for the minute tens and 9 for the minute units.
                        int maxDigit = 0;
                        switch (digitCursor) {
                            case 0:
                                maxDigit = 2;
                                break;
                            case 1:
                                // after a leading 2 the hour goes up to 23 only
                                if (timeDigits[0] >= 2) {
                                    maxDigit = 3;
                                    break;
                                }
                            case 3:
                                maxDigit = 9;
                                break;
                            case 2:
                                maxDigit = 5;
                                break;
                        }

                        // Raising the first digit to 2 also pulls the second down to 3, so 19
                        // becomes 23 rather than 29.
                        timeDigits[digitCursor] = Math.min(maxDigit, timeDigits[digitCursor] + 1);

                        if (timeDigits[0] == 2) {
                            timeDigits[1] = Math.min(3, timeDigits[1]);
                        }
                    } else if (key == -2) {
                        timeDigits[digitCursor] = Math.max(0, timeDigits[digitCursor] - 1);
                    } else {
                        editDigit(key);
                    }
                } else if (alarmEditing) {
                } else if (inListPopup) {
                    if (key == -1) {
                        scrollList.scrollUp();
                    } else if (key == -2) {
                        scrollList.scrollDown();
                    }

                } else if (inCheckboxList) {
                } else if (AppState.mainMenu.isOpen()) {
                    if (key == -1) {
                        AppState.mainMenu.moveUp();
                    } else if (key == -2) {
                        AppState.mainMenu.moveDown();
                    }

                } else if (editingCustomEq) {
                    AppState.equalizer.handleKey(key);
                } else if (key == -1) {
                    selectedItem--;

                    if (selectedItem < 0) {
                        selectedItem = menuItems.size() - 1;
                        int accum = 0;

                        for (int i = selectedItem; i >= 0; i--) {
                            switch (((OptionItem) menuItems.elementAt(i)).kind) {
                                case 0:
                                    accum += listItemBg.getHeight();
                                    break;
                                case 1:
                                case 2:
                                    accum += selectBg.getHeight();
                                    break;
                            }

                            // The visible area is the screen height less 70 px on platform type 2
                            // and 90 px otherwise. E.g. with 320 px, a 230 px limit and eight 50
                            // px rows, the sum reaches 250 at row 3, so firstItem becomes 4.
                            if (accum >= AppState.screenHeight - (AppState.platformType == 2 ? 70 : 90)) {
                                firstItem = i + 1;
                                break;
                            }
                        }
                    }

                    // Scrolls up one row when the selection moves above the first visible row.
                    if (selectedItem < firstItem) {
                        firstItem = Math.max(0, firstItem - 1);
                    }

                    // Steps once more over the greyed timeout row on page 6 when backlight scope
                    // is 1.
                    if (currentPage == 6 && backlightScopeIndex == 1 && selectedItem == 2) {
                        selectedItem--;

                        if (selectedItem < firstItem) {
                            firstItem = Math.max(0, firstItem - 1);
                        }
                    }
                } else if (key == -2) {
                    selectedItem++;

                    // Moving down past the last row wraps to the first row and resets the scroll.
                    if (selectedItem >= menuItems.size()) {
                        firstItem = 0;
                        selectedItem = 0;
                    }

                    if (currentPage == 6 && backlightScopeIndex == 1 && selectedItem == 2) {
                        selectedItem++;

                        if (selectedItem >= menuItems.size()) {
                            firstItem = 0;
                            selectedItem = 0;
                        }
                    }

                    // Adds the heights of the rows from firstItem to the selection; when they
                    // reach the visible limit the window scrolls down by a single row, never past
                    // the last row.
                    int accum = 0;

                    for (int i = firstItem; i <= selectedItem; i++) {
                        switch (((OptionItem) menuItems.elementAt(i)).kind) {
                            case 0:
                                accum += listItemBg.getHeight();
                                break;
                            case 1:
                            case 2:
                                accum += selectBg.getHeight();
                                break;
                        }
                    }

                    if (accum >= AppState.screenHeight - (AppState.platformType == 2 ? 70 : 90)) {
                        firstItem = Math.min(menuItems.size() - 1, firstItem + 1);
                    }
                }
            }
        }
    }

    /**
     * Handles one key press. Modes are checked in a fixed order (reset prompt, sleep editor, alarm
     * editor, list popup, font popup, open popup menu, custom equalizer) and the first active one
     * consumes the key. Otherwise left and right switch sub-pages and the remaining keys act on
     * the page rows.
     */
    final void handleKey(int key) {
        if (showPrompt) {
            // Key -6 confirms the reset: shuffle off with repeat index 2, auto-start off, APN 0,
            // lyric search on, equalizer preset 0, backlight scope 0 with timeout index 4, cover
            // and animation on, automatic lyric format and sleep off. Each value goes through its
            // apply method where one exists.
            if (key == -6) {
                // restore all settings to their defaults
                shuffleOn = false;
                repeatIndex = 2;
                applyPlayMode();
                AppState.autoStart = false;
                autoStart = AppState.autoStart;
                AppState.apnIndex = 0;
                apnIndex = AppState.apnIndex;
                AppState.searchLyrics = true;
                searchLyrics = AppState.searchLyrics;

                // Storage is reset by re-selecting the first entry whose file URL form prefixes
                // rootPath; this runs selectStorage again, which recreates that entry's folders.
                for (int j = 0; j < storagePaths.length; j++) {
                    if (AppState.rootPath.startsWith(MediaUtils.toFileUrl(storagePaths[j]))) {
                        selectStorage(j);
                        break;
                    }
                }

                AppState.eqPreset = 0;
                eqPreset = AppState.eqPreset;
                applyEqPreset();
                backlightScopeIndex = 0;
                backlightTimeoutIndex = 4;
                applyBacklight();
                showCover = true;
                AppState.animEnabled = true;

                // Lyrics are reloaded only when the format actually changes away from automatic.
                if (lyricFormatIndex != 0) {
                    lyricFormatIndex = 0;
                    applyLyricFormat();
                }

                sleepOn = false;
                AppState.sleepOn = false;
                showPrompt = false;
                return;
            }

            // Key -7 dismisses the prompt; every other key is swallowed while the prompt is shown.
            if (key == -7) {
                showPrompt = false;
            }

            return;
        } else if (sleepEditing) {
            // Left and right move between the four digits, clamped to positions 0 to 3.
            if (key == -3) {
                digitCursor = Math.max(0, digitCursor - 1);
                return;
            }

            if (key == -4) {
                digitCursor = Math.min(timeDigits.length - 1, digitCursor + 1);
                return;
            }

            if (key == -1) {
                int maxDigit = 0;
                switch (digitCursor) {
                    case 0:
                        maxDigit = 2;
                        break;
                    case 1:
                        if (timeDigits[0] >= 2) {
                            maxDigit = 3;
                            break;
                        }
                    case 3:
                        maxDigit = 9;
                        break;
                    case 2:
                        maxDigit = 5;
                        break;
                }

                timeDigits[digitCursor] = Math.min(maxDigit, timeDigits[digitCursor] + 1);

                if (timeDigits[0] == 2) {
                    timeDigits[1] = Math.min(3, timeDigits[1]);
                }

                return;
            }

            // Down lowers the digit under the cursor by one and stops at 0.
            if (key == -2) {
                timeDigits[digitCursor] = Math.max(0, timeDigits[digitCursor] - 1);

                return;
            }

            // Confirms the sleep timer. The entered time counts as a duration added to the current
            // second of the day; for example 00:15 entered at 10:00:00 gives 900 + 36000 = 36900.
            if (key == -6 || key == -5) {
                int hour = (timeDigits[0] * 10) + timeDigits[1];
                int minute = (timeDigits[2] * 10) + timeDigits[3];
                AppState.sleepTime = hour * 60 * 60 + minute * 60;
                AppState.sleepTime += MediaUtils.getSecondsOfDay();

                // With a non-negative duration the end can equal the current second only for
                // 00:00, which is the case that sets sleepNextDay.
                if (AppState.sleepTime <= MediaUtils.getSecondsOfDay()) {
                    AppState.sleepNextDay = true;
                } else {
                    AppState.sleepNextDay = false;
                }

                // toggleStates[1] mirrors the sleep flag; openSleepTimer checks it to decide
                // whether to keep the digits entered before.
                sleepOn = true;
                AppState.sleepOn = sleepOn;
                AppState.toggleStates[1] = AppState.sleepOn;
                // Shows the saved menu again when one was stored.
                if (AppState.savedMenu != null) {
                    AppState.mainMenu.show(AppState.savedMenu, 26);
                }

                sleepEditing = false;
                AppState.repaintNeeded = true;

                // When the editor was opened from the player, control returns to the player's last
                // screen.
                if (AppState.sleepFromPlayer) {
                    AppState.sleepFromPlayer = false;
                    KuGouPlayer.game.setScreen(AppState.lastScreen);
                }

            } else if (key == -7) {
                // Cancelling switches sleep off; from the player it returns to the last screen,
                // otherwise it unchecks the sleep row and stays on this page.
                sleepOn = false;
                AppState.sleepOn = false;
                AppState.sleepNextDay = false;
                AppState.toggleStates[1] = sleepOn;

                if (AppState.sleepFromPlayer) {
                    AppState.sleepFromPlayer = false;
                    sleepEditing = false;
                    KuGouPlayer.game.setScreen(AppState.lastScreen);
                } else {
                    ((OptionItem) menuItems.elementAt(selectedItem)).checked = false;
                    sleepEditing = false;
                    AppState.repaintNeeded = true;
                }

            } else {
                // Any other key is treated as a digit key by editDigit.
                editDigit(key);
            }

            return;
        } else if (alarmEditing) {
            // The alarm editor uses the same cursor and digit limits as the sleep editor.
            if (key == -3) {
                digitCursor = Math.max(0, digitCursor - 1);

                return;
            }

            if (key == -4) {
                digitCursor = Math.min(timeDigits.length - 1, digitCursor + 1);

                return;
            }

            if (key == -1) {
                int maxDigit = 0;
                switch (digitCursor) {
                    case 0:
                        maxDigit = 2;
                        break;
                    case 1:
                        if (timeDigits[0] >= 2) {
                            maxDigit = 3;
                            break;
                        }
                    case 3:
                        maxDigit = 9;
                        break;
                    case 2:
                        maxDigit = 5;
                        break;
                }

                timeDigits[digitCursor] = Math.min(maxDigit, timeDigits[digitCursor] + 1);

                if (timeDigits[0] == 2) {
                    timeDigits[1] = Math.min(3, timeDigits[1]);
                }

                return;
            }

            if (key == -2) {
                timeDigits[digitCursor] = Math.max(0, timeDigits[digitCursor] - 1);

                return;
            }

            // Confirms the alarm. delta is the entered time minus the current time of day in
            // seconds; e.g. 07:30 set at 07:00:00 gives 1800.
            if (key == -6 || key == -5) {
                int hour = (timeDigits[0] * 10) + timeDigits[1];
                int minute = (timeDigits[2] * 10) + timeDigits[3];
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                int delta = hour * 60 * 60 + minute * 60 - (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND));

                // A time not later than now, such as 06:00 entered at 07:00 (delta -3600), pushes
                // a help window and leaves the editor open.
                if (delta <= 1) {
                    AppState.windowStack.push(new ScrollText("Помощь", "Будильник можно установить только на время больше, чем текущее", "Ок", null, 26));

                    return;
                }

                // The alarm becomes an absolute time in milliseconds: now plus delta * 1000.
                AppState.alarmTime = System.currentTimeMillis() + (delta * 1000);
                AppState.alarmHour = hour;
                AppState.alarmMinute = minute;
                AppState.alarmOn = true;
                // The alarm is written to the alarmClock state store before it is registered with
                // the platform.
                StateStore alarmState = new StateStore("alarmClock");
                alarmState.saveState(AppState.alarmOn, AppState.alarmTime, AppState.alarmHour, AppState.alarmMinute);

                try {
                    // PushRegistry.registerAlarm asks the platform to start the named MIDlet class
                    // at alarmTime; a failure is only printed, and the saved state and the ticked
                    // row remain.
                    PushRegistry.registerAlarm(KuGouPlayer.instance.getClass().getName(), AppState.alarmTime);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e2) {
                    e2.printStackTrace();
                }

                ((OptionItem) menuItems.elementAt(selectedItem)).checked = true;
                alarmEditing = false;
                AppState.repaintNeeded = true;
            } else if (key == -7) {
                // Cancelling turns the alarm off, zeroes its time, saves that state and unchecks
                // the alarm row.
                alarmEditing = false;
                AppState.repaintNeeded = true;
                AppState.alarmOn = false;
                AppState.alarmTime = 0;
                StateStore alarmState = new StateStore("alarmClock");
                alarmState.saveState(AppState.alarmOn, AppState.alarmTime, AppState.alarmHour, AppState.alarmMinute);
                ((OptionItem) menuItems.elementAt(selectedItem)).checked = false;
            } else {
                editDigit(key);
            }

            return;
        } else if (inListPopup) {
            // In the list popup up and down scroll the list; fire and key -6 commit the
            // highlighted choice and key -7 closes the popup without changes.
            if (key == -1) {
                scrollList.scrollUp();

                return;
            }

            if (key == -2) {
                scrollList.scrollDown();

                return;
            }

            // The chosen index is stored on the row first, then applied according to the page and
            // row; page 1 has no list rows, so nothing happens for it.
            if (key == -5 || key == -6) {
                inListPopup = false;
                OptionItem item = (OptionItem) menuItems.elementAt(selectedItem);
                item.selectedIndex = scrollList.getSelectedIndex();
                switch (currentPage) {
                    case 1:
                        break;
                    case 2:
                        if (selectedItem == 1) {
                            repeatIndex = item.selectedIndex;
                            applyPlayMode();
                        }
                        break;
                    case 4:
                        if (selectedItem == 0) {
                            apnIndex = item.selectedIndex;
                            AppState.apnIndex = apnIndex;
                        } else if (selectedItem == 4) {
                            // A different storage entry goes through selectStorage, which updates
                            // storageIndex only if all its folders can be created.
                            if (storageIndex != item.selectedIndex) {
                                selectStorage(item.selectedIndex);
                            } else {
                                storageIndex = item.selectedIndex;
                            }
                        }
                        break;
                    case 5:
                        if (selectedItem == 0) {
                            eqPreset = item.selectedIndex;
                            AppState.eqPreset = eqPreset;
                            applyEqPreset();
                        }
                        break;
                    case 6:
                        if (selectedItem == 0) {
                            // Changing the skin repaints once before and once after setting
                            // skinChanging, so a frame with the flag set is drawn before the slow
                            // reload begins.
                            if (skinIndex != item.selectedIndex) {
                                skinIndex = item.selectedIndex;
                                AppState.skinIndex = skinIndex;
                                KuGouPlayer.game.repaint();
                                KuGouPlayer.game.serviceRepaints();
                                AppState.skinChanging = true;
                                KuGouPlayer.game.repaint();
                                KuGouPlayer.game.serviceRepaints();
                                try {
                                    Thread.sleep(5L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // applyTheme writes the tint into the same image objects, so
                                // images are reloaded before a new tint unless AppState.loadedSkin
                                // is -1 or 7.
                                if (AppState.loadedSkin != -1 && AppState.loadedSkin != 7) {
                                    loadImages();
                                }
                                // Tints the images for the new index, tells Drawing about the
                                // skin, records it as loaded and asks for a repaint and a
                                // re-layout.
                                applyTheme(skinIndex);
                                Drawing.setSkin(skinIndex);
                                AppState.loadedSkin = AppState.skinIndex;
                                AppState.repaintNeeded = true;
                                AppState.layoutChanged = true;
                                ThemeResources.reloadSkin();
                            } else {
                                skinIndex = item.selectedIndex;
                            }
                        } else if (selectedItem == 1) {
                            // A new backlight scope is applied at once; scope 1 also forces the
                            // timeout to index 4 inside applyBacklight.
                            if (backlightScopeIndex != item.selectedIndex) {
                                backlightScopeIndex = item.selectedIndex;
                                applyBacklight();
                            } else {
                                backlightScopeIndex = item.selectedIndex;
                            }
                        } else if (selectedItem == 2) {
                            if (backlightTimeoutIndex != item.selectedIndex) {
                                backlightTimeoutIndex = item.selectedIndex;
                                applyBacklight();
                            } else {
                                backlightTimeoutIndex = item.selectedIndex;
                            }
                        } else if (selectedItem == 4) {
                            if (lyricFormatIndex != item.selectedIndex) {
                                lyricFormatIndex = item.selectedIndex;
                                applyLyricFormat();
                            } else {
                                lyricFormatIndex = item.selectedIndex;
                            }
                        }
                        break;
                }
            } else if (key == -7) {
                inListPopup = false;
            }

            return;
        } else if (inCheckboxList) {
            // In the font popup key -7 closes without committing; since each opening reloads the
            // row from AppState, the edits made are discarded.
            if (key == -7) {
                inCheckboxList = false;
                return;
            }

            // Commits the font: bold from flags[0] and size from selectedIndex + 1 (1 to 3), then
            // updates the lyric font and reloads lyrics for the current song, with duration 0 when
            // there is none.
            if (key == -6) {
                inCheckboxList = false;
                AppState.boldFont = ((OptionItem) menuItems.elementAt(selectedItem)).flags[0];
                AppState.fontSize = ((OptionItem) menuItems.elementAt(selectedItem)).selectedIndex + 1;
                applyLyricFont();
                MusicFile target = playlist.getCurrentSong();
                long time = target == null ? 0 : target.getDuration();
                AppState.theme.load(target, time, AppState.lyricFormat, 1);
                RecordStoreChecker store = new RecordStoreChecker("font");

                try {
                    // The existing font store is opened without creating it, and record 1 is
                    // overwritten with a boolean followed by an int; any failure is printed and
                    // the in-memory settings stay changed.
                    RecordStore rs = RecordStore.openRecordStore(store.storeName, false);
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bytesOut);
                    dos.writeBoolean(AppState.boldFont);
                    dos.writeInt(AppState.fontSize);
                    byte[] record = bytesOut.toByteArray();
                    dos.close();
                    rs.setRecord(1, record, 0, record.length);
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (key == -1) {
                // The cursor is clamped to 0 to 3: the bold row and three size rows.
                if (checkCursor > 0) {
                    checkCursor--;
                }
            } else if (key == -2) {
                if (checkCursor < 3) {
                    checkCursor++;
                }
            } else if (key == -5) {
                if (checkCursor == 0) {
                    ((OptionItem) menuItems.elementAt(selectedItem)).flags[0] = !((OptionItem) menuItems.elementAt(selectedItem)).flags[0];
                } else {
                    ((OptionItem) menuItems.elementAt(selectedItem)).selectedIndex = checkCursor - 1;
                }
            }

            return;
        } else if (AppState.mainMenu.isOpen()) {
            // While the popup menu is open, up and down move within it and fire opens a submenu or
            // activates a checkable entry. Key -7 hides the menu, right opens the submenu of an
            // entry that has children and left goes back one level.
            if (key == -1) {
                AppState.mainMenu.moveUp();
            } else if (key == -2) {
                AppState.mainMenu.moveDown();
            } else if (key == -5 || key == -6) {
                PopupMenuEntry item = AppState.mainMenu.getCurrent();
                if (!AppState.mainMenu.openSubmenu() && item.isCheckable()) {
                    AppState.mainMenu.activate();
                }
            } else if (key == -7) {
                AppState.mainMenu.setVisible(false);
            } else if (key == -4 && AppState.mainMenu.getCurrent().getCount() > 0) {
                AppState.mainMenu.openSubmenu();
            } else if (key == -3) {
                AppState.mainMenu.back();
            }

            return;
        } else if (editingCustomEq) {
            // In the custom equalizer key -6 opens the menu, key -7 keeps the edited levels in
            // customEqLevels, restores the page menu and leaves the editor, and any other key goes
            // to the equalizer.
            if (key == -6) {
                AppState.mainMenu.setVisible(true);
            } else if (key == -7) {
                KuGouPlayer.game.customEqLevels = AppState.equalizer.getLevels();
                setPageMenu(currentPage);
                AppState.layoutChanged = true;
                editingCustomEq = false;
            } else {
                AppState.equalizer.handleKey(key);
            }

            return;
        } else if (currentPage != 1) {
            // Left and right step through pages 2 to 7 and pass over page 5 when there is no
            // equalizer; e.g. left from page 6 goes to 4 and right from 4 goes to 6.
            if (key == -3) {
                int target = Math.max(2, currentPage - 1);
                if (target == 5 && !AppState.equalizerSupported) {
                    target = Math.max(2, currentPage - 2);
                }
                setPage(target);
                return;
            }
            if (key == -4) {
                int target = Math.min(7, currentPage + 1);
                if (target == 5 && !AppState.equalizerSupported) {
                    target = Math.min(7, currentPage + 2);
                }
                setPage(target);
                return;
            }
        }

        // On a page, key -6 opens the popup menu for that page.
        if (key == -6) {
            AppState.mainMenu.setVisible(true);
        } else if (key == -1) {
            selectedItem--;

            if (selectedItem < 0) {
                selectedItem = menuItems.size() - 1;

                int accum = 0;

                for (int j = selectedItem; j >= 0; j--) {
                    switch (((OptionItem) menuItems.elementAt(j)).kind) {
                        case 0:
                            accum += listItemBg.getHeight();
                            break;
                        case 1:
                        case 3:
                            accum += selectBg.getHeight();
                            break;
                        case 2:
                            accum += selectBg.getHeight();
                            break;
                    }

                    if (accum >= AppState.screenHeight - (AppState.platformType == 2 ? 70 : 90)) {
                        firstItem = j + 1;
                        break;
                    }
                }
            }

            if (selectedItem < firstItem) {
                firstItem = Math.max(0, firstItem - 1);
            }

            if (currentPage == 6 && backlightScopeIndex == 1 && selectedItem == 2) {
                selectedItem--;

                if (selectedItem < firstItem) {
                    firstItem = Math.max(0, firstItem - 1);
                }
            }

        } else if (key == -2) {
            // Same downward move, wrap and scroll logic as in tick, including the skip of the
            // greyed timeout row.
            selectedItem++;

            if (selectedItem >= menuItems.size()) {
                firstItem = 0;
                selectedItem = 0;
            }

            if (currentPage == 6 && backlightScopeIndex == 1 && selectedItem == 2) {
                selectedItem++;

                if (selectedItem >= menuItems.size()) {
                    firstItem = 0;
                    selectedItem = 0;
                }
            }

            int accum = 0;

            for (int j = firstItem; j <= selectedItem; j++) {
                switch (((OptionItem) menuItems.elementAt(j)).kind) {
                    case 0:
                        accum += listItemBg.getHeight();
                        break;
                    case 1:
                    case 3:
                        accum += selectBg.getHeight();
                        break;
                    case 2:
                        accum += selectBg.getHeight();
                        break;
                }
            }

            if (accum >= AppState.screenHeight - (AppState.platformType == 2 ? 70 : 90)) {
                firstItem = Math.min(menuItems.size() - 1, firstItem + 1);
            }

        } else if (key == -5) {
            // Fire acts on the selected row according to its kind.
            OptionItem entry = (OptionItem) menuItems.elementAt(selectedItem);

            switch (entry.kind) {
                case 0:
                    // On page 1, category i opens page i + 2, shifted by one from 5 on when there
                    // is no equalizer; e.g. category 3 without an equalizer opens page 6.
                    if (currentPage == 1) {
                        savedMenuIndex = selectedItem;

                        int target = selectedItem + 2;

                        if (target >= 5 && !AppState.equalizerSupported) {
                            target++;
                        }

                        setPage(target);
                    }

                    break;
                case 1:
                    // The checkbox flips first, then the new state is applied by page and row
                    // number.
                    entry.checked = !entry.checked;
                    switch (currentPage) {
                        case 1:
                        case 5:
                            break;
                        case 2:
                            if (selectedItem == 0) {
                                shuffleOn = entry.checked;
                                applyPlayMode();
                            }
                            break;
                        case 3:
                            if (selectedItem == 0) {
                                autoStart = entry.checked;
                                AppState.autoStart = autoStart;
                            }
                            break;
                        case 4:
                            if (selectedItem == 1) {
                                searchLyrics = entry.checked;
                                AppState.searchLyrics = searchLyrics;

                                // Turning lyric search on also turns lyric display on and ticks
                                // row 2 to match.
                                if (AppState.searchLyrics && !AppState.showLyrics) {
                                    AppState.showLyrics = true;
                                    if (currentPage == 4 && selectedItem == 1) {
                                        ((OptionItem) menuItems.elementAt(2)).checked = true;
                                    }
                                }
                            } else if (selectedItem == 2) {
                                // Unticking row 2 while search is on only pushes a help window
                                // with OK and Cancel; with search off it applies at once, and
                                // ticking it calls setSearchEnabled(true).
                                if (!entry.checked) {
                                    if (AppState.searchLyrics) {
                                        AppState.windowStack.push(new ScrollText("Помощь", "Отключение сети,текстов,аватаров,менеджера загрузки", "Ок", "Отмена", 26));
                                    } else {
                                        setSearchEnabled(false);
                                    }
                                } else {
                                    setSearchEnabled(true);
                                }
                            } else if (selectedItem == 3) {
                                // Row 3 flips AppState.showCover directly instead of reading the
                                // row's checked flag.
                                AppState.showCover = !AppState.showCover;
                            }
                            break;
                        case 6:
                            // On page 6 the cover choice waits in showCover until leave, animation
                            // applies at once and resets the spectrum heights, and the panel row
                            // stores the inverse of its tick.
                            if (selectedItem == 3) {
                                showCover = entry.checked;
                            } else if (selectedItem == 5) {
                                AppState.animEnabled = entry.checked;
                                AppState.toggleStates[2] = AppState.animEnabled;
                                AppState.spectrum.resetHeights();
                            } else if (selectedItem == 7) {
                                scrollPanelHidden = !entry.checked;
                                AppState.scrollPanelHidden = scrollPanelHidden;
                            }
                            break;
                        case 7:
                            // Turning sleep on opens the time editor, which sets AppState.sleepOn
                            // when confirmed; turning it off clears AppState.sleepOn right away.
                            if (selectedItem == 0) {
                                sleepOn = entry.checked;

                                if (sleepOn) {
                                    openSleepTimer();
                                } else {
                                    AppState.sleepOn = false;
                                }
                            } else if (selectedItem == 1) {
                                // The alarm flag is saved together with the current time fields,
                                // and turning it on opens the editor with the cursor on the first
                                // digit.
                                AppState.alarmOn = entry.checked;
                                StateStore alarmState = new StateStore("alarmClock");
                                alarmState.saveState(AppState.alarmOn, AppState.alarmTime, AppState.alarmHour, AppState.alarmMinute);

                                if (AppState.alarmOn) {
                                    digitCursor = 0;
                                    openAlarmTimer();
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    // Opens the list popup for a choice row with a title chosen by page and row;
                    // the skin row on page 6 adds colour icons from ThemeResources and returns
                    // early.
                    inListPopup = true;
                    String title = "";
                    switch (currentPage) {
                        case 1:
                            title = "Главное меню";
                            break;
                        case 2:
                            if (selectedItem == 1) {
                                title = "Режим воспроизведения";
                            }
                            break;
                        case 4:
                            if (selectedItem == 0) {
                                title = "Параметры сети";
                            } else if (selectedItem == 4) {
                                title = "Сохранение обложки";
                            }
                            break;
                        case 5:
                            title = "Настройка звука";
                            break;
                        case 6:
                            if (selectedItem == 0) {
                                title = "Фон";
                                ThemeResources.loadMiniInfo();
                                scrollList.setTitle(title);
                                scrollList.setItems(entry.choices, null, ThemeResources.colorIcons);
                                scrollList.selectItem(entry.selectedIndex, true);
                                return;
                            }
                            if (selectedItem == 1) {
                                title = "Подсветка";
                            } else if (selectedItem == 2) {
                                title = "Время подсветки";
                            } else if (selectedItem == 4) {
                                title = "Режим текста";
                            }
                            break;
                    }

                    scrollList.setTitle(title);
                    scrollList.setItems(entry.choices, null, null);
                    scrollList.selectItem(entry.selectedIndex, true);
                    break;
                case 3:
                    // Each opening reloads the bold flag and the size from AppState and puts the
                    // cursor on the bold row.
                    inCheckboxList = true;
                    entry = (OptionItem) menuItems.elementAt(selectedItem);
                    entry.flags = new boolean[] {AppState.boldFont};
                    entry.selectedIndex = AppState.fontSize - 1;
                    checkCursor = 0;
                    break;
            }
        } else if (key == -7) {
            // Key -7 on page 1 saves the custom equalizer levels, leaves, saves the player
            // settings and returns. On a sub-page it goes back to page 1 with that page's category
            // highlighted; e.g. page 7 without an equalizer gives index 4.
            if (currentPage == 1) {
                RecordStorage.setCustomEq(KuGouPlayer.game.customEqLevels);
                leave();
                RecordStorage.savePlayerSettings();
                KuGouPlayer.game.setScreen(returnScreen);
            } else {
                savedMenuIndex = !AppState.equalizerSupported && currentPage > 5 ? currentPage - 3 : currentPage - 2;
                setPage(1);
            }
        }
    }

    /**
     * On page 4, with row 2 selected, ticks row 2 again.
     */
    public final void onCheckboxChanged() {
        if (currentPage == 4 && selectedItem == 2) {
            ((OptionItem) menuItems.elementAt(2)).checked = true;
        }
    }

    /**
     * Sets lyric display and lyric search together and syncs the row 1 checkbox; it needs the page
     * 4 rows, since Vector.elementAt(1) throws ArrayIndexOutOfBoundsException with fewer than two
     * rows.
     */
    public final void setSearchEnabled(boolean flag) {
        AppState.showLyrics = flag;

        if (flag) {
            AppState.searchLyrics = true;
            ((OptionItem) menuItems.elementAt(1)).checked = true;
        } else {
            AppState.searchLyrics = false;
            ((OptionItem) menuItems.elementAt(1)).checked = false;
        }
    }

    /**
     * Maps row 0 to format 2, row 1 to 0 and row 2 to 1, then reloads lyrics at the current media
     * time, but only while a track index is set.
     */
    private void applyLyricFormat() {
        switch (lyricFormatIndex) {
            case 0:
                AppState.lyricFormat = 2;
                break;
            case 1:
                AppState.lyricFormat = 0;
                break;
            case 2:
                AppState.lyricFormat = 1;
                break;
        }

        if (AppState.currentTrackIndex != -1) {
            AppState.theme.load(playlist.getCurrentSong(), playlist.getMediaTime(), AppState.lyricFormat, 1);
        }

    }

    /**
     * Stores the scope and turns the timeout row index into milliseconds; scope 1 first forces
     * index 4, so its timeout is 0 ms.
     */
    private void applyBacklight() {
        AppState.backlightScope = backlightScopeIndex;

        if (backlightScopeIndex == 1) {
            backlightTimeoutIndex = 4;
        }

        switch (backlightTimeoutIndex) {
            case 4:
                AppState.backlightTimeout = 0;
                break;
            case 0:
                AppState.backlightTimeout = 5000;
                break;
            case 1:
                AppState.backlightTimeout = 10000;
                break;
            case 2:
                AppState.backlightTimeout = 20000;
                break;
            case 3:
                AppState.backlightTimeout = 30000;
                break;
        }

    }

    /**
     * Switches storage to the root at index in a fresh listRoots result, not to the labels in
     * storagePaths. The C:/ root is replaced as in enter and created as a folder, then the app
     * folder and two subfolders are created under the root. Only if all of them report success do
     * storageIndex and AppState.rootPath change.
     */
    private void selectStorage(int index) {
        String selectedRoot = MediaUtils.listRoots()[index];
        boolean created = true;

        if (selectedRoot.toLowerCase().equals("c:/")) {
            String tonePath;
            switch (AppState.platformType) {
                case 1:
                    selectedRoot = "c:/other/";
                    break;
                case 2:
                case 3:
                    tonePath = System.getProperty("fileconn.dir.tones");
                    if (tonePath != null) {
                        selectedRoot = tonePath.substring(8);
                    } else {
                        selectedRoot = "C:/其他/";
                    }
                    break;
                case 4:
                    selectedRoot = "c:/";
                    break;
            }

            if (!FileUtils.createDirectory(selectedRoot)) {
                created = false;
            }
        }

        String basePath = selectedRoot;

        if (!FileUtils.createDirectory(new StringBuffer().append(basePath).append("DDong/").toString())) {
            created = false;
        }

        if (!FileUtils.createDirectory(new StringBuffer().append(basePath).append("DDong/lyrics/").toString())) {
            created = false;
        }

        if (!FileUtils.createDirectory(new StringBuffer().append(basePath).append("DDong/singerres/").toString())) {
            created = false;
        }

        // rootPath gets the root without the suffix that enter adds to the labels.
        if (created) {
            storageIndex = index;
            AppState.rootPath = selectedRoot;
        }

    }

    /**
     * Does nothing without equalizer support. Preset 0 disables the equalizer, presets 1 to 6
     * enable it with the preset of the same number and 7 opens the custom editor.
     */
    public final void applyEqPreset() {
        if (AppState.equalizerSupported) {
            switch (eqPreset) {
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

                    // The custom editor starts from the levels saved last time, or from preset 0
                    // when there are none.
                    if (KuGouPlayer.game.customEqLevels == null) {
                        AppState.equalizer.setPreset(0);
                    } else {
                        AppState.equalizer.setLevels(KuGouPlayer.game.customEqLevels);
                    }

                    // Entering custom mode swaps in the custom menu and flags a re-layout; paint
                    // and handleKey then serve the equalizer until key -7.
                    AppState.mainMenu.show(AppState.customEqMenu, 26);
                    AppState.layoutChanged = true;
                    editingCustomEq = true;
                    break;
            }

        }

    }

    /**
     * Combines shuffle and repeat into a playlist mode: without shuffle, repeat 0, 1 and 2 give
     * modes 2, 0 and 1; with shuffle they give 3, 5 and 4.
     */
    private void applyPlayMode() {
        if (shuffleOn) {
            switch (repeatIndex) {
                case 0:
                    playlist.setPlayMode(3);
                    break;
                case 1:
                    playlist.setPlayMode(5);
                    break;
                case 2:
                    playlist.setPlayMode(4);
                    break;
            }
        } else {
            switch (repeatIndex) {
                case 0:
                    playlist.setPlayMode(2);
                    break;
                case 1:
                    playlist.setPlayMode(0);
                    break;
                case 2:
                    playlist.setPlayMode(1);
                    break;
            }

        }

    }

    /**
     * Sets the digit under the cursor from a number key, ignoring digits over that position's
     * limit and any other key; the cursor does not move afterwards.
     */
    private void editDigit(int key) {
        switch (digitCursor) {
            case 0:
                if (key == Canvas.KEY_NUM0) {
                    timeDigits[digitCursor] = 0;
                } else if (key == Canvas.KEY_NUM1) {
                    timeDigits[digitCursor] = 1;
                } else if (key == Canvas.KEY_NUM2) {
                    timeDigits[digitCursor] = 2;
                }

                // Typing 2 as the hour tens clamps the units to 3; e.g. 18 becomes 23.
                if (timeDigits[digitCursor] == 2 && timeDigits[digitCursor + 1] > 3) {
                    timeDigits[digitCursor + 1] = 3;
                }
                return;

            case 1:
                if (key == Canvas.KEY_NUM0) {
                    timeDigits[digitCursor] = 0;
                } else if (key == Canvas.KEY_NUM1) {
                    timeDigits[digitCursor] = 1;
                } else if (key == Canvas.KEY_NUM2) {
                    timeDigits[digitCursor] = 2;
                } else if (key == Canvas.KEY_NUM3) {
                    timeDigits[digitCursor] = 3;
                } else if (timeDigits[0] < 2) {
                    if (key == Canvas.KEY_NUM4) {
                        timeDigits[digitCursor] = 4;
                    } else if (key == Canvas.KEY_NUM5) {
                        timeDigits[digitCursor] = 5;
                    } else if (key == Canvas.KEY_NUM6) {
                        timeDigits[digitCursor] = 6;
                    } else if (key == Canvas.KEY_NUM7) {
                        timeDigits[digitCursor] = 7;
                    } else if (key == Canvas.KEY_NUM8) {
                        timeDigits[digitCursor] = 8;
                    } else if (key == Canvas.KEY_NUM9) {
                        timeDigits[digitCursor] = 9;
                    }
                }
                return;

            case 2:
                if (key == Canvas.KEY_NUM0) {
                    timeDigits[digitCursor] = 0;
                } else if (key == Canvas.KEY_NUM1) {
                    timeDigits[digitCursor] = 1;
                } else if (key == Canvas.KEY_NUM2) {
                    timeDigits[digitCursor] = 2;
                } else if (key == Canvas.KEY_NUM3) {
                    timeDigits[digitCursor] = 3;
                } else if (key == Canvas.KEY_NUM4) {
                    timeDigits[digitCursor] = 4;
                } else if (key == Canvas.KEY_NUM5) {
                    timeDigits[digitCursor] = 5;
                }

                return;

            case 3:
                if (key == Canvas.KEY_NUM0) {
                    timeDigits[digitCursor] = 0;
                } else if (key == Canvas.KEY_NUM1) {
                    timeDigits[digitCursor] = 1;
                } else if (key == Canvas.KEY_NUM2) {
                    timeDigits[digitCursor] = 2;
                } else if (key == Canvas.KEY_NUM3) {
                    timeDigits[digitCursor] = 3;
                } else if (key == Canvas.KEY_NUM4) {
                    timeDigits[digitCursor] = 4;
                } else if (key == Canvas.KEY_NUM5) {
                    timeDigits[digitCursor] = 5;
                } else if (key == Canvas.KEY_NUM6) {
                    timeDigits[digitCursor] = 6;
                } else if (key == Canvas.KEY_NUM7) {
                    timeDigits[digitCursor] = 7;
                } else if (key == Canvas.KEY_NUM8) {
                    timeDigits[digitCursor] = 8;
                } else if (key == Canvas.KEY_NUM9) {
                    timeDigits[digitCursor] = 9;
                }
                break;
        }
    }

    /**
     * Records a new press: handled once on the next tick, with the repeat timer restarted and any
     * running repeat stopped.
     */
    protected final void setPendingKey(int k) {
        heldKey = k;
        pendingKey = k;
        pendingTicks = 0;
        queuedKey = 0;
    }

    /**
     * A release before the repeat delay makes the next tick skip; all repeat state is then
     * cleared, with the key that was repeating kept in clearedKey.
     */
    protected final void releasePendingKey() {
        if (pendingTicks < AppState.keyRepeatDelay) {
            skipKey = pendingKey;
        }

        clearedKey = queuedKey;
        queuedKey = 0;
        pendingTicks = 0;
        pendingKey = 0;
    }

    /**
     * Shows a page: a request for the page already shown is ignored; otherwise the selection and
     * scroll reset, the page's title image loads, its rows are rebuilt and a repaint is requested.
     */
    private void setPage(int page) {
        if (page == currentPage) {
            return;
        }

        selectedItem = 0;
        firstItem = 0;

        switch (page) {
            case 1:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/mainTitle_sc").toString());
                break;

            case 2:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/playModeTitle_sc").toString());
                break;

            case 3:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/normalTitle_sc").toString());
                break;

            case 4:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/connectNsaveTtitle_sc").toString());
                break;

            case 5:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/eqTitle_sc").toString());
                break;

            case 6:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/displayTitle_sc").toString());
                break;

            case 7:
                title = Drawing.loadImage(new StringBuffer().append(AppState.skinPath).append("/plusSettingTitle_sc").toString());
                break;
        }

        // Rows are built before currentPage changes; for page 1, loadMenuItems restores
        // savedMenuIndex over the zero set above.
        loadMenuItems(page);
        currentPage = page;
        AppState.repaintNeeded = true;
    }

    /**
     * Tints the six skin backgrounds with the values from Drawing.colorTable row i, writing the
     * result back into each image; index 7 is left untinted.
     */
    private void applyTheme(int i) {
        if (i == 7) {
            return;
        }

        // Columns 0, 2 (divided by 3) and 1 of the row are passed to Drawing.tint in that order.
        float h = Drawing.colorTable[i][0];
        float s = Drawing.colorTable[i][2] / 3F;
        float l = Drawing.colorTable[i][1];
        mainTitleBg.setPixels(Drawing.tint(mainTitleBg.getPixels(), h, s, l), mainTitleBg.getWidth(), mainTitleBg.getHeight());
        listItemBg.setPixels(Drawing.tint(listItemBg.getPixels(), h, s, l), listItemBg.getWidth(), listItemBg.getHeight());
        topBg.setPixels(Drawing.tint(topBg.getPixels(), h, s, l), topBg.getWidth(), topBg.getHeight());
        selectBg.setPixels(Drawing.tint(selectBg.getPixels(), h, s, l), selectBg.getWidth(), selectBg.getHeight());
        selectBgBlack.setPixels(Drawing.tint(selectBgBlack.getPixels(), h, s, l), selectBgBlack.getWidth(), selectBgBlack.getHeight());
        dialogBg.setPixels(Drawing.tint(dialogBg.getPixels(), h, s, l), dialogBg.getWidth(), dialogBg.getHeight());
    }

    /**
     * Registers this screen as menu listener, shows the page's popup menu and rebuilds the rows
     * from the local fields. Row order matters because handleKey acts on row numbers; e.g. on page
     * 4 row 4 is the storage choice.
     */
    private void loadMenuItems(int page) {
        AppState.mainMenu.setListener(this);
        setPageMenu(page);
        menuItems.removeAllElements();
        selectedItem = 0;

        switch (page) {
            case 1:
                for (int i = 0; i < mainMenuTitles.length; i++) {
                    menuItems.addElement(new OptionItem(mainMenuTitles[i], 0));
                }

                selectedItem = savedMenuIndex;
                break;

            case 2:
                menuItems.addElement(OptionItem.createCheckbox(playModeLabels[0], shuffleOn));
                menuItems.addElement(OptionItem.createChoice(playModeLabels[1], repeatNames, repeatIndex));
                break;

            case 3:
                menuItems.addElement(OptionItem.createCheckbox("Автозапуск", autoStart));
                break;

            case 4:
                menuItems.addElement(OptionItem.createChoice(networkNames[0], apnNames, apnIndex));
                menuItems.addElement(OptionItem.createCheckbox(networkNames[1], searchLyrics));
                menuItems.addElement(OptionItem.createCheckbox("Текст и обложка", AppState.showLyrics));
                menuItems.addElement(OptionItem.createCheckbox("Показывать обложку", AppState.showCover));
                menuItems.addElement(OptionItem.createChoice(networkNames[2], storagePaths, storageIndex));
                break;

            case 5:
                menuItems.addElement(OptionItem.createChoice("Выбор настройки", eqPresetNames, eqPreset));
                break;

            case 6:
                menuItems.addElement(OptionItem.createChoice(displayLabels[0], colorNames, skinIndex));
                menuItems.addElement(OptionItem.createChoice(displayLabels[1], backlightScopeNames, backlightScopeIndex));
                menuItems.addElement(OptionItem.createChoice(displayLabels[2], backlightTimeoutNames, backlightTimeoutIndex));
                menuItems.addElement(OptionItem.createCheckbox(displayLabels[3], showCover));
                menuItems.addElement(OptionItem.createChoice(displayLabels[4], lyricFormatNames, lyricFormatIndex));
                menuItems.addElement(OptionItem.createCheckbox(displayLabels[5], AppState.animEnabled));

                // The font row is built by hand as kind 3: one bold label with its flag as values,
                // the three sizes as choices and fontSize - 1 as the selected size.
                boolean[] boldFlags = new boolean[] {AppState.boldFont};
                OptionItem fontItem = new OptionItem(displayLabels[6], 3);
                fontItem.values = boldFontNames;
                fontItem.flags = boldFlags;
                fontItem.choices = fontSizeNames;
                fontItem.selectedIndex = AppState.fontSize - 1;
                menuItems.addElement(fontItem);

                // The panel row is ticked when the panel is not hidden.
                menuItems.addElement(OptionItem.createCheckbox(displayLabels[7], !scrollPanelHidden));
                break;

            case 7:
                menuItems.addElement(OptionItem.createCheckbox("Спящий режим", sleepOn));
                menuItems.addElement(OptionItem.createCheckbox("Настройка будильника", AppState.alarmOn));
                break;
        }
    }

    /**
     * Popup menu callback. Key state is cleared so a held key does not carry into the next mode;
     * "toggle mark" flips the entry and "into" hides the menu and acts on the entry id.
     */
    public final void onEntry(String task, PopupMenuEntry entry) {
        clearKeyState();

        if (task.equals("backto root")) {
        } else if (task.equals("toggle mark")) {
            ScrollList.toggleCheck(entry);
        } else if (task.equals("into")) {
            AppState.mainMenu.setVisible(false);

            int action = entry.getId();

            switch (action) {
                // Id 71 acts like pressing fire on the selected row.
                case 71:
                    handleKey(-5);
                    break;
                // Id 72 opens the reset confirmation that the top of handleKey answers.
                case 72:
                    prompt = new ScrollText("Помощь", "Вы уверены,что хотите установить все параметры по умолчанию?", "Ок", "Нет", 26);
                    showPrompt = true;
                    break;
                // Ids 73 to 79 apply equalizer presets 0 to 6 directly.
                case 73:
                    AppState.equalizer.setPreset(0);
                    break;
                case 74:
                    AppState.equalizer.setPreset(1);
                    break;
                case 75:
                    AppState.equalizer.setPreset(2);
                    break;
                case 76:
                    AppState.equalizer.setPreset(3);
                    break;
                case 77:
                    AppState.equalizer.setPreset(4);
                    break;
                case 78:
                    AppState.equalizer.setPreset(5);
                    break;
                case 79:
                    AppState.equalizer.setPreset(6);
                    break;
                // Id 56 leaves and returns to returnScreen directly, without the RecordStorage
                // calls of the key -7 path.
                case 56:
                    leave();
                    KuGouPlayer.game.setScreen(returnScreen);
                    break;
            }

        }
    }

    /**
     * Drops every pending press and repeat; clearedKey is left as it was.
     */
    private void clearKeyState() {
        pendingTicks = 0;
        queuedKey = 0;
        skipKey = 0;
        heldKey = 0;
        pendingKey = 0;
    }

    /**
     * Opens the sleep editor. When sleep is not already active the digits reset to 00:15,
     * otherwise the digits entered before are kept; then the digit boxes are placed for the
     * platform.
     */
    public final void openSleepTimer() {
        sleepEditing = true;
        AppState.repaintNeeded = true;

        if (!AppState.toggleStates[1]) {
            timeDigits = new int[4];
            timeDigits[2] = 1;
            timeDigits[3] = 5;
        }

        switch (AppState.platformType) {
            case 1:
                // Platform type 1: hour digits at x 53 and 81, minute digits at 146 and 175, all
                // at y 145 with 20 by 22 boxes.
                digitBounds[0][0] = 53;
                digitBounds[0][1] = 145;
                digitBounds[1][0] = 81;
                digitBounds[1][1] = 145;
                digitBounds[2][0] = 146;
                digitBounds[2][1] = 145;
                digitBounds[3][0] = 175;
                digitBounds[3][1] = 145;

                for (int j = 0; j < 4; j++) {
                    digitBounds[j][2] = 20;
                    digitBounds[j][3] = 22;
                }
                break;

            case 2:
                digitBounds[0][0] = 30;
                digitBounds[0][1] = 105;
                digitBounds[1][0] = 51;
                digitBounds[1][1] = 105;
                digitBounds[2][0] = 110;
                digitBounds[2][1] = 105;
                digitBounds[3][0] = 131;
                digitBounds[3][1] = 105;

                for (int j = 0; j < 4; j++) {
                    digitBounds[j][2] = 20;
                    digitBounds[j][3] = 22;
                }
                break;
        }

    }

    /**
     * Draws the sleep editor: dialog, title, dark panels for hour and minute, a highlighted
     * current digit, the captions and the colon, and arrows above and below the pair being edited.
     */
    public final void paintSleepTimer(Graphics g, Font f) {
        g.setFont(f);
        // The dialog image is reloaded if missing, because this public method can run while the
        // skin images are released.
        if (dialogBg == null) {
            dialogBg = Drawing.loadSkinImage(new StringBuffer().append(AppState.skinPath).append("/radioBg").toString());
        }
        int i = (AppState.screenWidth - dialogBg.getWidth()) / 2;
        int j = (AppState.screenHeight - dialogBg.getHeight()) / 2;
        MediaUtils.drawImage(dialogBg, i, j, g);
        g.setColor(16777215);
        g.drawString(AppState.labels[56], AppState.screenWidth >> 1, j + f.getHeight() + 5, 33);
        g.setColor(4934475);

        switch (AppState.platformType) {
            case 1:
                g.fillRect(43, 141, 70, 30);
                g.fillRect(136, 141, 70, 30);
                break;

            case 2:
                g.fillRect(25, 101, 50, 30);
                g.fillRect(105, 101, 50, 30);
                break;
        }

        for (int k = 0; k < 4; k++) {
            if (k == digitCursor) {
                g.setColor(8421504);
                g.fillRect(digitBounds[k][0], digitBounds[k][1], digitBounds[k][2], digitBounds[k][3]);
                g.setColor(10092339);
            } else {
                g.setColor(16777215);
            }

            // Each digit is centred in its box: x + (box width - text width) / 2; e.g. a box at 53
            // of width 20 with 8 px text puts the digit at 59.
            g.drawString(new StringBuffer().append("").append(timeDigits[k]).toString(), digitBounds[k][0] + (digitBounds[k][2] - f.stringWidth(new StringBuffer().append("").append(timeDigits[k]).toString())) / 2, digitBounds[k][1] + (digitBounds[k][3] - f.getHeight()) / 2, 20);
        }

        g.setColor(16777215);

        switch (AppState.platformType) {
            case 1:
                g.drawString(AppState.labels[66], (AppState.screenWidth / 4) + 18, 165 - f.getHeight() - 20, 33);
                g.drawString(AppState.labels[67], (AppState.screenWidth / 4) * 3 - 9, 165 - f.getHeight() - 20, 33);
                g.drawString(":", AppState.screenWidth / 2, 165, 33);

                // The arrows mark the hour pair while the cursor is on digits 0 or 1 and the
                // minute pair otherwise.
                if (digitCursor < 2) {
                    g.fillTriangle(78, 132, 74, 138, 82, 138);
                    g.fillTriangle(78, 180, 74, 174, 82, 174);
                } else {
                    g.fillTriangle(170, 132, 166, 138, 174, 138);
                    g.fillTriangle(170, 180, 166, 174, 174, 174);
                }
                break;

            case 2:
                g.drawString(AppState.labels[66], (AppState.screenWidth / 4) + 6, 130 - f.getHeight() - 20, 33);
                g.drawString(AppState.labels[67], (AppState.screenWidth / 4) * 3 - 3, 130 - f.getHeight() - 20, 33);
                g.drawString(":", AppState.screenWidth / 2, 130, 33);

                if (digitCursor < 2) {
                    g.fillTriangle(50, 94, 46, 99, 54, 99);
                    g.fillTriangle(50, 138, 46, 133, 54, 133);
                } else {
                    g.fillTriangle(130, 94, 126, 99, 134, 99);
                    g.fillTriangle(130, 138, 126, 133, 134, 133);
                }
                break;

        }

    }

    /**
     * Opens the alarm editor with the stored alarm time split into digits, e.g. 7:05 becomes 0, 7,
     * 0, 5; the caller sets digitCursor.
     */
    private void openAlarmTimer() {
        alarmEditing = true;
        AppState.repaintNeeded = true;
        timeDigits = new int[4];

        if (AppState.alarmHour < 10) {
            timeDigits[0] = 0;
            timeDigits[1] = AppState.alarmHour;
        } else {
            timeDigits[0] = AppState.alarmHour / 10;
            timeDigits[1] = AppState.alarmHour % 10;
        }

        if (AppState.alarmMinute < 10) {
            timeDigits[2] = 0;
            timeDigits[3] = AppState.alarmMinute;
        } else {
            timeDigits[2] = AppState.alarmMinute / 10;
            timeDigits[3] = AppState.alarmMinute % 10;
        }

        switch (AppState.platformType) {
            case 1:
                digitBounds[0][0] = 53;
                digitBounds[0][1] = 145;
                digitBounds[1][0] = 81;
                digitBounds[1][1] = 145;
                digitBounds[2][0] = 146;
                digitBounds[2][1] = 145;
                digitBounds[3][0] = 175;
                digitBounds[3][1] = 145;

                for (int i = 0; i < 4; i++) {
                    digitBounds[i][2] = 20;
                    digitBounds[i][3] = 22;
                }

                break;

            case 2:
                digitBounds[0][0] = 30;
                digitBounds[0][1] = 105;
                digitBounds[1][0] = 51;
                digitBounds[1][1] = 105;
                digitBounds[2][0] = 110;
                digitBounds[2][1] = 105;
                digitBounds[3][0] = 131;
                digitBounds[3][1] = 105;

                for (int i = 0; i < 4; i++) {
                    digitBounds[i][2] = 20;
                    digitBounds[i][3] = 22;
                }
                break;
        }
    }

    /**
     * Draws the alarm editor like the sleep editor but with a fixed title and no hour and minute
     * captions; dialogBg must already be loaded.
     */
    private void paintAlarmTimer(Graphics g, Font f) {
        g.setFont(f);
        int i = (AppState.screenWidth - dialogBg.getWidth()) / 2;
        int j = (AppState.screenHeight - dialogBg.getHeight()) / 2;
        MediaUtils.drawImage(dialogBg, i, j, g);
        g.setColor(16777215);
        g.drawString("Будильник", AppState.screenWidth >> 1, j + f.getHeight() + 5, 33);
        g.setColor(4934475);

        switch (AppState.platformType) {
            case 1:
                g.fillRect(43, 141, 70, 30);
                g.fillRect(136, 141, 70, 30);
                break;
            case 2:
                g.fillRect(25, 101, 50, 30);
                g.fillRect(105, 101, 50, 30);
                break;
        }

        for (int k = 0; k < 4; k++) {
            if (k == digitCursor) {
                g.setColor(8421504);
                g.fillRect(digitBounds[k][0], digitBounds[k][1], digitBounds[k][2], digitBounds[k][3]);
                g.setColor(10092339);
            } else {
                g.setColor(16777215);
            }

            g.drawString(new StringBuffer().append("").append(timeDigits[k]).toString(), digitBounds[k][0] + (digitBounds[k][2] - f.stringWidth(new StringBuffer().append("").append(timeDigits[k]).toString())) / 2, digitBounds[k][1] + (digitBounds[k][3] - f.getHeight()) / 2, 20);
        }

        g.setColor(16777215);

        switch (AppState.platformType) {
            case 1:
                g.drawString(":", AppState.screenWidth / 2, 165, 33);
                if (digitCursor < 2) {
                    g.fillTriangle(78, 132, 74, 138, 82, 138);
                    g.fillTriangle(78, 180, 74, 174, 82, 174);
                } else {
                    g.fillTriangle(170, 132, 166, 138, 174, 138);
                    g.fillTriangle(170, 180, 166, 174, 174, 174);
                }
                break;
            case 2:
                g.drawString(":", AppState.screenWidth / 2, 130, 33);
                if (digitCursor < 2) {
                    g.fillTriangle(50, 94, 46, 99, 54, 99);
                    g.fillTriangle(50, 138, 46, 133, 54, 133);
                } else {
                    g.fillTriangle(130, 94, 126, 99, 134, 99);
                    g.fillTriangle(130, 138, 126, 133, 134, 133);
                }
                break;
        }

    }

    /**
     * Sets the lyric font from AppState: bold sizes 1 to 3 use fontTable entries 20, 19 and 18,
     * plain ones 26, 25 and 24; any other size keeps the current font.
     */
    public static void applyLyricFont() {
        if (AppState.boldFont) {
            switch (AppState.fontSize - 1) {
                case 0:
                    LyricsEngine.lyricFont = ThemeResources.fontTable[20];
                    break;
                case 1:
                    LyricsEngine.lyricFont = ThemeResources.fontTable[19];
                    break;
                case 2:
                    LyricsEngine.lyricFont = ThemeResources.fontTable[18];
                    break;
            }
            return;
        }

        switch (AppState.fontSize - 1) {
            case 0:
                LyricsEngine.lyricFont = ThemeResources.fontTable[26];
                break;
            case 1:
                LyricsEngine.lyricFont = ThemeResources.fontTable[25];
                break;
            case 2:
                LyricsEngine.lyricFont = ThemeResources.fontTable[24];
                break;
        }
    }

    /**
     * Unticks the alarm row, but only while page 7 is shown and that row exists.
     */
    public final void clearAlarmCheck() {
        if (currentPage == 7 && menuItems.size() > 1) {
            ((OptionItem) menuItems.elementAt(1)).checked = false;
        }
    }
}
