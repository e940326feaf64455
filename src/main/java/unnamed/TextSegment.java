/*
 * Holds one run of text and the RGB color it is drawn in.
 */
package unnamed;

final class TextSegment {
      public String text;
      public int color;

      TextSegment(ScrollText owner) {
      }
}
