/*
 * Collects the fields of a version response as strings: an error code, a list of url/md5 items, an
 * update version and url, and a user id; numeric fields are parsed only when read.
 */
package unnamed;

import java.util.Vector;

public final class VersionInfo {
      private String errCode;
      private Vector items = new Vector(0, 1);
      private String version;
      private String url;
      private String userId;

      /**
       * Resets the error code, url and items before a new parse; the version and user id keep
       * their previous values.
       */
      public final void clear() {
            this.errCode = null;
            this.url = null;
            this.items.removeAllElements();
      }

      public final void setErrCode(String errCode) {
            this.errCode = errCode;
      }

      public final void addItem(String itemUrl, String md5) {
            this.items.addElement(new UrlItem(itemUrl, md5));
      }

      public final void setVersion(String version) {
            this.version = version;
      }

      public final void setUrl(String url) {
            this.url = url;
      }

      public final void setUserId(String userId) {
            this.userId = userId;
      }

      /**
       * Null or empty gives 0; any other non-numeric text makes Integer.parseInt throw
       * NumberFormatException.
       */
      public final int getErrCode() {
            return this.errCode != null && !this.errCode.equals("") ? Integer.parseInt(this.errCode) : 0;
      }

      public final int getItemCount() {
            return this.items.size();
      }

      /**
       * Out-of-range indexes return null instead of throwing.
       */
      public final UrlItem getItem(int index) {
            return index >= 0 && index < this.items.size() ? (UrlItem)this.items.elementAt(index) : null;
      }

      public final int getVersion() {
            return this.version != null && !this.version.equals("") ? Integer.parseInt(this.version) : 0;
      }

      public final String getUrl() {
            return this.url;
      }

      public final String getUserId() {
            return this.userId;
      }
}
