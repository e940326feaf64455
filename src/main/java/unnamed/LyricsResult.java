/*
 * Holds the fields of one lyrics search reply as strings; LyricsXmlParser fills it through the
 * setters and resets it with clear() before each parse. Code and type stay as text and are turned
 * into ints only when read.
 */
package unnamed;

/**
 * 歌词搜索结果，由服务器返回的数据解析得到
 * 
 */
public final class LyricsResult {

    private String code;
    private String message;
    private String lyricsUrl;
    private String type;
    private String url;
    private String userId;

    /** 清空返回码、消息文本、歌词地址、下载类型、下载地址和用户标识 */
    public final void clear() {
        code = message = url = lyricsUrl = type = userId = null;
    }

    /** 设置返回码 */
    public final void setCode(String str) {
        code = str;
    }

    /** 设置消息文本 */
    public final void setMessage(String str) {
        message = str;
    }

    /** 设置歌词地址 */
    public final void setLyricsUrl(String str) {
        lyricsUrl = str;
    }

    /** 设置下载类型 */
    public final void setType(String str) {
        type = str;
    }

    /** 设置下载地址 */
    public final void setUrl(String str) {
        url = str;
    }

    /** 设置用户标识 */
    public final void setUserId(String str) {
        userId = str;
    }

    /** 获取返回码 */
    public final int getCode() {
        // Missing, empty or non-numeric text gives 0; for example 'abc' and ' 1' both return 0, so
        // callers cannot tell a missing code from a real 0.
        if (code == null || code.equals(""))
            return 0;
        try {
            return Integer.parseInt(code);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** 获取消息文本 */
    public final String getMessage() {
        return message;
    }

    /** 获取歌词地址 */
    public final String getLyricsUrl() {
        return lyricsUrl;
    }

    /**
     * 获取下载类型
     * 
     * @return 类型值；为空或无法解析时返回 0
     */
    public final int getType() {
        // LyricsFetchTask acts only on the values 1 and 2.
        if (type == null || type.equals(""))
            return 0;
        try {
            return Integer.parseInt(type);
        } catch (Exception ex) {
            return 0;
        }
    }

    /** 获取下载地址 */
    public final String getUrl() {
        return url;
    }

    /** 获取用户标识 */
    public final String getUserId() {
        return userId;
    }

}
