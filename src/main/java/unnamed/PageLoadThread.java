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
    public PageFetcher connection;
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
        if (getBrowser(this).lines.size() > 0)
            getBrowser(this).loadingIndicator = false;
        else
            getBrowser(this).loadingIndicator = true;

        getBrowser(this).loadState = 2;
        InputStream input;
        InputStreamReader reader = null;

        int way_index = url.toLowerCase().indexOf("listenway=");
        if (way_index != -1) {
            String listen_way = url.substring(way_index + 10);

            int end_index = listen_way.indexOf("&");
            if (end_index != -1)
                listen_way = listen_way.substring(0, end_index);
            try {
               if (Integer.parseInt(listen_way) > 100) {
                    int id_index = url.toLowerCase().indexOf("&id=");
                    if (id_index != -1) {
                        getBrowser(this).orderKey = url.substring(id_index + 4);

                        end_index = getBrowser(this).orderKey.toLowerCase().indexOf("&");
                        if (end_index != -1)
                            getBrowser(this).orderKey = getBrowser(this).orderKey.substring(0, end_index);
                    }

                    int type_index = url.toLowerCase().indexOf("&channeltype=");
                    if (type_index != -1) {
                        getBrowser(this).orderExtra = url.substring(type_index + 13);

                        end_index = getBrowser(this).orderExtra.toLowerCase().indexOf("&");
                        if (end_index != -1)
                            getBrowser(this).orderExtra = getBrowser(this).orderExtra.substring(0, end_index);
                    }

                    getBrowser(this).url = url;
                    getBrowser(this).showingPrompt = true;
                    AppState.needsRedraw = true;
                }
                else {
                    if ((Integer.parseInt(listen_way) == 2) || (Integer.parseInt(listen_way) == 1)) {
                        if (url.toLowerCase().indexOf("listenway=2") != -1)
                            KuGouPlayer.game.audio.lyricsEnabled = false;
                        else
                            KuGouPlayer.game.audio.lyricsEnabled = true;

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
                        getBrowser(this).dialogButton = 0;
                        getBrowser(this).dialogShown = true;
                        getBrowser(this).url = url;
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
            if (url.endsWith(".jad") || url.endsWith(".jar")) {
                 getBrowser(this).actionType = 1;
            }

            getBrowser(this).dialogButton = 0;
            getBrowser(this).dialogShown = true;
            getBrowser(this).url = url;
            AppState.needsRedraw = true;
        }
        else {
            Vector lines = null;
        try {
            int result;
            getBrowser(this).currentUrl = url;

            // a POST is always sent: the cache holds what a GET of the same address returned
            if (!method.equals("POST") && PageFetcher.isCached(BrowserView.appendTrackingParams(url))) {
                reader = PageFetcher.readCacheReader(BrowserView.appendTrackingParams(url));
            } else {
                getBrowser(this).progress = 1;
                connection = new PageFetcher(getBrowser(this));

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

                if ((result = connection.fetch(url, AppState.apnIndex, false, postData)) != 0) {
                    if (result == 9) {
                        if ((url.toLowerCase().indexOf("listenway=2") != -1) || (url.toLowerCase().indexOf("listenway=1") != -1))
                            ;
                        else {
                            getBrowser(this).dialogButton = 0;
                            getBrowser(this).dialogShown = true;
                            AppState.needsRedraw = true;
                        }

                        getBrowser(this).loadState = 3;
                        connection.disconnect();

                        KuGouPlayer.game.screenState = 6;
                        getBrowser(this).tabSelected = false;
                        getBrowser(this).focused = true;
                        getBrowser(this).selectedIndex = 0;
                        getBrowser(this).selectLine(0);
                        getBrowser(this).setBounds(
                                0,
                                getBrowser(this).barY,
                                AppState.screenWidth,
                                AppState.screenHeight
                                        - (getBrowser(this).barY << 1));
                        getBrowser(this).renderLines();
                    } else {
                        getBrowser(this).loadState = 3;
                        connection.disconnect();
                    }
                    return;
                }
                getBrowser(this).progress = 2;

                if (aborted)
                    return;

                // update progress
                getBrowser(this).progress = 3;

                if (aborted)
                    return;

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

            lines = HtmlUtil.tokenize(reader);
            reader.close();
            } catch (UnsupportedEncodingException ex1) {
                ex1.printStackTrace();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
            getBrowser(this).progress = 5;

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

                if (tag.getTagType() == 0) {
                    tag = null;
                    tags.addElement(XmlTag.unescape(line));
                } else if (tag.getTagType() == 1) {
                    depth++;
                    tree.put(new Integer(depth), tag);
                    tags.addElement(tag);
                } else if (tag.getTagType() == 2) {
                    currentTag = (XmlTag) tree.get(new Integer(depth));
                    if (null == currentTag) {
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
            getBrowser(this).progress = 8;
            if (aborted)
                return;

            WmlPageLayout builder = new WmlPageLayout(browser);
            builder.maxWidth = getBrowser(this).width;
            builder.build(lines);

            if (aborted)
                return;

            // hold the browser lock while replacing the page
            synchronized (getBrowser(this).lock) {
                if (builder.items.size() > 0) {
                    // add to history
                    getBrowser(this).pushNavigation(url);
                    getBrowser(this).clearLines();
                } else {
                    if (getBrowser(this).cardEvent == null) {
                        PageFetcher.deleteCache(url);
                        getBrowser(this).loadState = 3;
                        return;
                    }
                }

                getBrowser(this).reset();

                // update progress
                getBrowser(this).progress = 9;
                if (aborted)
                    return;

                // add the built items as lines
                for (int count = 0; count < builder.items.size(); count++)
                    getBrowser(this).addLine(builder.getItem(count));

                // update progress
                getBrowser(this).progress = 10;
                builder.items.removeAllElements();

                // content height ends at the bottom of the last line
                if (getBrowser(this).lines.size() > 0) {
                    BrowserView.setContentHeight(getBrowser(this), ((BaseItem) getBrowser(this).lines
                            .elementAt(getBrowser(this).lines.size() - 1)).top
                            + ((BaseItem) getBrowser(this).lines
                                    .elementAt(getBrowser(this).lines.size() - 1)).height);

                    int row_count = (BrowserView.getContentHeight(getBrowser(this)) / BrowserView.getPageStep(getBrowser(this)))
                            + ((BrowserView.getContentHeight(getBrowser(this)) % BrowserView.getPageStep(getBrowser(this))) == 0 ? -1
                                    : 0);

                    if (row_count != 0) {
                        getBrowser(this).scrollBarHeight = (AppState.screenHeight - 2 * getBrowser(this).barY)/ row_count;
                    }

                    // only show cursor if the content is taller than the view
                    if (BrowserView.getContentHeight(getBrowser(this)) > getBrowser(this).height && getBrowser(this).scrollBarHeight > 0)
                        getBrowser(this).scrollBarVisible = true;
                }

                getBrowser(this).renderLines();
            }

            // update progress
            getBrowser(this).progress = 0;
            getBrowser(this).addHistory(url);
        }

        getBrowser(this).loadState = 3;

        if (getBrowser(this).cardEvent != null && getBrowser(this).cardEvent.type != null
                && getBrowser(this).cardEvent.type.equals("onenterforward")
                && getBrowser(this).cardEvent.action.equals("go")) {
            getBrowser(this).navHistory.removeElementAt(getBrowser(this).navHistory.size() - 1);
            getBrowser(this).cardEvent.activate(-5);
        } else if (getBrowser(this).card != null && getBrowser(this).card.redirectUrl != null) {
            getBrowser(this).loadUrl(MediaUtils.resolveUrl(getBrowser(this).currentUrl,
                    getBrowser(this).card.redirectUrl));
        } else {
            if (getBrowser(this).timer != null && getBrowser(this).timer.value != null) {
                if (getBrowser(this).card != null
                        && getBrowser(this).card.target != null) {
                    getBrowser(this).timer.target = getBrowser(this).card.target;

                    if (getBrowser(this).timer.target != null) {
                        new Thread(new WaitTimeoutTask(this)).start();
                    }
                } else if (getBrowser(this).cardEvent != null
                        && getBrowser(this).cardEvent.type.equals("ontimer")
                        && getBrowser(this).timer.target != null) {
                    new Thread(new WaitTimeoutTask(this)).start();
                }
            }

            System.gc();

            AppState.needsRedraw = true;
        }
    }

    static BrowserView getBrowser(PageLoadThread ref) {
        return ref.browser;
    }
}
