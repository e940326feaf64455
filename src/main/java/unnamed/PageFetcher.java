/*
 * Performs HTTP requests for the browser and keeps a disk cache of fetched pages and pictures.
 * fetch opens the connection, directly or through a gateway, follows redirects and classifies the
 * response; the connection then stays in the connection field so the caller can read it with
 * openStream or readBody and release it with disconnect. Headers and method set through addHeader
 * and setMethod apply to each later fetch of this instance. The static cache methods name each
 * file by the MD5 digest of its URL.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;

public class PageFetcher
{
    /**
     * Each entry is a two-element String array {name, value}, sent in insertion order on every
     * request.
     */
    private Vector headers;
    private String method;
    /**
     * -1 until a response arrives; then holds the code of the last response seen.
     */
    private int responseCode;
    private HttpConnection connection;
    private BrowserView owner;
    public PageFetcher(BrowserView o)
    {
        headers = new Vector();
        method = "GET";
        responseCode = -1;
        connection = null;
        owner = o;
    }

    /**
     * Returns 0 for a page, 9 for other content or a download link,
     * 1 on failure, 3-6 on connection, null, security and other errors.
     */
    public final int fetch(String url, int transportMode, boolean parseContent, byte[] postData)
    {
        String originalUrl = url;
        // At most four connection attempts are made in total; each redirect or 500 response uses
        // one, and running out returns 1.
        int redirectCount = 4;
        try
        {
            while (redirectCount > 0)
            {
                if (transportMode == 1)
                {
                    // Direct mode sets the caller's headers first and then Accept.
                    connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                    if (connection == null)
                        return 1;
                    connection.setRequestMethod(method);
                    for (int i = 0; i < headers.size(); i++)
                    {
                        String[] header = (String[]) headers.elementAt(i);
                        connection.setRequestProperty(header[0], header[1]);
                    }
                    connection.setRequestProperty("Accept", "*/*");
                } else
                {
                    // gateway mode: the request goes to the gateway, the real host is sent in X-Online-Host
                    String host = "";
                    String path = "";
                    int startIdx = url.indexOf("://") + 3;
                    int slashIdx = url.indexOf('/', startIdx);
                    if (slashIdx == -1)
                        host = url.substring(startIdx);
                    else
                    {
                        host = url.substring(startIdx, slashIdx);
                        path = url.substring(slashIdx + 1);
                    }
                    String finalUrl = new StringBuffer().append("http://").append(DdongUrls.gateway).append("/").append(path).toString();
                    connection = (HttpConnection) Connector.open(finalUrl, Connector.READ_WRITE, true);
                    if (connection == null)
                        return 1;
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("X-Online-Host", host);
                    connection.setRequestProperty("Accept", "*/*");
                    // Here the caller's headers are set after Accept and X-Online-Host.
                    for (int i = 0; i < headers.size(); i++)
                    {
                        String[] header = (String[]) headers.elementAt(i);
                        connection.setRequestProperty(header[0], header[1]);
                    }
                }
                // The body is written before getResponseCode, since reading the status sends the
                // request; a write failure is only printed.
                if (method.equals("POST") && postData != null)
                    writeBody(postData);
                responseCode = connection.getResponseCode();
                if (responseCode == 200 || responseCode == 206)
                {
                    // Markup types give 0 and leave the connection open for the caller to read;
                    // any other type records the URL on the owner, when there is one, and gives 9.
                    // A response without Content-Type makes startsWith throw and ends in the
                    // NullPointerException branch, returning 4.
                    String contentType = connection.getHeaderField("Content-Type");
                    if (contentType.startsWith("text/vnd.wap.wml") || contentType.startsWith("text/html") || contentType.startsWith("application/xhtml+xml"))
                        return 0;
                    else if (owner != null)
                        owner.url = url;
                    return 9;
                } else if (responseCode == 302 || responseCode == 301)
                {
                    // Location is resolved against the URL first passed in, not against the
                    // previous hop.
                    String location = connection.getHeaderField("location");
                    url = MediaUtils.resolveUrl(originalUrl, location);
                    connection.close();
                    connection = null;
                    // A redirect to a URL containing a download extension such as .mp3 or .zip
                    // stops here with 9; .jad and .jar endings also set the owner's actionType to
                    // 1.
                    if (url.indexOf(".jad") != -1 || url.indexOf(".jar") != -1 || url.indexOf(".sisx") != -1 || url.indexOf(".mp3") != -1 || url.indexOf(".zip") != -1 || url.indexOf(".sis") != -1 || url.indexOf(".m4a") != -1)
                    {
                        if (url.endsWith(".jad") || url.endsWith(".jar"))
                            owner.actionType = 1;
                        owner.url = url;
                        return 9;
                    }
                    // Otherwise the new URL is published as the owner's current URL and the loop
                    // requests it.
                    if (owner != null)
                        owner.currentUrl = url;
                    redirectCount--;
                } else if (responseCode == 500)
                    redirectCount--;
                else
                {
                    // Any other status closes the connection and reports failure with 1.
                    connection.close();
                    connection = null;
                    return 1;
                }
            }
            return 1;
        } catch (ConnectionNotFoundException e)
        {
            return 3;
        } catch (NullPointerException e)
        {
            return 4;
        } catch (SecurityException e)
        {
            return 5;
        } catch (Exception e)
        {
            return 6;
        }
    }

    /**
     * Sends the POST body on the open connection; does nothing when no connection exists.
     */
    private void writeBody(byte[] data)
    {
        if (connection != null)
        {
            try
            {
                OutputStream os = connection.openOutputStream();
                os.write(data);
                os.flush();
                os.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void addHeader(String name, String value)
    {
        headers.addElement(new String[]
                {
                        name, value
                });
    }

    public final void setMethod(String m)
    {
        method = m;
    }

    /**
     * Opens the response stream of the connection left by fetch; returns null when there is none
     * or opening fails.
     */
    public final InputStream openStream()
    {
        InputStream is = null;
        if (connection != null)
        {
            try
            {
                is = ((InputConnection) connection).openInputStream();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Clearing the field after close lets later calls see no connection; if close throws, the
     * field keeps the old connection.
     */
    public final void disconnect()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
                connection = null;
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole response body into memory, or returns null when there is no connection or an
     * error occurs. With a known length it reads at most that many bytes in 1024-byte chunks, so
     * 2500 bytes arrive as 1024, 1024 and 452; with an unknown length (-1) it reads to end of
     * stream. The connection itself stays open.
     */
    public final byte[] readBody()
    {
        byte[] result = null;
        if (connection != null)
        {
            try
            {
                InputStream is = openStream();
                int length = (int) connection.getLength();
                int bytesRead;
                if (length >= 0)
                {
                    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int remaining = length;
                    while (remaining > 0 && (bytesRead = is.read(buffer, 0, Math.min(buffer.length, remaining))) != -1)
                    {
                        baos.write(buffer, 0, bytesRead);
                        remaining -= bytesRead;
                    }
                    result = baos.toByteArray();
                    baos.close();
                } else
                {
                    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while ((bytesRead = is.read(buffer)) != -1)
                    {
                        baos.write(buffer, 0, bytesRead);
                    }
                    result = baos.toByteArray();
                    baos.close();
                }
                is.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Declared length of the current response, or -1 when unknown or when no connection is open.
     */
    public final long getContentLength()
    {
        long length = -1L;
        if (connection != null)
        {
            length = connection.getLength();
        }
        return length;
    }

    public PageFetcher() {
    }

    /**
     * Page cache files live in a browser folder under AppState.rootPath, named by the MD5 digest
     * of the URL, so the same URL always maps to the same file.
     */
    public static boolean isCached(String url)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/").append(hash).toString();

        return FileUtils.fileExists(filepath);
    }

    /**
     * Pictures use a pic subfolder with the same naming.
     */
    public static boolean isCachedPic(String url)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/pic/").append(hash).toString();

        return FileUtils.fileExists(filepath);
    }
    public static void saveCache(String url, byte[] data)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/").append(hash).toString();
        // Only a URL with no cache file yet is written; an existing entry is never replaced by
        // this method.
        if (isCached(url))
            return;
        FileUtils.appendFile(filepath, data);
    }

    public static void deleteCache(String url)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/").append(hash).toString();
        FileUtils.deleteFile(filepath);
    }

    /**
     * Reads the whole cached page and returns a reader over it from HtmlUtil.openReader, or null
     * on any error. fc is set to null after closing so the finally block does not close it a
     * second time.
     */
    public static InputStreamReader readCacheReader(String url)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/").append(hash).toString();
        InputStreamReader result = null;
        InputStream is = null;
        Connection fc = null;
        try
        {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(filepath).toString(), Connector.READ);
            is = ((FileConnection) fc).openInputStream();
            byte[] data = MediaUtils.readAll(is);
            result = HtmlUtil.openReader(data, null);
            is.close();
            fc.close();
            fc = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (fc != null)
                    fc.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the cached picture bytes, or null if the file cannot be opened or read.
     */
    public static byte[] readCachePic(String url)
    {
        Md5Digest md5 = new Md5Digest();
        String hash = md5.digest(url);
        String filepath = new StringBuffer().append(AppState.rootPath).append("DDong/browser/pic/").append(hash).toString();
        InputStream is = null;
        Connection fc = null;
        byte[] result = null;
        try
        {
            fc = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(filepath).toString(), Connector.READ);
            is = ((FileConnection) fc).openInputStream();
            result = MediaUtils.readAll(is);
            is.close();
            fc.close();
            fc = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (fc != null)
                    fc.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
        return result;
    }
}
