/*
 * A run of text on a page. With mode 1 it is a link, drawn in the link colour. On activate, its
 * url is completed the same way as a linked image's: the label is appended after a trailing '='
 * and "=(name)" is replaced by that form field's value. The url is then resolved against the page
 * URL, and either opened through ExitPrompt or loaded in the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends BaseItem {
   public int mode = 0;
   public String url = "";
   public boolean wrapped = false;
   public int headIndex = -1;
   /**
    * 1 hands the resolved link to ExitPrompt.openLink; any other value loads it in the owning
    * view.
    */
   public int actionType = 0;
   private BrowserView owner;

   public TextItem(BrowserView owner) {
      this.owner = owner;
   }

   public final void activate(int action) {
      if(this.mode == 1) {
         if(this.url.endsWith("=")) {
            this.url = this.url + UrlEncoder.encode(this.label, "UTF-8");
         }

         // replace "=(fieldName)" with the value of the form field of that name
         int start;
         int end;
         if((start = this.url.indexOf("=(")) >= 0 && (end = this.url.indexOf(')', start)) >= 0) {
            String fieldName = this.url.substring(start + 2, end);

            for(int lineIndex = 0; lineIndex < this.owner.lines.size(); ++lineIndex) {
               if(this.owner.getLine(lineIndex) instanceof FormField && ((FormField)this.owner.getLine(lineIndex)).name.equals(fieldName)) {
                  String head = this.url.substring(0, start + 1);
                  String tail = this.url.substring(end + 1);
                  this.url = head + UrlEncoder.encode(((FormField)this.owner.getLine(lineIndex)).value, "UTF-8") + tail;
                  break;
               }
            }
         }

         this.url = MediaUtils.resolveUrl(this.owner.currentUrl, this.url);
         if(this.actionType == 1) {
            (new ExitPrompt()).openLink(this.url);
         } else {
            this.owner.loadUrl(this.url);
         }
      }

   }

   public final void paint(Graphics g, int offsetY) {
      if(this.mode == 0) {
         if(this.label != null) {
            g.setColor(0);
            g.drawString(this.label, this.left, this.top + offsetY, 20);
            return;
         }
      } else {
         g.setColor(21414);
         if(this.label != null) {
            g.drawString(this.label, this.left, this.top + offsetY, 20);
            return;
         }
      }

   }

   /**
    * The size only grows: width rises to the measured label and height to at least one font line.
    */
   public final void setLabel(String label) {
      this.label = label;
      int size;
      if((size = BrowserView.measureText(label)) > this.width) {
         this.width = size;
      }

      if((size = BrowserView.fontHeight) > this.height) {
         this.height = size;
      }

   }

   /**
    * A focused link gets a bar in the link colour, one font line high, behind white text; plain
    * text in mode 0 ignores focus.
    */
   public final void paintFocused(Graphics g, int offsetY) {
      if(this.mode == 0) {
         if(this.label != null) {
            g.setColor(0);
            g.drawString(this.label, this.left, this.top + offsetY, 20);
            return;
         }
      } else {
         if(this.focused) {
            g.setColor(21414);
            g.fillRect(this.left, this.top + offsetY, this.width, g.getFont().getHeight());
            g.setColor(16777215);
         } else {
            g.setColor(21414);
         }

         if(this.label != null) {
            g.drawString(this.label, this.left, this.top + offsetY, 20);
            return;
         }
      }

   }
}
