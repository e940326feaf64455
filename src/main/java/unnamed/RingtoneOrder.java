/*
 * Drives the ringtone lookup and order flow for one song. It holds the song and singer text and
 * paints one of four views: an input panel, a progress spinner, a failure notice or a message
 * dialog. Soft keys move through a three-step dialog. A lookup goes from startFetch to
 * OrderRequestTask on a worker thread and then to handleOrderResult, which fills messageBox and
 * sets showingDialog; the confirm key then starts the order task chosen by orderType. Worker
 * threads and the UI thread share the plain fields loadState, stateCode, showingDialog, dialogStep
 * and orderInfo, signal redraws through AppState.repaintNeeded, and cancelRequest returns
 * everything to idle.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

public final class RingtoneOrder {
    public String songName;
    public String singerName;
    /**
     * Playback position and length of the song, set only when the song passed to setSong is the
     * one playing. Both are 0 otherwise, and both are passed to the search URL builder.
     */
    int startOffset;
    int endOffset;
    /**
     * Index into ThemeResources.fontTable for the input panel text.
     */
    int fontIndex = 26;
    /**
     * Either mode shows the song-name input panel in paint while not busy. setSong sets exactly
     * one of the two; parseSongText and resetFlags clear both.
     */
    public boolean downloadMode;
    public boolean purchaseMode;
    /**
     * Set while a lookup or purchase is under way; it hides the input panel.
     */
    public boolean busy;
    /**
     * When true, paint draws messageBox and handleKey routes keys by dialogStep.
     */
    public boolean showingDialog;
    TextField songNameField;
    TextField singerNameField;
    /**
     * Static and shared by every instance. showContentBox replaces both with differently labelled
     * commands, which also changes the commands that later edit forms get.
     */
    static Command orderCommand = new Command("完成", 4, 0);
    static Command backCommand = new Command("返回", 2, 0);
    /**
     * -1 while an order or message thread runs, which makes paint show the processing spinner; -2
     * when idle.
     */
    int stateCode;
    /**
     * -1 while the lookup is fetching, -2 when idle or finished, -3 when failed (paint then shows
     * the failure notice).
     */
    int loadState;
    /**
     * Which dialog handleKey serves: 0 is the order dialog from handleOrderResult, 1 a message
     * confirmation, and 2 a final notice that the confirm key closes.
     */
    int dialogStep;
    /**
     * Copied from a successful OrderInfo; it picks the branch (0 to 3) that handleKey runs on
     * confirm.
     */
    int orderType;
    ScrollText messageBox;
    TextBox contentBox;
    /**
     * True only when the last order result was an offer, so the confirm key orders instead of
     * closing the dialog.
     */
    boolean pending;
    /**
     * Spinner step, wrapped to 0 after 17, so animFrame / 2 selects one of nine pattern strings.
     */
    int animFrame;
    OrderInfoParser loader = new OrderInfoParser();
    OrderInfo orderInfo;
    HttpFetcher httpClient;
    /**
     * Holds the search URL after startFetch and the order URL after a successful result.
     */
    String url = "http://";
    UpdateResponseParser songInfo;
    UpdateResponse response;
    /**
     * Current lookup thread; OrderRequestTask compares against it to spot abandoned requests.
     */
    Thread worker;
    Timer timeoutTimer;
    FileUtils fileHelper = new FileUtils();

    /**
     * Loads title and artist for a new lookup and resets the view to the input panel. Purchase
     * mode is chosen when purchase is true, download mode otherwise. A null song leaves all state
     * unchanged.
     */
    public final void setSong(MusicFile song, PlaylistManager playlist, boolean purchase) {
        String[] info;
        if (song == null) {
            return;
        }
        info = ChoiceOption.getTitleAndArtist(song, true);
        songName = info[0];
        singerName = info[1];
        startOffset = 0;
        endOffset = 0;
        // Only the song currently playing gets offsets; any other song is searched from 0.
        if (song.equals(playlist.getCurrentSong())) {
            startOffset = (int) MediaUtils.microsToSeconds(playlist.getMediaTime());
            endOffset = (int) MediaUtils.microsToSeconds(playlist.getDuration());
        }
        loadState = -2;
        showingDialog = false;
        if (purchase) {
            purchaseMode = true;
            downloadMode = false;
        } else {
            purchaseMode = false;
            downloadMode = true;
        }
    }

    /**
     * Splits free text into singer and song at the first '-', else the first full-width '－', else
     * the first space; the text before the separator is the singer. For example "Singer - Title"
     * gives singer "Singer" and song "Title", while "Title" alone gives song "Title" and an empty
     * singer. Null text changes nothing; otherwise both modes are cleared.
     */
    public final void parseSongText(String text) {
        int separator;
        if (text == null) {
            return;
        }
        if ((separator = text.indexOf('-')) == -1) {
            separator = text.indexOf('－');
        }
        if (separator == -1) {
            separator = text.indexOf(' ');
        }
        if (separator != -1) {
            songName = text.substring(separator + 1).trim();
            singerName = text.substring(0, separator).trim();
        } else {
            songName = text;
            singerName = "";
        }
        if (songName == null) {
            songName = "";
        }
        if (singerName == null) {
            singerName = "";
        }
        startOffset = 0;
        endOffset = 0;
        loadState = -2;
        showingDialog = false;
        downloadMode = false;
        purchaseMode = false;
    }

    /**
     * Hides the input panel without touching any request in progress.
     */
    public final void resetFlags() {
        purchaseMode = false;
        downloadMode = false;
        AppState.repaintNeeded = true;
    }

    /**
     * Draws first the dialog, or the input panel when idle (loadState -2) and not busy. It then
     * draws the failure notice when loadState is -3 and nothing runs, or the progress box when
     * loadState or stateCode is -1, or nothing more.
     */
    public final void paint(Graphics graphics, int x, int y, int canvasWidth, int canvasHeight) {
        if (loadState == -2) {
            if (showingDialog) {
                messageBox.paint(graphics, ThemeResources.messageBoxValues[3], ThemeResources.messageBoxValues[4],
                        ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
            } else if (!busy && (purchaseMode || downloadMode)) {
                int listWidth = canvasWidth;
                graphics.setColor(16777215);
                graphics.fillRect(0, y, listWidth, 60);
                graphics.setColor(13421772);
                graphics.drawRect(0, y, listWidth, 60);
                int buttonWidth = listWidth - 20;
                // The field is 20 px narrower than the panel, so paddingX centres it with a 10 px
                // margin, e.g. width 240 gives a 220 px field starting at x 10.
                int paddingX = 0 + (listWidth - buttonWidth) / 2;
                y += 5;
                graphics.setFont(ThemeResources.fontTable[fontIndex]);
                graphics.setColor(0);
                graphics.drawString("仅填写歌曲名:", 10, y, 20);
                graphics.setColor(13421772);
                y += 20;
                graphics.fillRect(paddingX, y, buttonWidth, 20);
                // The clip keeps a long song name inside the field and stays set until the dialog
                // box below resets it.
                graphics.setClip(paddingX, y, buttonWidth, 20);
                paddingX += 2;
                graphics.setColor(0);
                // Anchor 36 is BOTTOM|LEFT, so the text sits on the field's lower edge, 2 px in
                // from its left.
                graphics.drawString(songName, paddingX, y + 20, 36);
                int songNameWidth = ThemeResources.fontTable[fontIndex].stringWidth(songName);
                // text cursor after the song name
                graphics.drawLine(paddingX + songNameWidth, y + 3, paddingX + songNameWidth, y + 20 - 3);
            }
        }
        int messageBoxX = ThemeResources.searchBoxValues[3];
        int messageBoxY = ThemeResources.searchBoxValues[4];
        graphics.setFont(ThemeResources.fontTable[ThemeResources.messageBoxValues[0]]);
        int titleOffset = 30;
        if (AppState.screenWidth < 200) {
            titleOffset = 24;
        }
        // Centres one line of the message-box font in the title band. For example, band 30 and
        // font height 16 give (30 - 16) / 2 + 16 = 23 below messageBoxY. With anchor 33
        // (BOTTOM|HCENTER) this is the text's bottom edge.
        int titleBaseline = (titleOffset - ThemeResources.fontHeights[ThemeResources.messageBoxValues[0]]) / 2 + ThemeResources.fontHeights[ThemeResources.messageBoxValues[0]];
        // nothing in progress: only the failure notice may be shown
        if (stateCode != -1 && loadState != -1) {
            if (loadState == -3) {
                animFrame = 0;
                graphics.setClip(messageBoxX, messageBoxY,
                        ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
                MediaUtils.drawImage(ThemeResources.dialogBg, messageBoxX, messageBoxY, graphics);
                graphics.setColor(16777215);
                graphics.drawString("提示", AppState.screenWidth / 2,
                        messageBoxY + titleBaseline, 33);
                graphics.drawString("获取数据失败!", AppState.screenWidth / 2,
                        AppState.screenHeight / 2 + ThemeResources.fontHeights[ThemeResources.messageBoxValues[0]],
                        33);
                // The failure notice replaces the spinner entirely.
                return;
            }
            // Idle with no failure: resetting the frame makes the next progress box start at its
            // first pattern.
            animFrame = 0;
            return;
        }
        String message = "";
        // A running lookup takes precedence over a running order in the message text.
        if (loadState == -1) {
            message = "正在获取铃声信息";
        } else if (stateCode == -1) {
            message = "请求处理中";
        }
        graphics.setClip(messageBoxX, messageBoxY,
                ThemeResources.dialogBg.getWidth(), ThemeResources.dialogBg.getHeight());
        MediaUtils.drawImage(ThemeResources.dialogBg, messageBoxX, messageBoxY, graphics);
        graphics.setColor(16777215);
        graphics.drawString("提示", ThemeResources.searchBoxValues[5], ThemeResources.searchBoxValues[6], 33);
        graphics.drawString(message, AppState.screenWidth / 2, messageBoxY + 60, 33);
        int spinnerX = 45;
        int spinnerY = 90;
        // Platform type 2 gets a tighter spinner: it starts at 32 and 65 and steps 16 px, instead
        // of 45, 90 and 22.
        if (AppState.platformType == 2) {
            spinnerX = 32;
            spinnerY = 65;
        }
        if (animFrame > 17) {
            animFrame = 0;
        }
        // Each of the 8 cells shows the loading image indexed by one digit of the current pattern
        // string. The pattern advances every second frame, e.g. frames 4 and 5 both use
        // bitStrings[2].
        for (int index = 0; index < 8; index++) {
            graphics.drawImage(AppState.loadingImages[Integer.parseInt(AppState.bitStrings[animFrame / 2].substring(index, index + 1))], spinnerX, messageBoxY + spinnerY, 17);
            if (AppState.platformType == 2) {
                spinnerX += 16;
            } else {
                spinnerX += 22;
            }
        }
        animFrame++;
    }

    /**
     * Opens a native form with song and singer fields, titled by purchaseMode. A field's maximum
     * size is the larger of 15 and the current text length, so "ab" allows 15 characters and a
     * 20-character name allows 20. Constraint 0 is TextField.ANY.
     */
    public final void showEditForm(Display display, MainCanvas mainCanvas) {
        Form form;

        if (purchaseMode) {
            form = new Form("彩铃订购");
        } else {
            form = new Form("铃声下载");
        }
        songNameField = new TextField("歌曲名", songName, Math.max(songName.length(), 15), 0);
        singerNameField = new TextField("歌手名", singerName, Math.max(singerName.length(), 15), 0);
        form.append(songNameField);
        form.append(singerNameField);
        form.addCommand(orderCommand);
        form.addCommand(backCommand);
        form.setCommandListener(new OrderFormListener(this, display, mainCanvas));
        display.setCurrent(form);
    }

    /**
     * Sends the purchase SMS synchronously on the caller's thread, to the server info's port. The
     * message is the directive, song name and singer name joined by single spaces, e.g. "X", "A"
     * and "B" give "X A B". Without a usable port it reports failure and reloads the profile
     * instead. The outcome is pushed as a notice window, and cancelRequest always returns to idle.
     */
    public final void purchase() {
        SmsSender sender;

        busy = true;
        showingDialog = false;
        AppState.repaintNeeded = true;
        sender = new SmsSender();
        if (AppState.serverInfo == null || AppState.serverInfo.getPort() == null || AppState.serverInfo.getPort().trim().equals("")) {
            AppState.windowStack.push(new ScrollText("提示", "扣费失败,请重试!", "确定", null, 26));
            DdongUrls.loadProfile();
        } else {
            sender.prepare(AppState.serverInfo.getPort(), new StringBuffer().append(AppState.serverInfo.getDirective()).append(" ").append(songName).append(" ").append(singerName).toString());
            if (sender.send()) {
                AppState.windowStack.push(new ScrollText("提示", "彩铃订购成功!", "确定", null, 26));
            } else {
                AppState.windowStack.push(new ScrollText("提示", "扣费失败,请重试!", "确定", null, 26));
            }
        }
        cancelRequest();
    }

    /**
     * Starts a lookup. loadState -1 shows the progress box, and orderInfo is cleared so a stale
     * result cannot be confirmed. The timer and worker are both assigned before start, because the
     * task cancels the timer and compares the worker.
     */
    public final void startFetch() {
        busy = true;
        showingDialog = false;
        url = DdongUrls.buildRingSearchUrl(songName, startOffset, endOffset);
        AppState.repaintNeeded = true;
        // The task gets this request's URL even though url is overwritten later by
        // handleOrderResult.
        String requestUrl = url;
        loadState = -1;
        orderInfo = null;
        // A previous connection is closed and its fetcher reused; a fetcher is created only on the
        // first lookup.
        if (httpClient != null) {
            httpClient.close();
        } else {
            httpClient = new HttpFetcher();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new OrderTimeoutTask(this), 30000);
        worker = new Thread(new OrderRequestTask(this, requestUrl));
        // 10 is Thread.MAX_PRIORITY.
        worker.setPriority(10);
        worker.start();
    }

    /**
     * Returns every flag to idle, stops the timeout and closes the connection. Nulling worker does
     * not stop the thread; a running OrderRequestTask discards its result at its next check.
     */
    public final void cancelRequest() {
        downloadMode = false;
        purchaseMode = false;
        loadState = -2;
        stateCode = -2;
        showingDialog = false;
        busy = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (httpClient != null) {
            httpClient.close();
        }
        if (worker != null) {
            worker = null;
        }
        loadState = -2;
        stateCode = -2;
    }

    // -6/-5: left soft key or fire, -7: right soft key, -1/-2: up/down
    public final void handleKey(int keyCode) {
        // Keys are ignored unless a dialog is shown.
        if (showingDialog) {
            switch (dialogStep) {
                case 0:
                    if (keyCode == -7) {
                        cancelRequest();
                        showingDialog = false;
                        purchaseMode = false;
                        downloadMode = false;
                        AppState.repaintNeeded = true;
                        break;
                    }
                    if (keyCode != -6 && keyCode != -5) {
                        break;
                    }
                    // With an order offer pending, confirm consumes it; a second confirm then
                    // closes the dialog.
                    if (pending) {
                        pending = false;
                        // A full download list opens predefined window 25 and leaves the dialog
                        // up, and pending is now false.
                        if (AppState.downloadManager.isFull()) {
                            AppState.windowStack.pushFromTable(25);
                            break;
                        }
                        switch (orderType) {
                            // Types 0 to 2 set stateCode -1 and force an immediate repaint before
                            // starting the thread, so the progress box is on screen while the
                            // request runs.
                            case 0:
                                showingDialog = false;
                                stateCode = -1;
                                AppState.repaintNeeded = true;
                                ((Chensj) KuGouPlayer.game).repaint();
                                ((Chensj) KuGouPlayer.game).serviceRepaints();
                                new Thread(new PurchaseRequestTask(this)).start();
                                break;
                            case 1:
                                showingDialog = false;
                                stateCode = -1;
                                AppState.repaintNeeded = true;
                                ((Chensj) KuGouPlayer.game).repaint();
                                ((Chensj) KuGouPlayer.game).serviceRepaints();
                                // The target is root folder, music folder, song name and ".mp3",
                                // e.g. song "A" gives rootPath + musicDir + "A.mp3".
                                new Thread(new SmsOrderTask(this, new StringBuffer().append(AppState.rootPath).append(AppState.musicDir).append(orderInfo.songName).append(".mp3").toString())).start();
                                break;
                            case 2:
                                showingDialog = false;
                                stateCode = -1;
                                AppState.repaintNeeded = true;
                                ((Chensj) KuGouPlayer.game).repaint();
                                ((Chensj) KuGouPlayer.game).serviceRepaints();
                                new Thread(new SecondStagePurchaseTask(this)).start();
                                break;
                            case 3:
                                showingDialog = false;
                                {
                                    String extension = url.substring(url.length() - 4);
                                    String baseName = orderInfo.songName;
                                    String candidateName = new StringBuffer().append(AppState.rootPath).append(AppState.musicDir).append(FileUtils.uniqueName(new StringBuffer().append("file:///").append(AppState.rootPath).append(AppState.musicDir).toString(), baseName, extension)).append(extension).toString();
                                    DownloadItem item = new DownloadItem(url, candidateName, true);
                                    if (MediaUtils.handleResult(AppState.downloadManager, item)) {
                                        AppState.windowStack.push(new ScrollText("提示", new StringBuffer().append("免费音乐「").append(baseName).append("」已被添加到下载列表").toString(), "确定", null, 26));
                                    }
                                }
                                // Free items need no request; step 2 lets the next confirm close
                                // the dialog.
                                dialogStep = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Confirm on a dialog with no pending offer, such as an error message, closes
                    // it like the right key.
                    cancelRequest();
                    showingDialog = false;
                    purchaseMode = false;
                    downloadMode = false;
                    AppState.repaintNeeded = true;
                    break;
                case 1:
                    if (keyCode != -6 && keyCode != -5) {
                        if (keyCode == -7) {
                            showingDialog = false;
                            purchaseMode = false;
                            downloadMode = false;
                            AppState.repaintNeeded = true;
                        }
                        break;
                    }
                    // Step 1 confirm shows the processing spinner and sends the message on a new
                    // thread.
                    stateCode = -1;
                    showingDialog = false;
                    AppState.repaintNeeded = true;
                    ((Chensj) KuGouPlayer.game).repaint();
                    ((Chensj) KuGouPlayer.game).serviceRepaints();
                    new Thread(new SendMessageTask(this)).start();
                    break;
                case 2:
                    if (keyCode != -6 && keyCode != -5) {
                        break;
                    }
                    showingDialog = false;
                    busy = false;
                    purchaseMode = false;
                    downloadMode = false;
                    AppState.repaintNeeded = true;
                    break;
                default:
                    break;
            }
            // Up and down scroll the message after the step handling, even when that handling just
            // hid the dialog.
            if (keyCode == -1) {
                messageBox.scrollUp();
                return;
            }
            if (keyCode == -2) {
                messageBox.scrollDown();
            }
        }
    }

    /**
     * True unless a lookup (loadState -1) or an order request (stateCode -1) is running.
     */
    public final boolean isReady() {
        if (loadState != -1 && stateCode != -1) {
            return true;
        }
        return false;
    }

    /**
     * Shows the SMS text read-only, up to 100 characters, with cancel and order commands;
     * PurchaseCommandListener decides whether smsSender sends. Assigning the static commands also
     * changes what later edit forms receive.
     */
    public final void showContentBox(SmsSender smsSender) {
        backCommand = new Command("取消", 2, 0);
        orderCommand = new Command("订购", 4, 0);
        contentBox = new TextBox("内容:", orderInfo.smsContent, 100, TextField.UNEDITABLE);
        contentBox.addCommand(backCommand);
        contentBox.addCommand(orderCommand);
        contentBox.setCommandListener(new PurchaseCommandListener(this, smsSender));
        KuGouPlayer.display.setCurrent(contentBox);
    }

    /**
     * Turns a parsed order reply into messageBox, always at dialog step 0. Code "0" is an order
     * offer: orderType and url are copied, the text lists description, song, singer and price, and
     * pending is set. "999999" opens redirectUrl as a platform request, else shows resultMessage;
     * "900001", "900002" and "102" show resultMessage; any other code shows a generic failure.
     * Null info only clears pending.
     */
    static void handleOrderResult(RingtoneOrder owner, OrderInfo info) {
        StringBuffer messageBuilder;
        String dialogTitle;
        owner.pending = false;
        if (info == null) {
            return;
        }
        dialogTitle = "";
        messageBuilder = new StringBuffer();
        String leftLabel = "确定";
        if (info.resultCode.equals("0")) {
            dialogTitle = "- 铃声订购 -";
            owner.orderType = info.orderType;
            owner.url = info.url;
            if (info.description != null) {
                messageBuilder.append(new StringBuffer().append(info.description).append("\n").toString());
            }
            messageBuilder.append("歌曲名:\n");
            messageBuilder.append(info.songName);
            messageBuilder.append("\n歌手名:\n");
            messageBuilder.append(info.singerName);
            messageBuilder.append("\n产品价格(元):\n");
            messageBuilder.append(info.price);
            leftLabel = "订购";
            owner.pending = true;
        } else if (info.resultCode.equals("999999")) {
            try {
                if (info.redirectUrl != null) {
                    // If the platform request throws ConnectionNotFoundException, the exception is
                    // ignored and the dialog opens with an empty message.
                    DdongUrls.openPlatformUrl(info.redirectUrl, KuGouPlayer.instance);
                } else if (info.resultMessage != null) {
                    messageBuilder.append(info.resultMessage);
                }
            } catch (ConnectionNotFoundException ignored) {
            }
        } else if (info.resultCode.equals("900001")) {
            messageBuilder.append(info.resultMessage);
        } else if (info.resultCode.equals("900002")) {
            messageBuilder.append(info.resultMessage);
        } else if (info.resultCode.equals("102")) {
            messageBuilder.append(info.resultMessage);
        } else {
            messageBuilder.append("订购失败，请稍后重试");
        }
        owner.messageBox = new ScrollText(dialogTitle, messageBuilder.toString(), leftLabel, "返回", 26);
        owner.showingDialog = true;
        owner.dialogStep = 0;
    }

    /**
     * Static accessors through which other classes of the package reach the order state.
     */
    static OrderInfo getOrderInfo(RingtoneOrder o) { return o.orderInfo; }
    static void setOrderInfo(RingtoneOrder o, OrderInfo x) { o.orderInfo = x; }
    static UpdateResponse getResponse(RingtoneOrder o) { return o.response; }
    static void setResponse(RingtoneOrder o, UpdateResponse x) { o.response = x; }
    static UpdateResponseParser getSongInfo(RingtoneOrder o) { return o.songInfo; }
    static void setSongInfo(RingtoneOrder o, UpdateResponseParser x) { o.songInfo = x; }
    static String getUrl(RingtoneOrder o) { return o.url; }
    static void setMessageBox(RingtoneOrder o, ScrollText x) { o.messageBox = x; }
    static void setDialogStep(RingtoneOrder o, int n) { o.dialogStep = n; }
    static void resetState(RingtoneOrder o, int n) { o.stateCode = n; }
    static Command getBackCommand() { return backCommand; }
    static Command getOrderCommand() { return orderCommand; }
}
