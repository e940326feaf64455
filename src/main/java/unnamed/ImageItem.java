/*
 * An image on a page, which can also be a link. setUrl loads the picture by calling run on the
 * caller's thread. run resolves the source against the page URL and reads it from the picture
 * cache if it is there. Otherwise it fetches it, unless owner.hasFailedTwice reports it, then
 * decodes it and stores it in the cache; setImage then resizes the item to the picture. While no
 * picture is loaded, the alt text from setText is drawn in a box. With mode 1, activate completes
 * the link from the alt text or a form field, resolves it and has the owner load it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageItem extends BaseItem implements Runnable {
   /**
    * 1 makes the item a link that activate follows; any other value makes activate do nothing.
    */
   public int mode = 0;
   private String src = null;
   private String alt = null;
   public javax.microedition.lcdui.Image image = null;
   public String href = null;
   private BrowserView owner;

   public ImageItem(BrowserView owner) {
      this.owner = owner;
   }

   public final void activate(int action) {
      if(this.mode == 1) {
         // A link ending in '=' gets the encoded alt text appended, e.g. "s?q=" with alt "cat"
         // becomes "s?q=cat".
         if(this.href.endsWith("=")) {
            this.href = this.href + UrlEncoder.encode(this.alt, "UTF-8");
         }

         // replace "=(fieldName)" with the value of the form field of that name
         int start;
         int end;
         if((start = this.href.indexOf("=(")) >= 0 && (end = this.href.indexOf(')', start)) >= 0) {
            String fieldName = this.href.substring(start + 2, end);

            for(int index = 0; index < this.owner.lines.size(); ++index) {
               if(this.owner.getLine(index) instanceof FormField && ((FormField)this.owner.getLine(index)).name.equals(fieldName)) {
                  // head keeps the '=' and tail drops the ')', so "a?q=(kw)&p=1" with field kw
                  // holding "x" becomes "a?q=x&p=1"; only the first "=(" is replaced, and with no
                  // matching field the link is unchanged.
                  String head = this.href.substring(0, start + 1);
                  String tail = this.href.substring(end + 1);
                  this.href = head + UrlEncoder.encode(((FormField)this.owner.getLine(index)).value, "UTF-8") + tail;
                  break;
               }
            }
         }

         this.href = MediaUtils.resolveUrl(this.owner.currentUrl, this.href);
         this.owner.loadUrl(this.href);
      }

   }

   public final void paint(Graphics g, int offsetY) {
      if(this.image != null) {
         g.drawImage(this.image, this.left, this.top + offsetY, 20);
      } else {
         if(this.alt != null) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawString(this.alt, this.left, this.top + offsetY, 20);
            return;
         }
      }

   }

   public final void setUrl(String url) {
      if(!AppState.showImages) {
         // With images turned off nothing is fetched, and the item is kept one text line high.
         this.height = BrowserView.fontHeight;
      } else {
         this.src = url;
         // run is called directly, so fetching and decoding block the caller until they finish.
         this.run();
      }
   }

   public final void setText(String text) {
      this.alt = text;
      if(text != null) {
         // The size only grows: width and height are raised to fit the text and never lowered.
         if(BrowserView.measureText(text) > this.width) {
            this.width = BrowserView.measureText(text);
         }

         if(BrowserView.fontHeight > this.height) {
            this.height = BrowserView.fontHeight;
         }
      }

   }

   private void setImage(javax.microedition.lcdui.Image image) {
      // The item takes the picture's size; a null picture leaves the previous size in place.
      this.image = null;
      this.image = image;
      if(image != null) {
         this.width = this.image.getWidth();
         this.height = this.image.getHeight();
      }

   }

   public final void run() {
      
          try {
                 PageFetcher fetcher = new PageFetcher(null);
                 String baseUrl = this.owner.currentUrl;
                 this.src = MediaUtils.resolveUrl(baseUrl, this.src);
                 byte[] data;
                 // A cached picture is decoded from the stored bytes without any network access.
                 if(PageFetcher.isCachedPic(this.src)) {
                    data = PageFetcher.readCachePic(this.src);
                    this.setImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
                 } else if(!this.owner.hasFailedTwice(this.src)) {
                    int status;
                    // status 0 and 9 both deliver a usable response
                    if((status = fetcher.fetch(this.src, AppState.apnIndex, false , null)) != 0 && status != 9) {
                       this.owner.recordFailure(this.src);
                    } else {
                       data = fetcher.readBody();
                       // The whole body is read before the connection is closed.
                       fetcher.disconnect();

                       try {
                          this.setImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
                          Md5Digest digest = new Md5Digest();
                          // Cache files are named by the MD5 digest of the resolved source, under
                          // the browser's pic folder.
                          String cachePath = AppState.rootPath + "DDong/browser/" + "pic" + "/" + digest.digest(this.src);
                          // The file is written only when the picture is not cached yet, since
                          // appendFile adds to the file.
                          if(!PageFetcher.isCachedPic(this.src)) {
                             FileUtils.appendFile(cachePath, data);
                          }
                       } catch (Exception e) {
                          // A body that does not decode is recorded as a failure, and the item
                          // shows the error text instead of a picture.
                          this.owner.recordFailure(this.src);
                          this.setText("转图错");
                       }
                    }
                 }
             } catch (Exception e) {
             // Any other error, including a cached file that fails to decode, is only printed, and
             // the item is left without a picture.
             e.printStackTrace();
          }

      

   }

   public final void paintFocused(Graphics g, int offsetY) {
      if(this.image != null) {
         g.drawImage(this.image, this.left, this.top + offsetY, 20);
         // Focus is shown as a double black frame around the item.
         if(this.focused) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawRect(this.left + 1, this.top + 1 + offsetY, this.width - 2, this.height - 2);
         }
      } else {
         if(this.alt != null) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawString(this.alt, this.left, this.top + offsetY, 20);
         }

         if(this.focused) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawRect(this.left + 1, this.top + 1 + offsetY, this.width - 2, this.height - 2);
         }
      }

   }
}
