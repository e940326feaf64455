/*
 * Loads one address on a background thread and applies the result to a browser view. An address
 * with a listenway parameter is never fetched; it becomes a purchase prompt, an audio stream, a
 * ring purchase or a dialog. An address ending in a download file type raises a dialog. Any other
 * address is read from the cache or the network, tokenized, nested into tags, laid out, and
 * swapped into the browser under its lock. Progress and load state go into shared browser fields,
 * and the aborted flag is checked between stages.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import kg.KuGouPlayer;

final class PageLoadThread extends Thread {
    private final BrowserView browser;
    private String url;
    private byte[] postData;
    private String method;
    /**
     * Set only when the page is fetched from the network; it stays null for cache hits and
     * listenway addresses.
     */
    public PageFetcher connection;
    /**
     * Checked after each stage; once it is set, run returns at the next check without replacing
     * the page.
     */
    public boolean aborted;

    public PageLoadThread(BrowserView browser, String url, byte[] postData,
            String method) {
        this.browser = browser;
        this.aborted = false;
        this.url = url;
        this.postData = postData;
        this.method = method;
    }

    public final void run() {
        // The loading indicator is raised only when the browser has no page content yet.
        if (browser.lines.size() > 0)
            browser.loadingIndicator = false;
        else
            browser.loadingIndicator = true;

        browser.loadState = 2;
        InputStream input;
        InputStreamReader reader = null;

        // The offset 10 is the length of "listenway=", so the value starts right after the equals
        // sign; a following "&" ends it.
        int way_index = url.toLowerCase().indexOf("listenway=");
        if (way_index != -1) {
            String listen_way = url.substring(way_index + 10);

            int end_index = listen_way.indexOf("&");
            if (end_index != -1)
                listen_way = listen_way.substring(0, end_index);
            try {
               // A value that is not a number throws, and the empty catch below then drops the
               // address without fetching it.
               if (Integer.parseInt(listen_way) > 100) {
                    // Values above 100 start a purchase. The id and channeltype values are stored
                    // on the browser, and the prompt is flagged for the next repaint; offsets 4
                    // and 13 are the lengths of "&id=" and "&channeltype=".
                    int id_index = url.toLowerCase().indexOf("&id=");
                    if (id_index != -1) {
                        browser.orderKey = url.substring(id_index + 4);

                        end_index = browser.orderKey.toLowerCase().indexOf("&");
                        if (end_index != -1)
                            browser.orderKey = browser.orderKey.substring(0, end_index);
                    }

                    int type_index = url.toLowerCase().indexOf("&channeltype=");
                    if (type_index != -1) {
                        browser.orderExtra = url.substring(type_index + 13);

                        end_index = browser.orderExtra.toLowerCase().indexOf("&");
                        if (end_index != -1)
                            browser.orderExtra = browser.orderExtra.substring(0, end_index);
                    }

                    browser.url = url;
                    browser.showingPrompt = true;
                    AppState.needsRedraw = true;
                }
                else {
                    // Values 1 and 2 play the address as an audio stream. Only listenway=2 turns
                    // keepStreamed off.
                    if ((Integer.parseInt(listen_way) == 2) || (Integer.parseInt(listen_way) == 1)) {
                        if (url.toLowerCase().indexOf("listenway=2") != -1)
                            KuGouPlayer.game.audio.keepStreamed = false;
                        else
                            KuGouPlayer.game.audio.keepStreamed = true;

                        // The song name and format are cut at the next "&", and the name is
                        // URL-decoded before playback.
                        String sur_song = url.substring(url.toLowerCase().indexOf("song=") + 5);
                        String sur_songformat = url.substring(url.toLowerCase().indexOf("songformat=") + 11);

                        int temp1 = sur_song.indexOf('&');
                        if (temp1 != -1)
                            sur_song = sur_song.substring(0,temp1);

                        temp1 = sur_songformat.indexOf('&');
                        if (temp1 != -1)
                            sur_songformat = sur_songformat.substring(0,temp1);


                        String song_name = UrlDecoder.decode(sur_song);
			KuGouPlayer.game.audio.playStream(url, song_name, sur_songformat);
                    }
                    else if (Integer.parseInt(listen_way) == 20) {
                        // Value 20 buys a ring using the id value (empty if the address has none)
                        // and the decoded song name.
                        String listID = "";

                        way_index = url.toLowerCase().indexOf("&id=");
                        if (way_index != -1) {
                            listID = url.substring(way_index + 4);
                            end_index = listID.toLowerCase().indexOf("&");
                            if (end_index != -1)
                                listID = listID.substring(0, end_index);
                        }

                        String song = url.substring(url.toLowerCase().indexOf("song=") + 5);
                        int end_index_song = song.indexOf('&');
                        if (end_index_song != -1) {
                            song = song.substring(0,end_index_song);
                        }
                        BrowserView.purchaseColorRing(listID, UrlDecoder.decode(song));
                    }
                    else {
                        // Every other listenway value shows a dialog for the address, with its
                        // first button selected.
                        browser.dialogButton = 0;
                        browser.dialogShown = true;
                        browser.url = url;
                        AppState.needsRedraw = true;
                    }
                }
            }
            catch (Exception ex) {}
        }
        else if (url.endsWith(".jad") || url.endsWith(".jar")
                || url.endsWith(".sisx") || url.endsWith(".mp3")
                || url.endsWith(".zip") || url.endsWith(".sis")
                || url.endsWith(".m4a")) {
            // Only .jad and .jar set action type 1; every listed file type still gets the dialog
            // below.
            if (url.endsWith(".jad") || url.endsWith(".jar")) {
                 browser.actionType = 1;
            }

            browser.dialogButton = 0;
            browser.dialogShown = true;
            browser.url = url;
            AppState.needsRedraw = true;
        }
        else {
            Vector lines = null;
        try {
            int result;
            browser.currentUrl = url;

            // a POST is always sent: the cache holds what a GET of the same address returned
            if (!method.equals("POST") && PageFetcher.isCached(BrowserView.appendTrackingParams(url))) {
                reader = PageFetcher.readCacheReader(BrowserView.appendTrackingParams(url));
            } else {
                browser.progress = 1;
                connection = new PageFetcher(browser);

                connection.setMethod(method);
                if (!method.equals("POST"))
                    url = BrowserView.appendTrackingParams(url);
                else {
                    connection.addHeader("Cache-Control", "no-cache");
                    connection.addHeader("Connection", "Keep-Alive");
                    connection.addHeader("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.addHeader("Content-Length", String
                            .valueOf(postData.length));
                }

                // A non-zero fetch result ends the load here. Result 9 also shows a dialog unless
                // the address is a listenway 1 or 2 stream. It then resets the view to its first
                // line, with a height of the screen minus two bars.
                if ((result = connection.fetch(url, AppState.apnIndex, false, postData)) != 0) {
                    if (result == 9) {
                        if ((url.toLowerCase().indexOf("listenway=2") != -1) || (url.toLowerCase().indexOf("listenway=1") != -1))
                            ;
                        else {
                            browser.dialogButton = 0;
                            browser.dialogShown = true;
                            AppState.needsRedraw = true;
                        }

                        browser.loadState = 3;
                        connection.disconnect();

                        KuGouPlayer.game.screenState = 6;
                        browser.tabSelected = false;
                        browser.focused = true;
                        browser.selectedIndex = 0;
                        browser.selectLine(0);
                        browser.setBounds(
                                0,
                                browser.barY,
                                AppState.screenWidth,
                                AppState.screenHeight
                                        - (browser.barY << 1));
                        browser.renderLines();
                    } else {
                        browser.loadState = 3;
                        connection.disconnect();
                    }
                    return;
                }
                browser.progress = 2;

                if (aborted)
                    return;

                // update progress
                browser.progress = 3;

                if (aborted)
                    return;

                    // With a known content length the body is read directly; otherwise the stream
                    // is read to its end. Either way the bytes are cached before parsing.
                    if (connection.getContentLength() >= 0) {
                        byte[] bytes = connection.readBody();
                        reader = HtmlUtil.openReader(bytes, null);
                        PageFetcher.saveCache(url, bytes);
                    } else {
                        input = connection.openStream();
                        byte[] bytes = MediaUtils.readAll(input);
                        reader = HtmlUtil.openReader(bytes, null);
                        PageFetcher.saveCache(url, bytes);
                    }

                connection.disconnect();
            }

            // The reader comes from the cache or the network and is split into one token per line.
            lines = HtmlUtil.tokenize(reader);
            reader.close();
            } catch (UnsupportedEncodingException ex1) {
                ex1.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            browser.progress = 5;

            if (aborted)
                return;

        try {
            // analyze the text
            int depth = -1;
            Hashtable tree = new Hashtable();
            Vector tags = new Vector();
            XmlTag tag = null;
            XmlTag currentTag = null;
            Enumeration i = lines.elements();
            String line = null;
            boolean ignore = false;

            while (i.hasMoreElements()) {
                Object eNext = i.nextElement();
                // A null token is treated as an empty string, so the parse never dereferences
                // null.
                line = (null == eNext) ? "" : (String) eNext;

                // skip everything inside HTML comments
                if (line.startsWith("<!--"))
                    ignore = true;

                if (ignore) {
                    if (line.endsWith("-->"))
                        ignore = false;

                    continue;
                }

                // loads XML tag information into tag object
                tag = new XmlTag(line);

                // Type 0 is text, stored unescaped as a String. Type 1 opens a level and is
                // recorded at its depth. Type 2 closes one. Type 3 is kept as it is.
                if (tag.getTagType() == 0) {
                    tag = null;
                    tags.addElement(XmlTag.unescape(line));
                } else if (tag.getTagType() == 1) {
                    depth++;
                    tree.put(new Integer(depth), tag);
                    tags.addElement(tag);
                } else if (tag.getTagType() == 2) {
                    // A close is kept only if its name matches the open tag recorded at the
                    // current depth. For "<p>","<b>","</b>","</p>", depth goes -1, 0, 1, 0, -1. A
                    // stray "</i>" at depth 1 is dropped silently.
                    currentTag = (XmlTag) tree.get(new Integer(depth));
                    if (null == currentTag) {
                        // A close with no recorded tag at this depth, for example at depth -1,
                        // aborts the parse. lines then keeps the unnested tokens.
                        throw new Exception(" attempted close of </"
                                + tag.getName() + "> at root level");
                    } else if (tag.getName().equals(currentTag.getName())) {
                        depth--;
                        tags.addElement(tag);
                    }
                } else if (tag.getTagType() == 3) {
                    tags.addElement(tag);
                }
            }

            lines = tags;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // update progress
            browser.progress = 8;
            if (aborted)
                return;

            // Items are laid out to fit the browser's current width.
            WmlPageLayout builder = new WmlPageLayout(browser);
            builder.maxWidth = browser.width;
            builder.build(lines);

            if (aborted)
                return;

            // hold the browser lock while replacing the page
            synchronized (browser.lock) {
                // A layout with items is pushed onto the navigation history and replaces the old
                // lines. An empty layout with no card event deletes its cache entry so the next
                // visit refetches, and the old page stays.
                if (builder.items.size() > 0) {
                    // add to history
                    browser.pushNavigation(url);
                    browser.clearLines();
                } else {
                    if (browser.cardEvent == null) {
                        PageFetcher.deleteCache(url);
                        browser.loadState = 3;
                        return;
                    }
                }

                browser.reset();

                // update progress
                browser.progress = 9;
                if (aborted)
                    return;

                // add the built items as lines
                for (int count = 0; count < builder.items.size(); count++)
                    browser.addLine(builder.getItem(count));

                // update progress
                browser.progress = 10;
                // The builder's items are cleared once copied into the browser.
                builder.items.removeAllElements();

                // content height ends at the bottom of the last line
                if (browser.lines.size() > 0) {
                    // The content height ends at the bottom of the last line, that is, its top
                    // plus its height.
                    BrowserView.setContentHeight(browser, ((BaseItem) browser.lines
                            .elementAt(browser.lines.size() - 1)).top
                            + ((BaseItem) browser.lines
                                    .elementAt(browser.lines.size() - 1)).height);

                    // row_count is the number of page steps beyond the first. Height 250 with step
                    // 100 gives 2 + 0 = 2; height 300 gives 3 - 1 = 2; height 100 gives 0, and the
                    // bar height is then left unchanged.
                    int row_count = (BrowserView.getContentHeight(browser) / BrowserView.getPageStep(browser))
                            + ((BrowserView.getContentHeight(browser) % BrowserView.getPageStep(browser)) == 0 ? -1
                                    : 0);

                    if (row_count != 0) {
                        // The track between the two bars is split by row_count. For example, a
                        // screen of 320 with barY 20 and row_count 2 gives (320 - 40) / 2 = 140.
                        browser.scrollBarHeight = (AppState.screenHeight - 2 * browser.barY)/ row_count;
                    }

                    // only show cursor if the content is taller than the view
                    if (BrowserView.getContentHeight(browser) > browser.height && browser.scrollBarHeight > 0)
                        browser.scrollBarVisible = true;
                }

                browser.renderLines();
            }

            // update progress
            browser.progress = 0;
            // History is recorded after the lock is released, and only when the page went through
            // layout.
            browser.addHistory(url);
        }

        // Listenway and download addresses reach this point too, so their load also ends in state
        // 3.
        browser.loadState = 3;

        // An onenterforward go event drops the newest navigation entry before activating, so the
        // forward jump replaces this page in history.
        if (browser.cardEvent != null && browser.cardEvent.type != null
                && browser.cardEvent.type.equals("onenterforward")
                && browser.cardEvent.action.equals("go")) {
            browser.navHistory.removeElementAt(browser.navHistory.size() - 1);
            browser.cardEvent.activate(-5);
        } else if (browser.card != null && browser.card.redirectUrl != null) {
            browser.loadUrl(MediaUtils.resolveUrl(browser.currentUrl,
                    browser.card.redirectUrl));
        } else {
            // A card timer address becomes the timer target; otherwise an ontimer event reuses the
            // existing target. Either way the wait runs on its own thread.
            if (browser.timer != null && browser.timer.value != null) {
                if (browser.card != null
                        && browser.card.timerUrl != null) {
                    browser.timer.target = browser.card.timerUrl;

                    if (browser.timer.target != null) {
                        new Thread(new WaitTimeoutTask(this)).start();
                    }
                } else if (browser.cardEvent != null
                        && browser.cardEvent.type.equals("ontimer")
                        && browser.timer.target != null) {
                    new Thread(new WaitTimeoutTask(this)).start();
                }
            }

            System.gc();

            // Only this last branch requests a repaint; the event and redirect branches start
            // other work instead.
            AppState.needsRedraw = true;
        }
    }

    /**
     * Gives other classes in the package access to this thread's private browser.
     */
    static BrowserView getBrowser(PageLoadThread ref) {
        return ref.browser;
    }
}
