/*
 * Fetches a resource over HTTP on a MIDP device, either straight from its URL or through a WAP
 * gateway that is told the real host in an X-Online-Host header. download reads the whole body
 * into a byte array, which isSuccess and getData then report. openStream and openStreamKeepingWml
 * instead hand back an open InputStream and leave its connection in the shared connection field
 * until close or the next fetch. All three fetch methods run the same loop: encode the URL, open,
 * set headers, follow up to five 302 redirects, and retry once when a 200 or 206 reply is a WML
 * page (or, for download, an HTML page). The fetch methods are synchronized on the instance, so
 * two fetch calls on one fetcher never overlap.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP资源拉取工具. 
 */
public final class HttpFetcher {

    /**
     * True only after download has read a body to its end; any failure or early return leaves it
     * false, and so do clear and the start of the next download.
     */
    public final boolean isSuccess() {
        return success;
    }

    /**
     * Check isSuccess before using this: when a read ends early, the partly filled array is kept
     * but success stays false.
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * Drops the body so a large array can be collected; the connection is not touched.
     */
    public final void clear() {
        data = null;
        success = false;
    }

    /**
     * Closes whatever connection the last fetch left open, such as the one behind a stream
     * returned by openStream; the field is nulled even if close throws, so a second call does
     * nothing.
     */
    public final void close() {
        try {
            if ( connection != null )
                connection.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            connection = null;
        }
    }

    /**
     * 下载指定地址的内容, 成功后可由 getData 取得.
     */
    public final synchronized void download(String targetUrl, int connectionMode) {
        //对地址进行编码.
        targetUrl = MediaUtils.urlEncode(targetUrl);
 
        // Reset first so a failed call never reports the previous call's result.
        success = false;
        data = null;
 
        InputStream is = null;
        // Counts 302 replies; the sixth one fails the limit test, falls to the final else and ends
        // the loop with no connection.
        int redirectsFollowed = 0;
        try {
            // At most two non-redirect attempts: a redirect decrements i so it uses up no attempt,
            // and only a WML or HTML page loops again. Example: 302, 302, text/html, then
            // image/jpeg makes four requests and keeps the last one.
            for (int i = 0; i < 2; i++) {
                // A connection left by an earlier openStream call or by the previous pass is
                // closed before a new one replaces it.
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
 
                // Mode 1 connects straight to the URL; every other value goes through the gateway.
                if (connectionMode == 1) {
                    connection = (HttpConnection) Connector.open(targetUrl, Connector.READ);
 
                    if (connection == null)
                        return;
                } else {
                    // 经网关代理访问, 原主机名放入X-Online-Host
                    int j = targetUrl.indexOf("://") + 3;
                    int k = targetUrl.indexOf('/', j);
                    if (k < 0) { targetUrl += "/"; k = targetUrl.length() - 1; }
                    String host = targetUrl.substring(j, k);
                    String path = targetUrl.substring(k + 1);
 
                    // The request goes to the gateway with the original path; the X-Online-Host
                    // header set next tells the gateway which host to reach.
                    connection = (HttpConnection) Connector.open("http://" + DdongUrls.gateway + "/" + path, Connector.READ);
                    if (connection == null)
                        return;
                    connection.setRequestProperty("X-Online-Host", host);
                }
 
                // All headers must be set before getResponseCode, which sends the request.
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestMethod(HttpConnection.GET);
                // Asks for at most the first 900001 bytes, which is why 206 Partial Content is
                // accepted below as success.
                connection.setRequestProperty("Range", "bytes=0-900000");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Connection", "close");
 
                if (connection.getResponseCode() == 200
                        || connection.getResponseCode() == 206) {
                    // A WML or HTML reply is treated like a redirect page: the connection is
                    // dropped and the same URL is requested again. Any other type, or no
                    // Content-Type at all, is kept as the body.
                    String s = connection.getHeaderField("Content-Type");
                    if (s != null && (s.startsWith("text/vnd.wap.wml") || s.startsWith("text/html"))) {
                        connection.close();
                        connection = null;
                    } else {
                        break;
                    }
                } else if (connection.getResponseCode() == 302 && ++redirectsFollowed <= 5) {
                    String newUrl = connection.getHeaderField("location");
 
                    if (newUrl.indexOf("http://") != -1)
                        targetUrl = newUrl;
                    else
                        targetUrl = DdongUrls.server + newUrl;
 
                    targetUrl = MediaUtils.urlEncode(targetUrl);
 
                    // Undoes the loop's increment so a redirect does not count as one of the two
                    // attempts.
                    i--;
                } else {
                    // Any other status, or a redirect past the limit, leaves no connection, so the
                    // method returns below without success.
                    connection.close();
                    connection = null;
                    break;
                }
            }
 
            // i is reused as the body length. getLength gives -1 when the reply has no
            // Content-Length, and that value (or 0) selects the readAll branch.
            int i = 0;
            if (connection != null) {
                is = connection.openInputStream();
                i = (int) connection.getLength();
            }
            // No stream means no usable reply: data stays null and success stays false.
            if (is == null)
                return;
 
            // With a known length the body goes into an array of exactly that size. read may
            // return fewer bytes than asked, so the loop runs until j reaches i or the stream
            // ends. Example: a length of 1000 read as 600 and then 400 stops with j = 1000.
            if (i > 0) {
                int j = 0, k = 0;
                data = new byte[i];
                while (j != i && k != -1) {
                    k = is.read(data, j, i - j);
                    j += k;
                }
                // If the stream ends before the declared length, the call fails and success stays
                // false.
                if (k == -1) {
                    is.close();
                    return;
                }
            } else {
                data = MediaUtils.readAll(is);
            }
            is.close();
        } catch (ConnectionNotFoundException e) {
            return;
        } catch (NullPointerException e) {
            return;
        } catch (SecurityException e) {
            return;
        } catch (Throwable e) {
            return;
        } finally {
            // download never leaves a connection open, because the whole body is already in data.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
                connection = null;
            }
        }
        // Reached only when the body was read completely.
        success = true;
    }

    /**
     * 打开指定地址的输入流, 失败时返回null.
     */
    public final synchronized InputStream openStream(String currentUrl, int result[], int connectionMode) {
        //对地址进行编码.
        currentUrl = MediaUtils.urlEncode(currentUrl);
 
        InputStream inputstream = null;
        int redirectsFollowed = 0;
        try {
            // Same attempt loop as download, except that only WML replies are retried. No Range
            // header is sent, and the request method stays at the HttpConnection default of GET.
            for (int count = 0; count < 2; count++) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
 
                if (connectionMode == 1) {
                    connection = (HttpConnection) Connector.open(currentUrl, Connector.READ);
 
                    if (connection == null)
                        return null;
                } else {
                    // 经网关代理访问, 原主机名放入X-Online-Host
                    int j = currentUrl.indexOf("://") + 3;
                    int k = currentUrl.indexOf('/', j);
                    if (k < 0) { currentUrl += "/"; k = currentUrl.length() - 1; }
                    String host = currentUrl.substring(j, k);
                    String path = currentUrl.substring(k + 1);
                    // Unlike the direct branch, the gateway URL is opened without Connector.READ.
                    connection = (HttpConnection) Connector.open("http://" + DdongUrls.gateway + "/" + path);
                    if (connection == null)
                        return null;
                    connection.setRequestProperty("X-Online-Host", host);
                }
 
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Connection", "close");
 
                if (connection.getResponseCode() == 200
                        || connection.getResponseCode() == 206) {
                    //判断是否为WML格式的跳转页面
                    String s = connection.getHeaderField("Content-Type");
                    if (s != null && (s.startsWith("text/vnd.wap.wml"))) {
                        connection.close();
                        connection = null;
                    } else {
                        break;
                    }
                } else if (connection.getResponseCode() == 302 && ++redirectsFollowed <= 5) {
                    //转向跳转到指定地址
                    String location = connection.getHeaderField("location");
                    if (location.indexOf("http://") != -1)
                        currentUrl = location;
                    else
                        currentUrl = DdongUrls.server + location;
 
                    currentUrl = MediaUtils.urlEncode(currentUrl);
 
                    count--;
 
                } else {
                    connection.close();
                    connection = null;
                    break;
                }
            }
 
            // The returned stream stays tied to the connection field; close, or the next fetch on
            // this instance, closes that connection.
            if (connection != null) {
                inputstream = connection.openInputStream();
            }
        } catch (ConnectionNotFoundException e) {
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        } catch (Throwable e) {
        } finally {
            // Only a call that hands out no stream closes its connection here.
            if (connection != null && inputstream == null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
                connection = null;
            }
        }
        // Null stands for every failure above; exceptions are never passed on to the caller.
        return inputstream;
    }

    /**
     * 打开指定地址的输入流; 第二次仍为WML页面时直接返回该页面的流.
     */
    public final synchronized InputStream openStreamKeepingWml(String currentUrl, int connectionMode) {
        //对地址进行编码.
        currentUrl = MediaUtils.urlEncode(currentUrl);
 
        InputStream inputstream = null;
        int redirectsFollowed = 0;
        try {
            //尝试连接并返回InputStream
            for (int count = 0; count < 2; count++) {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
                if (connectionMode == 1) {
                    connection = (HttpConnection) Connector.open(currentUrl, Connector.READ);
                    if (connection == null)
                        return null;
                } else {
                    // 经网关代理访问, 原主机名放入X-Online-Host
                    int j = currentUrl.indexOf("://") + 3;
                    int k = currentUrl.indexOf('/', j);
                    if (k < 0) { currentUrl += "/"; k = currentUrl.length() - 1; }
                    String host = currentUrl.substring(j, k);
                    String path = currentUrl.substring(k + 1);
 
                    connection = (HttpConnection) Connector.open("http://" + DdongUrls.gateway + "/" + path);
                    if (connection == null)
                        return null;
                    connection.setRequestProperty("X-Online-Host", host);
                }

                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Connection", "close");

                if (connection.getResponseCode() == 200 || connection.getResponseCode() == 206) {
                    //判断是否为WML格式的跳转页面
                    String s = connection.getHeaderField("Content-Type");
                    if (s != null && (s.startsWith("text/vnd.wap.wml"))) {
                        // 第二次仍是WML页面则不再重试
                        if (count == 1)
                            break;
                        connection.close();
                        connection = null;
                    } else {
                        break;
                    }
                } else if (connection.getResponseCode() == 302 && ++redirectsFollowed <= 5) {
                    //转向跳转到指定地址
                    String location = connection.getHeaderField("location");
                    if (location.indexOf("http://") != -1)
                        currentUrl = location;
                    else
                        currentUrl = DdongUrls.server + location;
                    currentUrl = MediaUtils.urlEncode(currentUrl);
                    count--;
                } else {
                    connection.close();
                    connection = null;
                    break;
                }
            }
            //打开InputStream
            if (connection != null) {
                inputstream = connection.openInputStream();
            }
        } catch (ConnectionNotFoundException e) {
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        } catch (Throwable e) {
        } finally {
            if (connection != null && inputstream == null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
                connection = null;
            }
        }
        // Null on every failure, as in openStream.
        return inputstream;
    }

    /**
     * Shared by every fetch method and by close. It is non-null between calls only when openStream
     * or openStreamKeepingWml returned a stream.
     */
    private HttpConnection connection = null;

    private boolean success;

    private byte data[];
}
