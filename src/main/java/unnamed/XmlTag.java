/*
 * Parses one markup tag such as <a href="x"> into a lower-cased name, a kind and an attribute
 * table. The kind is 1 for an opening tag, 2 for a closing tag and 3 for a self-closing tag. Text
 * not wrapped in '<' and '>' is kept whole as the name, with kind 0. unescape is a separate static
 * helper that turns character entities in text into characters.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class XmlTag {
   private String name;
   /**
    * Stays null when no space follows the tag name; getAttribute then returns null for every key.
    */
   private Hashtable attributes;
   private int tagType;

   public XmlTag() {
      this.name = "";
      this.attributes = null;
      this.tagType = 0;
   }

   public XmlTag(String source) {
      this();
      // 60 and 62 are '<' and '>', and 47 below is '/'.
      if(source.charAt(0) == 60 && source.charAt(source.length() - 1) == 62) {
         String body;
         String inner;
         int spaceIndex;
         // 2 = closing tag, 3 = self-closing tag, 1 = opening tag
         if((inner = source.substring(1, source.length() - 1)).charAt(0) == 47) {
            body = inner.substring(1).trim();
            this.tagType = 2;
         } else if(inner.charAt(inner.length() - 1) == 47) {
            body = inner.substring(0, inner.length() - 1).trim();
            this.tagType = 3;
         } else {
            body = inner.trim();
            this.tagType = 1;
         }

         // 32 is a space, so everything after the first space counts as attribute text.
         if((spaceIndex = body.indexOf(32)) >= 0) {
            String attrText = body.substring(spaceIndex + 1).trim();
            this.attributes = new Hashtable();
            String attrValue;

            String rest;
            int equalsIndex;
            // 61 is '='. Each pass takes a name up to '=', then a value quoted by 34 ('"') or 39
            // (a single quote), or else a bare value up to the next space. For example, href="a b"
            // x=1 gives href → a b, then x → 1. Text after the last pair with no '=' is dropped, a
            // repeated name keeps its last value, and attribute names keep their case.
            while((equalsIndex = attrText.indexOf(61)) >= 0) {
               String attrName = attrText.substring(0, equalsIndex).trim();
               int valueEnd;
               if((rest = attrText.substring(equalsIndex + 1).trim()).charAt(0) == 34) {
                  valueEnd = rest.indexOf(34, 1);
                  attrValue = rest.substring(1, valueEnd);
               } else if(rest.charAt(0) == 39) {
                  valueEnd = rest.indexOf(39, 1);
                  attrValue = rest.substring(1, valueEnd);
               } else {
                  if((valueEnd = rest.indexOf(32)) == -1) {
                     valueEnd = rest.length();
                  }

                  attrValue = rest.substring(0, valueEnd);
               }

               // valueEnd+1 skips the closing quote or the space that ended the value.
               attrText = valueEnd < rest.length() ? rest.substring(valueEnd + 1).trim() : "";
               this.attributes.put(attrName, attrValue);
            }

            this.name = body.substring(0, spaceIndex).trim().toLowerCase();
         } else {
            this.name = body.toLowerCase();
         }

      } else {
         this.name = source;
      }
   }

   public final String getName() {
      return this.name;
   }

   public final String getAttribute(String key) {
      if(this.attributes == null) {
         return null;
      } else {
         Object value;
         return null == (value = this.attributes.get(key))?null:(String)value;
      }
   }

   public final int getTagType() {
      return this.tagType;
   }

   /**
    * Debug text giving the name and kind, then each attribute as name=[value] on its own line.
    */
   public final String toString() {
      StringBuffer buffer = new StringBuffer("Tag name=<" + this.name + "> state = " + this.tagType);
      if(this.attributes != null) {
         String key;
         for(Enumeration keys = this.attributes.keys(); keys.hasMoreElements(); buffer.append("\n\t" + key + "=[" + this.attributes.get(key) + "]")) {
            key = (String)keys.nextElement();
         }
      }

      return buffer.toString();
   }

   /**
    * Removes every '$', then copies the text while collecting each run from '&' to ';' and
    * decoding it. Runs that start with "&#x" pass through decodeHexEntities before decodeEntities.
    */
   public static String unescape(String text) {
      int dollarIndex;

      String entityText;
      // strip every '$' character
      for(; (dollarIndex = text.indexOf("$")) >= 0; text = text.substring(0, dollarIndex) + text.substring(dollarIndex + 1)) {
         ;
      }

      StringBuffer result = new StringBuffer("");
      StringBuffer entity = new StringBuffer("");
      int length = text.length();
      boolean inEntity = false;

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         if(inEntity) {
            entity.append(ch);
            // 59 is ';', which closes the entity collected so far.
            if(ch == 59) {
               if((entityText = entity.toString()).startsWith("&#x")) {
                  entityText = HtmlUtil.decodeHexEntities(entityText);
               }

               result.append(HtmlUtil.decodeEntities(entityText));
               inEntity = false;
            }
         } else if(ch == 38) {
            entity = new StringBuffer();
            entity.append(ch);
            inEntity = true;
         } else {
            result.append(ch);
         }
      }

      if(inEntity) {
         // an '&' that no ';' closes is text
         result.append(entity.toString());
      }

      return result.toString();
   }
}
