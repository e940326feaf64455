/*
 * Loads and holds the application's look: skin images, layout and colour numbers read from a skin
 * descriptor, text tables for the current language, and a background picture, all kept in static
 * fields that other classes read directly. loadSkinConfig parses the descriptor into int tables,
 * and loadSkin loads images and then loadSkinBars. loadSkin uses two of those tables for the
 * number font, so the descriptor must be parsed first. reloadSkin, loadBackground, loadMiniInfo
 * and the lazy loaders later replace or fill single fields. loadLanguage splits bundled text
 * resources through readSplitResource and indexOfSeparators into AppState tables.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import magic.microedition.lcdui.Fonk;

/**
 * Every field and method is static and the constructor does nothing, so the class is used without
 * creating an instance and all callers share one set of images and tables.
 */
public class ThemeResources
{

    public ThemeResources()
    {
    }

    public static void loadSkin(String skinDir)
    {
        // A null directory returns at once, so every image field keeps whatever an earlier call
        // loaded, or stays null on the first call.
        if(skinDir == null)
            return;
        // Builds the play-time number font from the skin's playTimeNumber image, passing the two
        // playbar_timefont values and the glyph order 0 to 9, ':' and '-'. If loadSkinConfig has
        // not run yet, both values are still 0.
        AppState.numberFont = new NumberFont(Drawing.loadImage((new StringBuffer()).append(skinDir).append("/playTimeNumber").toString()), playBarTimeFontValues[0], playBarTimeFontValues[1], (new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            ':', '-'
        }));
        miniIcon = Drawing.loadImage((new StringBuffer()).append(skinDir).append("/miniIcon").toString());
        connectUnableIcon = Drawing.loadImage((new StringBuffer()).append(skinDir).append("/connectUnable").toString());
        stateIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/state0").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/state1").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/state2").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/state3").toString())
        });
        // These soft-key images come from the shared imgs folder rather than skinDir, so they are
        // the same for every skin. Their indexes follow this order; for example softKeys[2] is the
        // image loaded from imgs/cancleIcon and softKeys[12] the one from imgs/exitIcon1.
        softKeys = (new Image[] {
            Drawing.loadImage("imgs/menuIcon"), Drawing.loadImage("imgs/selectIcon"), Drawing.loadImage("imgs/cancleIcon"), Drawing.loadImage("imgs/backIcon"), Drawing.loadImage("imgs/allright"), Drawing.loadImage("imgs/refreshIcon"), Drawing.loadImage("imgs/exitIcon"), Drawing.loadImage("imgs/rootIcon"), Drawing.loadImage("imgs/order"), Drawing.loadImage("imgs/choice"),
            Drawing.loadImage("imgs/deleteIcon"), Drawing.loadImage("imgs/currentCRIcon"), Drawing.loadImage("imgs/exitIcon1")
        });
        // Five volume images, level_volumeIcon0 to level_volumeIcon4, so index n holds the image
        // whose name ends in n.
        volumeIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_volumeIcon0").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_volumeIcon1").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_volumeIcon2").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_volumeIcon3").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_volumeIcon4").toString())
        });
        // Index order is prev, next, pause, play, shine, taken from the resource names loaded
        // here.
        playControlIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/prevIcon").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/nextIcon").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/pauseIcon").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/playIcon").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/shine").toString())
        });
        // Index 0 is progress_off, 1 is progress_on and 2 is progress_node.
        progressIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/progress_off").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/progress_on").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/progress_node").toString())
        });
        iconBackList = Drawing.loadImage((new StringBuffer()).append(skinDir).append("/icon_back_list").toString());
        titleImages = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/title0").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/title1").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/title2").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/title3").toString())
        });
        // Index 0 is play_on_list and index 1 is play_off_list, the reverse of the on/off order
        // used by the volume level and checkbox arrays.
        playListIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/play_on_list").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/play_off_list").toString())
        });
        // The arrow and the five-frame links, search and download sets below come from imgs, so a
        // skin change leaves them as they are.
        arrowIcon = Drawing.loadImage("imgs/arrow");
        linksIcons = (new Image[] {
            Drawing.loadImage("imgs/links0"), Drawing.loadImage("imgs/links1"), Drawing.loadImage("imgs/links2"), Drawing.loadImage("imgs/links3"), Drawing.loadImage("imgs/links4")
        });
        searchIcons = (new Image[] {
            Drawing.loadImage("imgs/search0"), Drawing.loadImage("imgs/search1"), Drawing.loadImage("imgs/search2"), Drawing.loadImage("imgs/search3"), Drawing.loadImage("imgs/search4")
        });
        downloadIcons = (new Image[] {
            Drawing.loadImage("imgs/download0"), Drawing.loadImage("imgs/download1"), Drawing.loadImage("imgs/download2"), Drawing.loadImage("imgs/download3"), Drawing.loadImage("imgs/download4")
        });
        volumeLevelIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_off_volume").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/level_on_volume").toString())
        });
        volumeButtonIcons = (new Image[] {
            Drawing.loadImage((new StringBuffer()).append(skinDir).append("/volumeUp_off").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/volumeUp_on").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/volumeDown_off").toString()), Drawing.loadImage((new StringBuffer()).append(skinDir).append("/volumeDown_on").toString())
        });
        Drawing.loadImage((new StringBuffer()).append(skinDir).append("/scrollbar").toString());
        Drawing.loadImage((new StringBuffer()).append(skinDir).append("/scrollblock").toString());
        Drawing.loadImage("imgs/prepage");
        Drawing.loadImage("imgs/nextpage");
        Drawing.loadImage("imgs/dirlevel");
        Drawing.loadImage("imgs/phoneringIcon");
        Drawing.loadImage("imgs/colorringIcon");
        // The three download-state icons are also skin independent.
        startDownloadIcon = Drawing.loadImage("imgs/startdownload");
        pauseDownloadIcon = Drawing.loadImage("imgs/pausedownload");
        downloadFailedIcon = Drawing.loadImage("imgs/downloadfailed");
        // The bar backgrounds go through loadSkinBars, which releases the old bar images before
        // loading new ones, so reloadSkin can reuse the same step without reloading everything
        // above.
        loadSkinBars(skinDir);
        // Requests a collection once all the image arrays are replaced, so the previous skin's
        // images, now unreferenced, can be reclaimed.
        System.gc();
    }

    public static void loadSkinBars(String skinDir)
    {
        // The old bar images are dropped and collected before any replacement is loaded, so the
        // old and new sets need not be held in memory together. On the first call these fields are
        // already null.
        statusBarBg = null;
        bottomBarBg = null;
        menuBg = null;
        pointerBg = null;
        // The checkbox array is null before the first call, hence the check. Its entries are
        // cleared one by one because the array itself is replaced a few lines later.
        if(checkboxIcons != null)
        {
            for(int i = 0; i < checkboxIcons.length; i++)
                checkboxIcons[i] = null;

        }
        dialogBg = null;
        volumeBarBg = null;
        playBarBg = null;
        listBarBg = null;
        System.gc();
        statusBarBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/statebar_bg").toString());
        bottomBarBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/bottombar_bg").toString());
        // The menu background and the two checkbox images come from imgs, not skinDir, so they
        // look the same under every skin.
        menuBg = Drawing.loadSkinImage("imgs/menu_bg");
        pointerBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/pointer").toString());
        // Index 0 is the unchecked image and index 1 the checked one.
        checkboxIcons = (new SkinImage[] {
            Drawing.loadSkinImage("imgs/checkbox_off"), Drawing.loadSkinImage("imgs/checkbox_on")
        });
        dialogBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/DialogBackground").toString());
        volumeBarBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/volumebar_bg").toString());
        playBarBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/playbar_bg").toString());
        listBarBg = Drawing.loadSkinImage((new StringBuffer()).append(skinDir).append("/listbar_bg").toString());
        // The shadow is a translucent 16 by 16 tile built in code rather than loaded, so it exists
        // even when a skin ships no such image.
        shadowImage = createTransparentImage(16, 16, 0, 150);
        // AppState gets the shared shade tile together with its size, which is 16 by 16 as built
        // by createTransparentImage.
        AppState.shadeImage = shadowImage;
        AppState.shadeWidth = shadowImage.getWidth();
        AppState.shadeHeight = shadowImage.getHeight();
    }

    // Theme change: reload the bars and tint them with the theme set by Drawing.setSkin.
    public static void reloadSkin()
    {
        // Order matters: loadSkinBars replaces every bar image with a freshly loaded one, so
        // tinting must come after it or the new images would be drawn untinted.
        loadSkinBars(AppState.skinPath);
        Drawing.tintBars();
    }

    // Power-saving mode drops the phone background image.
    public static void setSimpleMode(boolean flag)
    {
        // Only true has an effect. False leaves background as it is, and a later loadBackground
        // call can load it again.
        if(flag)
            background = null;
    }

    // Without a cover the screen shows the skin background again.
    public static void showDefaultCover(boolean pickNew)
    {
        // With pickNew false, loadBackground first retries the last chosen background file before
        // picking another one.
        loadBackground(pickNew);
    }

    // Parses the "<tag v1,v2,...>" entries of the skin descriptor into the layout tables.
    public static void loadSkinConfig(String skinDir)
    {
        byte data[] = null;
        // The Class object is looked up once and cached in resourceClass; later calls here and in
        // the other loaders reuse it.
        Class cls = (resourceClass == null ? (resourceClass = class$("unnamed.ThemeResources")) : resourceClass);
        // The descriptor is read from the classpath at "/" + skinDir + the descriptor file name,
        // so skinDir must be a path relative to the resource root.
        InputStream stream = cls.getResourceAsStream((new StringBuffer()).append("/").append(skinDir).append("/kugou.skn").toString());
        try
        {
            // The buffer is sized by available() and filled with a single read, so the whole
            // descriptor is expected to be available at once.
            data = new byte[stream.available()];
            stream.read(data);
            stream.close();
        }
        catch(IOException ioexception)
        {
            // On a read failure data may already be allocated but only partly filled, and parsing
            // goes on with whatever bytes it holds.
            ioexception.printStackTrace();
        }
        // data stays null only if available() itself threw, and then no table is touched and all
        // keep their previous values.
        if(data == null)
            return;
        try
        {
            // Decoded as UTF-8. An UnsupportedEncodingException skips all parsing and leaves every
            // table unchanged.
            String text = new String(data, "UTF-8");
            int length = text.length();
            int end = 0;
            int start = 0;
            // The scan walks the text one character at a time. It stops at the end of the text, or
            // as soon as start or end becomes -1 from a failed indexOf, meaning a separator was
            // missing.
            for(int pos = 0; pos < length && start != -1 && end != -1;)
            {
                // Keeps both indexes at or below the last character. A -1 never reaches here,
                // because the loop condition exits first.
                start = Math.min(length - 1, start);
                end = Math.min(length - 1, end);
                char ch = text.charAt(pos++);
                // Characters outside a tag are skipped. Only a '<' starts parsing, and pos then
                // already points at the first character of the tag name.
                if(ch == '<')
                {
                    start = pos;
                    // The tag name runs up to the first space, so every tag needs a space after
                    // its name. Without one, end is -1 and substring throws
                    // StringIndexOutOfBoundsException, which is not caught here.
                    end = text.indexOf(' ', pos);
                    String tag = text.substring(start, end);
                    // The name, maker and date tags carry text that is not stored. Their body is
                    // skipped by moving end to the closing '>'.
                    if(tag.equals("name"))
                    {
                        start = end + 1;
                        end = text.indexOf('>', start);
                    } else
                    if(tag.equals("maker"))
                    {
                        start = end + 1;
                        end = text.indexOf('>', start);
                    } else
                    if(tag.equals("date"))
                    {
                        start = end + 1;
                        end = text.indexOf('>', start);
                    } else
                    if(tag.equals("sidebar_bg"))
                    {
                        // Each numeric tag reads exactly as many values as its array has slots:
                        // values before the last end at a comma, and the last ends at '>'. For
                        // "<sidebar_bg 12,40>", the first value is "12" up to the comma and the
                        // second is "40" up to '>'.
                        int count = sidebarBgValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            // A value that is not a valid integer throws NumberFormatException,
                            // which is not caught, so the rest of the descriptor is not parsed. A
                            // tag with fewer values than slots makes the search run on into the
                            // next tag's text.
                            sidebarBgValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("volumebar_bg"))
                    {
                        int count = volumeBarValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            volumeBarValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("volumebar_level"))
                    {
                        int count = volumeLayout.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            volumeLayout[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("volumebar_icons"))
                    {
                        int count = volumeArrowPos.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            volumeArrowPos[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("bottombar_bg"))
                    {
                        int count = bottomBarBgValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            bottomBarBgValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("bottombar_menuicon"))
                    {
                        int count = softKeyPos.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            softKeyPos[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("bottombar_time"))
                    {
                        int count = bottomBarTimeValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            bottomBarTimeValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("popmenu"))
                    {
                        int count = popMenuValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            // Values six or more characters long are read as hexadecimal and
                            // shorter ones as decimal. In "<popmenu 3,5,FF0000,10>" the value
                            // "FF0000" becomes 0xFF0000 and "3", "5" and "10" stay decimal. A
                            // six-digit decimal number would be misread as hex.
                            if(end - start >= 6)
                                popMenuValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                popMenuValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("toptips"))
                    {
                        int count = topTipsValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                topTipsValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                topTipsValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("listtips"))
                    {
                        int count = listTipsValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                listTipsValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                listTipsValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_bg"))
                    {
                        int count = playBarBgValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarBgValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_gr"))
                    {
                        int count = playBarGradientValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarGradientValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_icons"))
                    {
                        int count = playBarIconValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarIconValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_timefont"))
                    {
                        int count = playBarTimeFontValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarTimeFontValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_timeplay"))
                    {
                        int count = playBarTimePlayValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarTimePlayValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_timeleft"))
                    {
                        int count = playBarTimeLeftValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarTimeLeftValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("playbar_volume"))
                    {
                        int count = playBarVolumeValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            playBarVolumeValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("lyrics_def"))
                    {
                        int count = lyricsDefValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            lyricsDefValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("lyrics_mini"))
                    {
                        int count = lyricsMiniValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                lyricsMiniValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                lyricsMiniValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("lyrics_full"))
                    {
                        int count = lyricsFullValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                lyricsFullValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                lyricsFullValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("list_item"))
                    {
                        int count = listItemValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                listItemValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                listItemValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("list_playstate"))
                    {
                        int count = listPlayStateValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            listPlayStateValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("searchbox"))
                    {
                        int count = searchBoxValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                searchBoxValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                searchBoxValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("messagebox"))
                    {
                        int count = messageBoxValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                messageBoxValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                messageBoxValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("fileselectbox"))
                    {
                        int count = fileSelectBoxValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                fileSelectBoxValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                fileSelectBoxValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("mask"))
                    {
                        int count = maskValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                maskValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                maskValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("fkst"))
                    {
                        int count = fkstValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                fkstValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                fkstValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("sleeptime"))
                    {
                        int count = sleepTimeValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            sleepTimeValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    } else
                    if(tag.equals("scrollbar"))
                    {
                        int count = scrollBarValues.length;
                        for(int idx = 0; idx < count; idx++)
                        {
                            start = end + 1;
                            if(idx == count - 1)
                                end = text.indexOf('>', start);
                            else
                                end = text.indexOf(',', start);
                            if(end - start >= 6)
                                scrollBarValues[idx] = Integer.parseInt(text.substring(start, end), 16);
                            else
                                scrollBarValues[idx] = Integer.parseInt(text.substring(start, end));
                        }

                    }
                    // Scanning resumes just past the last separator found. For an unrecognised
                    // tag, end is still the space after its name, so its values are scanned as
                    // ordinary characters until the next '<'.
                    pos = end + 1;
                }
            }

            // Requests a collection so the decoded text and byte buffer can be reclaimed once the
            // tables are filled.
            System.gc();
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            unsupportedencodingexception.printStackTrace();
        }
    }

    public static void loadLanguage()
    {
        // Each carriage return ends one label. readSplitResource starts the next label two
        // characters after it, which skips a CR LF pair.
        AppState.labels = readSplitResource("lang/basic.txt", '\r');
        // The basic title is label index 60, so basic.txt must yield at least 61 entries.
        // readSplitResource returns null for a missing resource, and this lookup would then fail.
        AppState.basicTitle = AppState.labels[60];
        // Dialog entries are separated by '#', and each entry is split again on '|' below.
        // readSplitResource's two-character skip also drops the character that follows each '#'.
        String lines[] = readSplitResource("lang/dialog.txt", '#');
        AppState.promptTable = new String[lines.length][];
        for(int i = 0; i < AppState.promptTable.length; i++)
        {
            // The positions of every '|' in the entry give j separators and therefore j + 1
            // fields.
            Vector vector = indexOfSeparators(lines[i], '|');
            int j = vector.size();
            AppState.promptTable[i] = new String[j + 1];
            for(int k = 0; k < j; k++)
                AppState.promptTable[i][k] = lines[i].substring(k != 0 ? ((Integer)vector.elementAt(k - 1)).intValue() + 1 : 0, ((Integer)vector.elementAt(k)).intValue());

            // The last field runs from after the final '|' to the end of the entry, so
            // "Title|Body" gives field 1 as "Body". An entry with no '|' has j equal to 0, and
            // elementAt(-1) throws.
            AppState.promptTable[i][j] = lines[i].substring(((Integer)vector.elementAt(j - 1)).intValue() + 1);
            // The source entry is cleared once split, so only the split fields stay referenced.
            lines[i] = null;
        }

        // Menu texts and tips use the same carriage-return splitting as the basic labels.
        AppState.menuTexts = readSplitResource("lang/menu.txt", '\r');
        AppState.messages = readSplitResource("lang/tips.txt", '\r');
    }

    public static String[] readSplitResource(String path, char separator)
    {
        // Returns the resource's text cut into pieces at each separator, trimmed, or null when the
        // resource does not exist.
        Class cls = (resourceClass == null ? (resourceClass = class$("unnamed.ThemeResources")) : resourceClass);
        InputStream stream = cls.getResourceAsStream((new StringBuffer()).append("/").append(path).toString());
        if(stream == null)
            return null;
        String parts[] = null;
        try
        {
            // The whole resource is read into one buffer sized by available(), then decoded as
            // UTF-8.
            byte data[] = new byte[stream.available()];
            stream.read(data);
            stream.close();
            String text = new String(data, "UTF-8");
            Vector vector = indexOfSeparators(text, separator);
            int i = vector.size();
            parts = new String[i];
            // Piece j runs from two characters past separator j - 1 up to separator j, then is
            // trimmed. For "A\r\nB\r\n" the separators are at 1 and 4, giving "A" from
            // substring(0, 1) and "B" from substring(3, 4). Text after the last separator is not
            // included, so a resource must end with one.
            for(int j = 0; j < i; j++)
                parts[j] = text.substring(j != 0 ? ((Integer)vector.elementAt(j - 1)).intValue() + 2 : 0, ((Integer)vector.elementAt(j)).intValue()).trim();

        }
        catch(IOException ioexception)
        {
            // An IOException, including an unsupported encoding, is printed. Since parts is
            // created only after decoding, a failure here returns null.
            ioexception.printStackTrace();
        }
        return parts;
    }

    /**
     * Collects the index of every occurrence of separator, in ascending order, as Integer objects.
     */
    private static Vector indexOfSeparators(String text, char separator)
    {
        Vector vector = new Vector();
        int i = 0;
        // The search starts at index 1, so a separator at index 0 is never reported. For "a|b|c"
        // it finds 1, then 3, then -1, and returns [1, 3].
        while((i = text.indexOf(separator, i + 1)) != -1) 
            vector.addElement(new Integer(i));
        return vector;
    }

    /**
     * Picks the screen background: with skinType 2 the bundled bg.jpg, otherwise a file from the
     * background folder, either the last one chosen or a new random pick. The bundled image is the
     * fallback when no candidate file exists.
     */
    public static void loadBackground(boolean pickNew)
    {
        InputStream stream = null;
        try
        {
            // Skin type 2 always uses the bundled image. It clears background, so drawing falls
            // back to defaultBackground.
            if(AppState.skinType == 2)
            {
                background = null;
                Class cls = (resourceClass == null ? (resourceClass = class$("unnamed.ThemeResources")) : resourceClass);
                // The resource stream is kept in stream so that the finally block closes it after
                // the image is decoded.
                defaultBackground = Image.createImage(stream = cls.getResourceAsStream("/bg.jpg"));
            } else
            {
                // i becomes 1 only when the previously used file was read again, and that ends the
                // method before a new random pick is made.
                int i = 0;
                // Reuse is tried only when the caller did not ask for a new picture and a file was
                // chosen before.
                if(!pickNew && currentBackgroundPath != null)
                {
                    int sizeHolder[] = new int[1];
                    // readFile puts the file's length into sizeHolder[0], which sizes the buffer
                    // for .kpg files.
                    if((stream = FileUtils.readFile(currentBackgroundPath, sizeHolder)) != null)
                    {
                        // The extension is compared in lower case, so ".KPG" takes this branch
                        // too.
                        if(currentBackgroundPath.toLowerCase().endsWith(".kpg"))
                        {
                            byte encoded[] = new byte[sizeHolder[0]];
                            stream.read(encoded);
                            stream.close();
                            PayloadDecoder decoder = new PayloadDecoder();
                            // A .kpg file is decrypted by PayloadDecoder first, and the image is
                            // created from the decrypted bytes rather than straight from the
                            // stream.
                            byte decoded[] = decoder.decrypt(encoded);
                            background = Image.createImage(decoded, 0, decoded.length);
                        } else
                        {
                            background = Image.createImage(stream);
                            stream.close();
                        }
                        i = 1;
                    }
                }
                if(i != 0)
                    return;
                // The generator is created on first use and seeded with the current time, so picks
                // differ between runs.
                if(random == null)
                    random = new Random(System.currentTimeMillis());
                // Lists files under the root path plus the background directory with these
                // extensions, in either case.
                backgroundCandidates = resourceFinder.listFiles((new StringBuffer()).append(AppState.rootPath).append(AppState.bgImagesDir).toString(), (new String[] {
                    ".png", ".jpg", ".kpg", ".PNG", ".JPG", ".KPG"
                }), 1);
                int count;
                if(backgroundCandidates != null && (count = backgroundCandidates.length) > 0)
                {
                    // Once a file is available, the bundled default is released, because
                    // background takes over.
                    defaultBackground = null;
                    // The unsigned shift clears the sign bit, so the index is never negative. For
                    // example, nextInt() returning -6 gives 2147483645, and with 3 candidates the
                    // index is 2.
                    int index = (random.nextInt() >>> 1) % count;
                    int sizeHolder[] = new int[1];
                    if((stream = FileUtils.readFile(backgroundCandidates[index], sizeHolder)) != null)
                    {
                        if(backgroundCandidates[index].toLowerCase().endsWith(".kpg"))
                        {
                            byte encoded[] = new byte[sizeHolder[0]];
                            stream.read(encoded);
                            stream.close();
                            PayloadDecoder decoder = new PayloadDecoder();
                            byte decoded[] = decoder.decrypt(encoded);
                            background = Image.createImage(decoded, 0, decoded.length);
                        } else
                        {
                            background = Image.createImage(stream);
                            stream.close();
                        }
                    }
                    // The chosen path is recorded even when readFile returned null, so the next
                    // call with pickNew false tries the same file again.
                    currentBackgroundPath = backgroundCandidates[index];
                } else
                if(defaultBackground == null)
                {
                    background = null;
                    Class cls = (resourceClass == null ? (resourceClass = class$("unnamed.ThemeResources")) : resourceClass);
                    defaultBackground = Image.createImage(stream = cls.getResourceAsStream("/bg.jpg"));
                }
            }
        }
        catch(Exception exception)
        {
            // Any failure, including a decode or decrypt error, is printed and leaves background
            // and defaultBackground as they stood at that point.
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                // Closes whichever stream was last opened. Streams already closed in the branches
                // above are closed again here.
                if(stream != null)
                    stream.close();
            }
            catch(IOException ioexception) { }
        }
        // Marks the background as loaded once the try block finishes normally or with a caught
        // exception. The early return above leaves the method before this line.
        AppState.backgroundLoaded = true;
    }

    public static void loadMiniInfo()
    {
        // One icon per colour name, loaded from colors/ in the same order, so colorIcons[i]
        // matches colorNames[i].
        colorIcons = new Image[colorNames.length];
        for(int i = 0; i < colorIcons.length; i++)
            colorIcons[i] = Drawing.loadImage((new StringBuffer()).append("colors/").append(colorNames[i]).toString());

        // The mini-info background comes from the current skin directory.
        miniInfoBg = Drawing.loadSkinImage((new StringBuffer()).append(AppState.skinPath).append("/miniInfo_bg").toString());
        // For any colour index other than 7, the pixels are tinted with that row of
        // Drawing.colorTable: entry 0, entry 2 divided by 3 as a float, and entry 1, in that
        // argument order. Index 7 leaves the image as loaded.
        if(AppState.colorIndex != 7)
            miniInfoBg.setPixels(Drawing.tint(miniInfoBg.getPixels(), Drawing.colorTable[AppState.colorIndex][0], Drawing.colorTable[AppState.colorIndex][2] / 3F, Drawing.colorTable[AppState.colorIndex][1]), miniInfoBg.getWidth(), miniInfoBg.getHeight());
    }

    public static void releaseMiniInfo()
    {
        if(colorIcons != null)
        {
            // Clears every entry but keeps the array. loadMiniInfo allocates a new array anyway.
            for(int i = colorIcons.length - 1; i >= 0; i--)
                colorIcons[i] = null;

        }
        miniInfoBg = null;
    }

    /**
     * Returns a 16 by 16 immutable image in which every pixel has the same ARGB value, built with
     * alpha processing on so it draws as a translucent tile. loadSkinBars reads its size back with
     * getWidth and getHeight.
     */
    private static Image createTransparentImage(int width, int height, int color, int alpha)
    {
        Image image = Image.createImage(16, 16);
        int pixels[] = new int[256];
        image.getRGB(pixels, 0, 16, 0, 0, 16, 16);
        // Every pixel gets the constant ARGB value, whose top byte 0x96 is 150, the alpha that
        // loadSkinBars passes.
        for(int i = 0; i < pixels.length; i++)
            pixels[i] = 0x96000000;

        // createRGBImage with processAlpha true keeps the alpha byte, so drawing the tile darkens
        // what lies under it instead of covering it.
        image = Image.createRGBImage(pixels, 16, 16, true);
        return image;
    }

    public static void loadMessageIcon()
    {
        try
        {
            // Loaded once on first call; later calls return at once while the icon is held.
            if(messageIcon == null)
                messageIcon = Image.createImage("/imgs/messageIcon.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public static void loadTitleImages()
    {
        try
        {
            // Each image loads only while its field is null, so repeat calls are cheap. An
            // IOException stops the remaining loads in this call, and those fields stay null until
            // a later call tries again.
            if(titleBg == null)
                titleBg = Image.createImage("/titleBg.png");
            if(selectorImage == null)
                selectorImage = Image.createImage("/selector.png");
            if(panelBgOnImage == null)
                panelBgOnImage = Image.createImage("/panelBgOn.png");
            if(searchBarIcon == null)
                searchBarIcon = Image.createImage("/searchBarIcon.png");
            if(searchBarInput == null)
                searchBarInput = Image.createImage("/searchBarInput.png");
            if(appIcons == null)
            {
                // The icons are created in the order icon0, icon1, so appIcons[0] and appIcons[1]
                // match those resource names.
                appIcons = new Image[2];
                appIcons[0] = Image.createImage("/icon0.png");
                appIcons[1] = Image.createImage("/icon1.png");
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    // Resolves a class by name for resource loading.
    private static Class class$(String class_name) {
        // Turning the checked ClassNotFoundException into a NoClassDefFoundError lets callers use
        // this inside an expression without a try block.
        try {
            return Class.forName(class_name); 
        } catch (ClassNotFoundException classnotfoundexception) { 
            throw new NoClassDefFoundError(classnotfoundexception.getMessage()); 
        }
    }

    /**
     * Twenty-seven fonts in nine groups of three: the index is 9 times the face group (32, 64, 0)
     * plus 3 times the style group (1, 2, 0) plus the size group (16, 0, 8). For example, index 13
     * is face 64, style 2, size 0, since 9 + 3 + 1 = 13.
     */
    public static final Font fontTable[] = {
        Fonk.getFont(32, 1, 16), Fonk.getFont(32, 1, 0), Fonk.getFont(32, 1, 8), Fonk.getFont(32, 2, 16), Fonk.getFont(32, 2, 0), Fonk.getFont(32, 2, 8), Fonk.getFont(32, 0, 16), Fonk.getFont(32, 0, 0), Fonk.getFont(32, 0, 8), Fonk.getFont(64, 1, 16), 
        Fonk.getFont(64, 1, 0), Fonk.getFont(64, 1, 8), Fonk.getFont(64, 2, 16), Fonk.getFont(64, 2, 0), Fonk.getFont(64, 2, 8), Fonk.getFont(64, 0, 16), Fonk.getFont(64, 0, 0), Fonk.getFont(64, 0, 8), Fonk.getFont(0, 1, 16), Fonk.getFont(0, 1, 0), 
        Fonk.getFont(0, 1, 8), Fonk.getFont(0, 2, 16), Fonk.getFont(0, 2, 0), Fonk.getFont(0, 2, 8), Fonk.getFont(0, 0, 16), Fonk.getFont(0, 0, 0), Fonk.getFont(0, 0, 8)
    };
    /**
     * A counter used only while the class initialises. It must be declared after fontTable and
     * before fontHeights, because static initialisers run in source order; afterwards it holds 27.
     */
    private static int fontIndex = 0;
    /**
     * fontHeights[i] is the height of fontTable[i], filled in the same order by the
     * post-incremented counter.
     */
    public static final int fontHeights[] = {
        fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), 
        fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), 
        fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight(), fontTable[fontIndex++].getHeight()
    };
    /**
     * Used by loadBackground to list the candidate background files.
     */
    private static FileUtils resourceFinder = new FileUtils();
    /**
     * Eight colour names; loadMiniInfo loads one icon per name.
     */
    private static final String colorNames[] = {
        "blue_color", "gray_color", "purple_color", "green_color", "orange_color", "red_color", "pink_color", "deep_color"
    };
    public static Image shadowImage;
    /**
     * Created lazily by loadBackground.
     */
    private static Random random;
    /**
     * The file list from the most recent random pick, kept between calls.
     */
    private static String backgroundCandidates[];
    public static Image stateIcons[];
    public static Image softKeys[];
    /**
     * Set by loadBackground when the bundled image is used, and cleared when a file background is
     * chosen, so at most one of the two is normally held.
     */
    public static Image defaultBackground;
    public static Image background;
    /**
     * The SkinImage bar backgrounds below are released and reloaded by loadSkinBars on every skin
     * load and theme change.
     */
    public static SkinImage statusBarBg;
    public static SkinImage bottomBarBg;
    public static SkinImage menuBg;
    public static SkinImage pointerBg;
    public static Image arrowIcon;
    public static SkinImage checkboxIcons[];
    public static SkinImage dialogBg;
    public static SkinImage miniInfoBg;
    public static SkinImage volumeBarBg;
    /**
     * Index 0 is the off image and index 1 the on image.
     */
    public static Image volumeLevelIcons[];
    /**
     * Order: volume up off, volume up on, volume down off, volume down on.
     */
    public static Image volumeButtonIcons[];
    public static Image volumeIcons[];
    public static SkinImage playBarBg;
    public static Image playControlIcons[];
    public static Image progressIcons[];
    public static SkinImage listBarBg;
    public static Image iconBackList;
    public static Image titleImages[];
    public static Image coverImage;
    public static Image singerImage;
    public static Image playListIcons[];
    public static Image colorIcons[];
    public static Image miniIcon;
    public static Image connectUnableIcon;
    public static Image linksIcons[];
    public static Image searchIcons[];
    public static Image downloadIcons[];
    /**
     * Each int array below fixes how many comma-separated values loadSkinConfig reads for its tag,
     * so changing a length changes the descriptor format the parser expects.
     */
    private static int sidebarBgValues[] = new int[2];
    public static int volumeBarValues[] = new int[2];
    public static int volumeLayout[] = new int[7];
    public static int volumeArrowPos[] = new int[4];
    public static int bottomBarBgValues[] = new int[2];
    public static int softKeyPos[] = new int[2];
    public static int bottomBarTimeValues[] = new int[3];
    public static int popMenuValues[] = new int[4];
    public static int topTipsValues[] = new int[5];
    public static int listTipsValues[] = new int[4];
    public static int playBarBgValues[] = new int[2];
    public static int playBarGradientValues[] = new int[2];
    public static int playBarIconValues[] = new int[6];
    /**
     * Filled by the playbar_timefont tag and passed to NumberFont by loadSkin.
     */
    private static int playBarTimeFontValues[] = new int[2];
    public static int playBarTimePlayValues[] = new int[3];
    public static int playBarTimeLeftValues[] = new int[3];
    public static int playBarVolumeValues[] = new int[2];
    public static int lyricsDefValues[] = new int[3];
    public static int lyricsMiniValues[] = new int[4];
    public static int lyricsFullValues[] = new int[6];
    /**
     * Eleven values; like other tables marked for it in loadSkinConfig, entries of six or more
     * characters are read as hex.
     */
    public static int listItemValues[] = new int[11];
    private static int listPlayStateValues[] = new int[2];
    public static int searchBoxValues[] = new int[13];
    public static int messageBoxValues[] = new int[13];
    /**
     * Fourteen values, one more than the search and message box tables, read with the same hex or
     * decimal rule.
     */
    public static int fileSelectBoxValues[] = new int[14];
    public static int maskValues[] = new int[6];
    /**
     * Twenty-three values from the fkst tag, read with the hex or decimal rule.
     */
    private static int fkstValues[] = new int[23];
    private static int sleepTimeValues[] = new int[4];
    private static int scrollBarValues[] = new int[6];
    /**
     * The background file used last. loadBackground retries it when pickNew is false.
     */
    private static String currentBackgroundPath;
    public static Image messageIcon;
    public static Image startDownloadIcon;
    public static Image pauseDownloadIcon;
    public static Image downloadFailedIcon;
    public static Image titleBg;
    public static Image selectorImage;
    public static Image panelBgOnImage;
    private static Image searchBarIcon;
    private static Image searchBarInput;
    private static Image appIcons[];
    /**
     * Cache for the Class object used to open classpath resources, set on first use by the
     * loaders.
     */
    private static Class resourceClass;

}
