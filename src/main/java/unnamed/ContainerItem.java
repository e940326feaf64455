/*
 * Holds table layout data (column widths, row heights and a vector of rows), and draws nothing and
 * ignores activation itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContainerItem extends BaseItem {
   public int[] columnWidths;
   public int[] rowHeights;
   public Vector rows = new Vector();

   public final void paint(Graphics g, int offsetY) {
   }

   public final void paintFocused(Graphics g, int offsetY) {
   }

   public final void activate(int action) {
   }
}
