/*
 * Keeps song records in an append-only tagged binary file, music.db under AppState.rootPath plus
 * DDong/data/, and finds one by number and channel. save serializes a given record as a start tag,
 * then optional tag, length and value fields, then an end tag, and appends it. loadMatching
 * streams the file, rebuilding each record, stops at the first whose number and channel both equal
 * its arguments and stores it in match. Only save creates the directory, so loadMatching returns
 * false until something has been saved.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SongRecord {
   private String number;
   private String channel;
   /**
    * Used both to encode tags and values in save and to decode them in loadMatching, so changing
    * it makes an existing file unreadable and breaks the fixed 6-byte tag width.
    */
   private String charset = "UTF-8";
   private String dbFileName = "music.db";

   String address;
   String songName;
   String path;
   /**
    * Set only when loadMatching succeeds; a failed search leaves any earlier value in place.
    */
   SongRecord match;

   public SongRecord(String number, String channel, String address, String songName, String path) {
      this.number = number;
      this.channel = channel;
      this.address = address;
      this.songName = songName;
      this.path = path;
   }

   public SongRecord() {
   }

   /**
    * Serializes the argument, not this instance; returns false if the directory cannot be made or
    * any exception is thrown.
    */
   public final boolean save(SongRecord record) {
      boolean success = false;
      
      FileUtils fu = new FileUtils();
      ByteArrayOutputStream baos = null;
      
      try {
         String dirPath = new StringBuffer().append(AppState.rootPath).append("DDong/data/").toString();
         if (!FileUtils.createDirectory(dirPath)) {
            return false;
         }
         
         // Tag strings marking the record and its fields
         String TAG_START   = "\u5f00\u7aef";     // start
         String TAG_END     = "\u7ed3\u675f";     // end
         String TAG_NUMBER  = "\u7f16\u53f7";     // number
         String TAG_CHANNEL = "\u6e20\u9053";     // channel
         String TAG_ADDRESS = "\u5730\u5740";     // address
         String TAG_SONGNAME= "\u6b4c\u540d";     // song name
         String TAG_PATH    = "\u8def\u5f84";     // path
         
         // Each tag is two CJK characters, 6 bytes in UTF-8, which is the fixed width loadMatching
         // reads tags at.
         baos = new ByteArrayOutputStream();
         
         // Start tag
         baos.write(TAG_START.getBytes(charset));
         
         // Number field
         if (record.number != null && record.number.length() != 0) {
            // Null or empty fields are omitted entirely, so a record saved without a number or
            // channel can never satisfy loadMatching.
            baos.write(TAG_NUMBER.getBytes(charset));
            byte[] numBytes = record.number.getBytes(charset);
            // The prefix counts bytes, not characters: a two-character CJK value gives 6. The
            // reader takes this prefix as 4 bytes.
            baos.write(MediaUtils.toBytes(numBytes.length));
            baos.write(numBytes);
         }
         
         // Channel field
         if (record.channel != null && record.channel.length() != 0) {
            baos.write(TAG_CHANNEL.getBytes(charset));
            byte[] chBytes = record.channel.getBytes(charset);
            baos.write(MediaUtils.toBytes(chBytes.length));
            baos.write(chBytes);
         }
         
         // Address field
         if (record.address != null && record.address.length() != 0) {
            baos.write(TAG_ADDRESS.getBytes(charset));
            byte[] addrBytes = record.address.getBytes(charset);
            baos.write(MediaUtils.toBytes(addrBytes.length));
            baos.write(addrBytes);
         }
         
         // Song name field
         if (record.songName != null && record.songName.length() != 0) {
            baos.write(TAG_SONGNAME.getBytes(charset));
            byte[] nameBytes = record.songName.getBytes(charset);
            baos.write(MediaUtils.toBytes(nameBytes.length));
            baos.write(nameBytes);
         }
         
         // Path field
         if (record.path != null && record.path.length() != 0) {
            baos.write(TAG_PATH.getBytes(charset));
            byte[] pathBytes = record.path.getBytes(charset);
            baos.write(MediaUtils.toBytes(pathBytes.length));
            baos.write(pathBytes);
         }
         
         // End tag
         baos.write(TAG_END.getBytes(charset));
         
         baos.flush();
         
         // Append to file
         String filePath = new StringBuffer().append(AppState.rootPath).append("DDong/data/").append(dbFileName).toString();
         // Appending means saving the same number and channel twice leaves two records, and
         // loadMatching returns the earlier one.
         FileUtils.appendFile(filePath, baos.toByteArray());
         
         baos.close();
         // Reached only if the append completed without throwing.
         success = true;
      } catch (Exception e) {
         success = false;
      }
      
      return success;
   }

   // Scans the records of the db file for one whose number and channel both match
   // the given values; the matching record is stored in match.
   public final boolean loadMatching(String number, String channel) {
      boolean hasMatchingSong = false;
      
      FileUtils fu = new FileUtils();
      InputStream is = null;
      
      try {
         String filePath = new StringBuffer().append(AppState.rootPath).append("DDong/data/").append(dbFileName).toString();
         // No file means nothing saved yet, so there is nothing to match.
         if (!FileUtils.fileExists(filePath)) {
            return false;
         }
         
         // One-element array used as an out parameter: readFile stores the byte count here and the
         // loop subtracts what it consumes.
         int[] length = new int[1];
         is = FileUtils.readFile(filePath, length);
         
         if (is == null) {
            return false;
         }
         
         // Tag strings - same as save method
         String TAG_START   = "\u5f00\u7aef";
         String TAG_END     = "\u7ed3\u675f";
         String TAG_NUMBER  = "\u7f16\u53f7";
         String TAG_CHANNEL = "\u6e20\u9053";
         String TAG_ADDRESS = "\u5730\u5740";
         String TAG_SONGNAME= "\u6b4c\u540d";
         String TAG_PATH    = "\u8def\u5f84";
         
         byte[] tag = new byte[6];
         byte[] tagLenBuf = new byte[4];
         
         // These flags carry across the fields of a record and are cleared only at the end tag of
         // a record that did not match.
         boolean hasNumber = false;
         boolean hasChannel = false;
         SongRecord found = null;
         
         while (true) {
            // The loop stops when the counted bytes run out, so a file with no matching record
            // ends here with false.
            if (length[0] <= 0) {
               is.close();
               is = null;
               break;
            }
            
            int read = is.read(tag);
            length[0] -= read;
            
            String tagName = new String(tag, charset);
            
            if (tagName.equals(TAG_START)) {
               // Start new record
               found = new SongRecord();
               continue;
            }
            
            if (tagName.equals(TAG_END)) {
               // End of record - check if both matching
               if (hasNumber && hasChannel) {
                  hasMatchingSong = true;
                  // The end tag follows all of a record's fields, so found is complete when
                  // stored.
                  match = found;
                  break;
               }
               hasChannel = false;
               hasNumber = false;
               continue;
            }
            
            // Read tag length and value
            read = is.read(tagLenBuf);
            length[0] -= read;
            int tagLen = (int)MediaUtils.fromBytes(tagLenBuf);
            
            // A zero length reads no value bytes; a tag not in the list still has its value
            // consumed and ignored, keeping the stream aligned on the next tag.
            if (tagLen > 0) {
               byte[] tagValue = new byte[tagLen];
               is.read(tagValue);
               length[0] -= tagLen;
               
               if (tagName.equals(TAG_NUMBER) && found != null) {
                  if (new String(tagValue, charset).equals(number)) {
                     hasNumber = true;
                  }
                  found.number = new String(tagValue, charset);
               } else if (tagName.equals(TAG_CHANNEL) && found != null) {
                  if (new String(tagValue, charset).equals(channel)) {
                     hasChannel = true;
                  }
                  found.channel = new String(tagValue, charset);
               } else if (tagName.equals(TAG_ADDRESS) && found != null) {
                  found.address = new String(tagValue, charset);
               } else if (tagName.equals(TAG_SONGNAME) && found != null) {
                  found.songName = new String(tagValue, charset);
               } else if (tagName.equals(TAG_PATH) && found != null) {
                  found.path = new String(tagValue, charset);
               }
            }
         }
      } catch (Exception e) {
         // Errors, including running out of memory, are swallowed, and the method returns false
         // unless a match was already recorded.
         try {
            if (is != null) {
               is.close();
            }
         } catch (IOException e2) {
         }
      } catch (OutOfMemoryError e) {
         try {
            if (is != null) {
               is.close();
            }
         } catch (IOException e2) {
         }
      } finally {
         try {
            if (is != null) {
               is.close();
            }
         } catch (IOException e2) {
         }
      }
      
      return hasMatchingSong;
   }
}
