/*
 * Renders a titled message box whose body text may carry [color=...]...[/color] markup, wrapping
 * it into colored rows that scroll one row at a time. Whenever the text's hash differs from the
 * cached one, paint parses the markup into TextSegment runs and wrapText breaks them into rows;
 * the row count then decides whether the box scrolls and how far. scrollUp and scrollDown move
 * scrollPos within 0..maxScroll, and each later paint draws the rows shifted by it, a scrollbar
 * whose thumb tracks it, and the two soft-key labels. paint saves the caller's clip and font and
 * puts them back before returning.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText {
      /**
       * Index of the first visible row; paint raises the body by scrollPos * lineHeight pixels.
       */
      private int scrollPos = 0;
      /**
       * Largest scrollPos allowed: the rows by which the content overflows the view, rounded up;
       * stays 0 when the text fits.
       */
      private int maxScroll = 0;
      private int lineHeight;
      private int rowCount = 0;
      /**
       * Height in pixels of the text area, taken from messageBoxValues[11] on each layout and
       * compared with rowCount * lineHeight to decide scrolling.
       */
      private int viewHeight = 100;
      /**
       * Horizontal position of the scrollbar relative to the x given to drawScrollbar; set to the
       * paint width minus 6 on layout.
       */
      private int scrollbarX = 100;
      /**
       * Caller's clip rectangle, captured at the start of paint and restored at its end.
       */
      private int savedClipX = 0;
      private int savedClipY = 0;
      private int savedClipWidth = 0;
      private int savedClipHeight = 0;
      /**
       * Pixels the scrollbar thumb moves per scroll step; drawScrollbar only ever lowers it, so it
       * never grows back for later text.
       */
      private byte scrollRatio = 7;
      /**
       * Thumb height in pixels, recomputed on every scrollbar draw with a floor of 10.
       */
      private short thumbLength = 0;
      private int fontHeight = 0;
      /**
       * Hash of the text when it was last laid out; starts at -1, and any text whose hash differs
       * triggers parsing and wrapping.
       */
      private int lastTextHash = -1;
      private boolean scrollable = false;
      private boolean dirty = false;
      /**
       * Laid-out rows, each an array of colored runs drawn left to right.
       */
      private TextSegment[][] lines;
      private Font font;
      private Font savedFont;
      private String title;
      private String text;
      private SkinImage background;
      private String leftLabel;
      private String rightLabel;
      private Image[] icons;
      public boolean opensLink;
      public boolean requestsUrl;
      public String caption;
      /**
       * Vertical shift applied to the background and body drawing in paint.
       */
      public int offset;
      public int state;
      public String url;
      public int index = 0;

      /**
       * Looks up the font and its height from the shared theme tables by fontIndex, so rows are
       * exactly one font height apart; background and soft-key icons also come from the theme.
       */
      public ScrollText(String title, String text, String leftLabel, String rightLabel, int fontIndex) {
            this.title = title;
            this.text = text;
            this.leftLabel = leftLabel;
            this.rightLabel = rightLabel;
            this.font = ThemeResources.fontTable[fontIndex];
            this.fontHeight = ThemeResources.fontHeights[fontIndex];
            this.lineHeight = this.fontHeight;
            this.opensLink = false;
            this.requestsUrl = false;
            this.background = ThemeResources.dialogBg;
            this.icons = ThemeResources.softKeys;
      }

      /**
       * Draws one frame of the panel at x, y; the caller's clip and font are overwritten while
       * drawing and put back at the end.
       */
      public final void paint(Graphics g, int x, int y, int width, int height) {
            this.savedClipX = g.getClipX();
            this.savedClipY = g.getClipY();
            this.savedClipWidth = g.getClipWidth();
            this.savedClipHeight = g.getClipHeight();
            this.savedFont = g.getFont();
            g.setFont(this.font);
            // Limits drawing to the area above the bottom bar, from the screen origin and as wide
            // as width, so the background and body stay above the bar.
            g.setClip(0, 0, width, AppState.screenHeight - ThemeResources.bottomBarBg.getHeight());
            if (this.background != null) {
                  MediaUtils.drawImage(this.background, x, y + this.offset, g);
            }

            // From here until the reset below, every y coordinate is shifted down by offset.
            g.translate(0, this.offset);
            // White when color is disabled, otherwise theme value 1 for the title.
            g.setColor(!AppState.colorEnabled ? 16777215 : ThemeResources.messageBoxValues[1]);
            if (this.title != null) {
                  g.drawString(this.title, ThemeResources.messageBoxValues[5], ThemeResources.messageBoxValues[6], ThemeResources.messageBoxValues[7]);
            }

            g.setColor(!AppState.colorEnabled ? 16777215 : ThemeResources.messageBoxValues[2]);
            // Layout is redone only when the text hash changes, so later paints reuse lines; a new
            // layout also returns scrolling to the top.
            if (this.text != null && this.text.hashCode() != this.lastTextHash) {
                  this.rowCount = 0;
                  this.maxScroll = 0;
                  this.scrollPos = 0;
                  this.scrollable = false;
                  this.scrollbarX = width - 6;
                  this.viewHeight = ThemeResources.messageBoxValues[11];
                  String source = this.text;
                  int defaultColor = 16777215;
                  Vector segments = new Vector();
                  int length = source.length();
                  // end starts at -1 so the loop runs at least once; after each tag it points just
                  // past the closing [/color].
                  int end = -1;
                  int start = 0;

                  // Splits the text into colored segments marked with [color=...]...[/color]
                  while(end < length) {
                        int tagStart;
                        // With no further tag, the rest of the text becomes one white run and
                        // parsing ends.
                        if ((tagStart = source.indexOf("[color=", start)) == -1) {
                              TextSegment plain;
                              (plain = new TextSegment(this)).text = source.substring(start);
                              plain.color = defaultColor;
                              segments.addElement(plain);
                              break;
                        }

                        // Text before the tag becomes its own white run; when two tags are
                        // adjacent nothing is added.
                        if (tagStart > start) {
                              TextSegment plain;
                              (plain = new TextSegment(this)).text = source.substring(start, tagStart);
                              plain.color = defaultColor;
                              segments.addElement(plain);
                        }

                        int tagEnd = source.indexOf("]", tagStart);
                        // tag holds the opening tag without its brackets, such as color=0x00FF00.
                        String tag = source.substring(tagStart + 1, tagEnd);
                        ++tagEnd;
                        end = source.indexOf("[/color]", tagEnd);
                        String colored = source.substring(tagEnd, end);
                        TextSegment segment;
                        (segment = new TextSegment(this)).text = colored;
                        // Digits are read from index 8 of tag, skipping color= and the next two
                        // characters: for color=0x00FF00 the substring 00FF00 is parsed in base
                        // 16.
                        segment.color = Integer.parseInt(tag.substring(8), 16);
                        segments.addElement(segment);
                        // Moves past the closing tag so the next search starts after it.
                        end += "[/color]".length();
                        start = end;
                  }

                  // Rows are wrapped to 40 pixels less than the paint width.
                  this.lines = wrapText(segments, this.font, width - 40);
                  this.rowCount = this.lines.length;
                  this.scrollable = this.rowCount * this.lineHeight > this.viewHeight;
                  if (this.scrollable) {
                        // Rounds the overflow up to whole rows: 10 rows of 12 px in an 80 px view
                        // give (120 + 11 - 80) / 12 = 4, so scrolling 4 rows brings the last row
                        // into view.
                        this.maxScroll = (this.rowCount * this.lineHeight + this.lineHeight - 1 - this.viewHeight) / this.lineHeight;
                  }

                  this.lastTextHash = this.text.hashCode();
            }

            g.setFont(this.font);
            // Narrows the clip to the text area so rows scrolled above or below it are hidden.
            g.clipRect(ThemeResources.messageBoxValues[8] - 1, ThemeResources.messageBoxValues[9], ThemeResources.messageBoxValues[10], ThemeResources.messageBoxValues[11]);
            // A text that is a single run on a single row is centered horizontally (anchor 17 is
            // HCENTER | TOP); anything else is drawn left-aligned row by row.
            if (this.lines.length == 1 && this.lines[0].length == 1) {
                  g.setColor(this.lines[0][0].color);
                  g.drawString(this.lines[0][0].text, x + width / 2, ThemeResources.messageBoxValues[9] - this.scrollPos * this.lineHeight, 17);
            } else {
                  for(int row = 0; row < this.lines.length; ++row) {
                        // Each row sits lineHeight below the previous one, all raised by scrollPos
                        // rows.
                        drawSegments(this.lines[row], g, x + ThemeResources.messageBoxValues[8], ThemeResources.messageBoxValues[9] + row * this.lineHeight - this.scrollPos * this.lineHeight);
                  }
            }

            g.setClip(x, y, width, height);
            // The scrollbar sits 14 px left of x plus scrollbarX, level with the top of the text
            // area.
            this.drawScrollbar(g, x - 14, ThemeResources.messageBoxValues[9]);
            // Sets the vertical translation back to zero, undoing offset, so the soft keys are
            // placed in plain screen coordinates.
            g.translate(0, -g.getTranslateY());
            g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
            if (this.leftLabel != null) {
                  this.drawSoftKey(this.leftLabel, g, 0);
            }

            if (this.rightLabel != null) {
                  this.drawSoftKey(this.rightLabel, g, 1);
            }

            g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
            if (this.savedFont != null) {
                  g.setFont(this.savedFont);
            }

      }

      /**
       * Draws the runs of one row side by side, each in its own color with anchor TOP | LEFT,
       * advancing x by each run's width in the current font; a null row draws nothing.
       */
      private static void drawSegments(TextSegment[] segments, Graphics g, int x, int y) {
            if (segments != null) {
                  Font font = g.getFont();
                  int count = segments.length;

                  for(int i = 0; i < count; ++i) {
                        TextSegment segment;
                        g.setColor((segment = segments[i]).color);
                        g.drawString(segment.text, x, y, 20);
                        x += font.stringWidth(segment.text);
                  }

            }
      }

      /**
       * Draws a soft-key label on the left for side 0 or on the right otherwise: each recognised
       * label string maps to a fixed index in the icon array and that image is drawn, while any
       * other label, or a missing icon, is drawn as white text.
       */
      private void drawSoftKey(String label, Graphics g, int side) {
            int iconIndex = -1;
            if (label.equals("选择")) {
                  iconIndex = 1;
            } else if (label.equals("确定")) {
                  iconIndex = 4;
            } else if (label.equals("返回")) {
                  iconIndex = 3;
            } else if (label.equals("取消")) {
                  iconIndex = 2;
            } else if (label.equals("刷新")) {
                  iconIndex = 5;
            } else if (label.equals("退出")) {
                  iconIndex = 12;
            } else if (label.equals("订购")) {
                  iconIndex = 8;
            } else if (label.equals("本曲彩铃")) {
                  iconIndex = 11;
            }

            if (this.icons != null && iconIndex >= 0 && iconIndex < this.icons.length && this.icons[iconIndex] != null) {
                  if (side == 0) {
                        g.setClip(ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], this.icons[iconIndex].getWidth(), this.icons[iconIndex].getHeight());
                        g.drawImage(this.icons[iconIndex], ThemeResources.softKeyPos[0], ThemeResources.softKeyPos[1], 20);
                  } else {
                        // Right-aligns the icon so its right edge is softKeyPos[0] from the screen
                        // edge, mirroring the left key's inset.
                        int iconX = AppState.screenWidth - this.icons[iconIndex].getWidth() - ThemeResources.softKeyPos[0];
                        g.setClip(iconX, ThemeResources.softKeyPos[1], this.icons[iconIndex].getWidth(), this.icons[iconIndex].getHeight());
                        g.drawImage(this.icons[iconIndex], iconX, ThemeResources.softKeyPos[1], 20);
                  }

            } else {
                  g.setFont(ThemeResources.fontTable[26]);
                  g.setClip(0, ThemeResources.softKeyPos[1], AppState.screenWidth, AppState.screenHeight - ThemeResources.softKeyPos[1]);
                  g.setColor(16777215);
                  // Text sits 10 px in from either edge: on a 240 px screen a 30 px wide label on
                  // the right starts at 240 - 30 - 10 = 200.
                  int textX = side == 0 ? 10 : AppState.screenWidth - ThemeResources.fontTable[26].stringWidth(label) - 10;
                  g.drawString(label, textX, ThemeResources.softKeyPos[1], 20);
            }
      }

      /**
       * Draws arrow tips at both ends of the track and a thumb whose position follows scrollPos;
       * nothing is drawn when maxScroll is 0 or the thumb would fill the view.
       */
      private void drawScrollbar(Graphics g, int x, int y) {
            // Lowers the per-step travel until maxScroll steps fit in the view minus 24 px, so the
            // thumb stays on the track at scrollPos = maxScroll.
            for(; this.scrollRatio * this.maxScroll > this.viewHeight - 24; --this.scrollRatio) {
            }

            // Thumb length is what remains of the view after 14 px of arrow space and the full
            // travel: an 80 px view with maxScroll 4 and ratio 7 gives 80 - 14 - 28 = 38.
            this.thumbLength = (short)(this.viewHeight - 14 - this.maxScroll * this.scrollRatio);
            if (this.thumbLength < 10) {
                  this.thumbLength = 10;
            }

            if (this.thumbLength < this.viewHeight && this.maxScroll > 0) {
                  g.setColor(16777215);
                  // Three lines widening from 1 to 5 px form the upward arrow; the next three
                  // mirror it at the bottom of the view.
                  g.drawLine(x + this.scrollbarX + 3, y + 1, x + this.scrollbarX + 3, y + 1);
                  g.drawLine(x + this.scrollbarX + 2, y + 2, x + this.scrollbarX + 4, y + 2);
                  g.drawLine(x + this.scrollbarX + 1, y + 3, x + this.scrollbarX + 5, y + 3);
                  g.drawLine(x + this.scrollbarX + 1, y + this.viewHeight - 3, x + this.scrollbarX + 5, y + this.viewHeight - 3);
                  g.drawLine(x + this.scrollbarX + 2, y + this.viewHeight - 2, x + this.scrollbarX + 4, y + this.viewHeight - 2);
                  g.drawLine(x + this.scrollbarX + 3, y + this.viewHeight - 1, x + this.scrollbarX + 3, y + this.viewHeight - 1);
                  g.setColor(16777215);
                  // The thumb starts 7 px below the top and moves scrollRatio px per step: in the
                  // example above, scrollPos 4 places it at y + 35, ending at y + 73.
                  g.fillRect(x + this.scrollbarX + 2, y + 6 + 1 + this.scrollPos * this.scrollRatio, 3, this.thumbLength);
            }
      }

      /**
       * Moves one row toward the top, clamped at 0; ignored when the text fits.
       */
      public final void scrollUp() {
            if (this.scrollable) {
                  --this.scrollPos;
                  this.scrollPos = this.scrollPos < 0 ? 0 : this.scrollPos;
            }
      }

      /**
       * Moves one row toward the end, clamped at maxScroll; ignored when the text fits.
       */
      public final void scrollDown() {
            if (this.scrollable) {
                  this.scrollPos += 1;
                  this.scrollPos = this.scrollPos > this.maxScroll ? this.maxScroll : this.scrollPos;
            }
      }

      public final String getTitle() {
            return this.title;
      }

      /**
       * Returns the raw text, including any color markup.
       */
      public final String toString() {
            return this.text;
      }

      public final boolean hasLeftLabel() {
            return this.leftLabel != null;
      }

      public final boolean hasRightLabel() {
            return this.rightLabel != null;
      }

      /**
       * Wraps the runs greedily, character by character, into rows no wider than maxWidth, keeping
       * each character's run color; a newline ends a row and is dropped. A row can hold pieces of
       * several runs, and each run's leftover characters join the open row as a piece, possibly
       * empty. Rows go into an oversized scratch array and are copied into one of exact size at
       * the end.
       */
      private TextSegment[][] wrapText(Vector segments, Font font, int maxWidth) {
            int capacity = 1; // a row is ended only before a character that goes on the next: at most one more row than characters
            for(int s = 0; s < segments.size(); ++s) {
                  capacity += ((TextSegment)segments.elementAt(s)).text.length();
            }

            TextSegment[][] rows = new TextSegment[capacity][];
            Vector current = new Vector();
            int lineWidth = 0;
            int rowTotal = 0;
            String line = "";

            for(int s = 0; s < segments.size(); ++s) {
                  TextSegment segment = (TextSegment)segments.elementAt(s);
                  String segmentText = segment.text;

                  for(int c = 0; c < segmentText.length(); ++c) {
                        char ch = segmentText.charAt(c);
                        int charWidth = font.charWidth(ch);
                        // With 6 px characters and maxWidth 20: a, b and c fill 18 px, and d would
                        // reach 24, so the row ends as abc and d starts the next.
                        if (lineWidth + charWidth <= maxWidth && ch != '\n') {
                              line = new StringBuffer().append(line).append(ch).toString();
                              lineWidth += charWidth;
                        } else {
                              TextSegment piece;
                              (piece = new TextSegment(this)).text = line;
                              piece.color = segment.color;
                              current.addElement(piece);
                              line = "";
                              lineWidth = 0;
                              // the character that did not fit starts the next row
                              if (ch != '\n') {
                                    --c;
                              }

                              // Closes the row from every piece collected so far, including pieces
                              // from earlier runs.
                              rows[rowTotal] = new TextSegment[current.size()];

                              for(int k = 0; k < rows[rowTotal].length; ++k) {
                                    rows[rowTotal][k] = (TextSegment)current.elementAt(k);
                              }

                              ++rowTotal;
                              current.removeAllElements();
                        }
                  }

                  // Whatever this run still holds joins the open row, so the next run continues on
                  // the same line.
                  TextSegment tail;
                  (tail = new TextSegment(this)).text = line;
                  tail.color = segment.color;
                  current.addElement(tail);
                  line = "";
            }

            // Closes the last row if any piece remains; because every run adds a tail piece, a
            // non-empty run list always ends with one here.
            if (current.size() != 0) {
                  rows[rowTotal] = new TextSegment[current.size()];

                  for(int k = 0; k < rows[rowTotal].length; ++k) {
                        rows[rowTotal][k] = (TextSegment)current.elementAt(k);
                  }

                  ++rowTotal;
            }

            // Copies the filled rows into an array of exact length and clears the scratch slots.
            TextSegment[][] result = new TextSegment[rowTotal][];

            for(int row = 0; row < rowTotal; ++row) {
                  result[row] = new TextSegment[rows[row].length];

                  for(int k = rows[row].length - 1; k >= 0; --k) {
                        result[row][k] = rows[row][k];
                        rows[row][k] = null;
                  }

                  rows[row] = null;
            }

            return result;
      }
}
