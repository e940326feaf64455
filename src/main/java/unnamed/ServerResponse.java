/*
 * Holds one parsed server reply: its fields as text plus a list of url/md5 items, with codes
 * converted to numbers when read.
 */
package unnamed;

import java.util.Vector;

public final class ServerResponse {
    private String errorCode;
    private String errorDesc;
    private Vector items;
    private String resultCode;
    private String updateUrl;
    private String singer;
    private String song;
    private String userId;

    public ServerResponse() {
        // Starts with no capacity and grows one slot at a time.
        this.items = new Vector(0, 1);
    }

    /**
     * resultCode and userId are not cleared here, so they keep values from an earlier reply unless
     * the new one sets them.
     */
    public final void reset() {
        this.errorCode = null;
        this.errorDesc = null;
        this.singer = null;
        this.song = null;
        this.updateUrl = null;
        this.items.removeAllElements();
    }

    public final void setErrorCode(String s) {
        this.errorCode = s;
    }

    public final void setErrorDesc(String s) {
        this.errorDesc = s;
    }

    public final void setSinger(String s) {
        this.singer = s;
    }

    public final void setSong(String s) {
        this.song = s;
    }

    public final void addItem(String url, String md5) {
        this.items.addElement(new UrlItem(url, md5));
    }

    public final void setResultCode(String s) {
        this.resultCode = s;
    }

    public final void setUpdateUrl(String s) {
        this.updateUrl = s;
    }

    public final void setUserId(String s) {
        this.userId = s;
    }

    /**
     * Null, empty or non-numeric text all give 0, which the load task treats as success. For
     * example "abc" yields 0 and "100" yields 100.
     */
    public final int getErrorCodeNumber() {
        if (this.errorCode != null) {
            if (!this.errorCode.equals("")) {
                try {
                    return Integer.parseInt(this.errorCode);
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public final String getErrorDesc() {
        return this.errorDesc;
    }

    public final String getSong() {
        return this.song;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * An out-of-range index gives null rather than throwing.
     */
    public final UrlItem getItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            return (UrlItem) this.items.elementAt(index);
        }
        return null;
    }

    /**
     * Uses the same conversion as the error code. Missing or unreadable text gives 0, which
     * matches neither update case in the load task.
     */
    public final int getResultCode() {
        if (this.resultCode != null) {
            if (!this.resultCode.equals("")) {
                try {
                    return Integer.parseInt(this.resultCode);
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public final String getUpdateUrl() {
        return this.updateUrl;
    }

    public final String getUserId() {
        return this.userId;
    }
}
