package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageItem extends BaseItem implements Runnable {
   public int mode = 0;
   private String url = null;
   private String text = null;
   public javax.microedition.lcdui.Image image = null;
   public String address = null;
   private BrowserView owner;

   public ImageItem(BrowserView owner) {
      this.owner = owner;
   }

   public final void activate(int action) {
      if(this.mode == 1) {
         if(this.address.endsWith("=")) {
            this.address = this.address + UrlEncoder2.encodeWithCharset(this.text, "UTF-8");
         }

         // replace "=(fieldName)" with the value of the form field of that name
         int start;
         int end;
         if((start = this.address.indexOf("=(")) >= 0 && (end = this.address.indexOf(')', start)) >= 0) {
            String fieldName = this.address.substring(start + 2, end);

            for(int index = 0; index < this.owner.lines.size(); ++index) {
               if(this.owner.getLine(index) instanceof FormField && ((FormField)this.owner.getLine(index)).name.equals(fieldName)) {
                  String head = this.address.substring(0, start + 1);
                  String tail = this.address.substring(end + 1);
                  this.address = head + UrlEncoder2.encodeWithCharset(((FormField)this.owner.getLine(index)).value, "UTF-8") + tail;
                  break;
               }
            }
         }

         this.address = MediaUtils.resolveUrl(this.owner.currentUrl, this.address);
         this.owner.loadUrl(this.address);
      }

   }

   public final void paint(Graphics g, int offsetY) {
      if(this.image != null) {
         g.drawImage(this.image, this.left, this.top + offsetY, 20);
      } else {
         if(this.text != null) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawString(this.text, this.left, this.top + offsetY, 20);
            return;
         }
      }

   }

   public final void setUrl(String url) {
      if(!AppState.showImages) {
         this.height = BrowserView.fontHeight;
      } else {
         this.url = url;
         this.run();
      }
   }

   public final void setText(String text) {
      this.text = text;
      if(text != null) {
         if(BrowserView.measureText(text) > this.width) {
            this.width = BrowserView.measureText(text);
         }

         if(BrowserView.fontHeight > this.height) {
            this.height = BrowserView.fontHeight;
         }
      }

   }

   private void setImage(javax.microedition.lcdui.Image image) {
      this.image = null;
      this.image = image;
      if(image != null) {
         this.width = this.image.getWidth();
         this.height = this.image.getHeight();
      }

   }

   public final void run() {
      
          try {
                 PageFetcher fetcher = new PageFetcher((BrowserView)null);
                 String baseUrl = this.owner.currentUrl;
                 this.url = MediaUtils.resolveUrl(baseUrl, this.url);
                 byte[] data;
                 if(PageFetcher.isCachedPic(this.url)) {
                    data = PageFetcher.readCachePic(this.url);
                    this.setImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
                 } else if(!this.owner.hasFailedTwice(this.url)) {
                    int status;
                    // status 0 and 9 both deliver a usable response
                    if((status = fetcher.fetch(this.url, AppState.apnIndex, false , null)) != 0 && status != 9) {
                       this.owner.recordFailure(this.url);
                    } else {
                       data = fetcher.readBody();
                       fetcher.disconnect();

                       try {
                          this.setImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
                          Md5Digest digest = new Md5Digest();
                          String cachePath = new String(AppState.rootPath + "DDong/browser/" + "pic" + "/" + digest.digest(this.url));
                          if(!PageFetcher.isCachedPic(this.url)) {
                             new FileUtils();
                             FileUtils.appendFile(cachePath, data);
                          }
                       } catch (Exception e) {
                          this.owner.recordFailure(this.url);
                          this.setText("转图错");
                       }
                    }
                 }
             } catch (Exception e) {
             e.printStackTrace();
          }

      

   }

   public final void paintFocused(Graphics g, int offsetY) {
      if(this.image != null) {
         g.drawImage(this.image, this.left, this.top + offsetY, 20);
         if(this.focused) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawRect(this.left + 1, this.top + 1 + offsetY, this.width - 2, this.height - 2);
         }
      } else {
         if(this.text != null) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawString(this.text, this.left, this.top + offsetY, 20);
         }

         if(this.focused) {
            g.setColor(0);
            g.drawRect(this.left, this.top + offsetY, this.width, this.height);
            g.drawRect(this.left + 1, this.top + 1 + offsetY, this.width - 2, this.height - 2);
         }
      }

   }
}
