/*
 * A drop-down form field, drawn as a box with a down arrow and the chosen option's label. activate
 * builds a native List from the options, with tick boxes when multiple is set and single choice
 * otherwise, adds OK and cancel commands, and shows it. ChoiceCommandListener writes the picked
 * option back and calls updateDisplayLabel, which fits the label inside the box before paint and
 * paintFocused draw it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import kg.KuGouPlayer;

public final class ChoiceItem extends BaseItem {
   public String name;
   /**
    * ChoiceOption entries in list order; the index of a ticked list row is used directly as an
    * index into this vector.
    */
   public Vector options = new Vector();
   public boolean multiple;
   public String selectedValue;
   public String selectedLabel;
   /**
    * The selectedLabel as drawn, shortened to fit left of the arrow; it stays null until
    * updateDisplayLabel runs, and while it is null no text is drawn.
    */
   private String displayLabel;

   public final void activate(int action) {
      List list = new List("", this.multiple ? Choice.MULTIPLE : Choice.EXCLUSIVE);
      Command okCommand = new Command("确定", Command.OK, 1);
      Command cancelCommand = new Command("取消", Command.BACK, 1);
      list.addCommand(okCommand);
      list.addCommand(cancelCommand);

      int index;
      for(index = 0; index < this.options.size(); ++index) {
         list.append(((ChoiceOption)this.options.elementAt(index)).label, null);
      }

      list.setCommandListener(new ChoiceCommandListener(this, okCommand, list));
      KuGouPlayer.display.setCurrent(list);
   }

   public final void paint(Graphics g, int offsetY) {
      g.setColor(16777215);
      g.fillRect(this.left, this.top + offsetY, this.width, this.height);
      g.setColor(0);
      g.drawRect(this.left, this.top + offsetY, this.width, this.height);
      // The arrow sits in the rightmost 9 pixels as a 6-wide downward triangle whose top is a
      // quarter of the way down and whose depth is a third of the box; e.g. height 20 puts its top
      // 5 below the box top and its tip 11 below.
      int arrowX = this.left + this.width - 9;
      int arrowY = this.top + this.height / 4 + offsetY;
      g.fillTriangle(arrowX, arrowY, arrowX + 6, arrowY, arrowX + 3, arrowY + this.height / 3);
      g.setColor(0);
      if(this.displayLabel != null) {
         // Anchor 20 is TOP|LEFT, so the text starts one pixel inside the box's top-left corner.
         g.drawString(this.displayLabel, this.left + 1, this.top + 1 + offsetY, 20);
      }

   }

   public final void updateDisplayLabel() {
      // 10 pixels are kept free for the arrow; a label wider than width-10 is cut by
      // HtmlUtil.truncateToWidth, and an empty label is kept as it is.
      if(BrowserView.measureText(this.selectedLabel) > this.width - 10) {
         if(this.selectedLabel.length() > 0) {
            this.displayLabel = HtmlUtil.truncateToWidth(this.selectedLabel, this.width - 10);
         } else {
            this.displayLabel = this.selectedLabel;
         }
      } else {
         this.displayLabel = this.selectedLabel;
      }

   }

   /**
    * A focused box is filled with the highlight colour 21414 and gets white text; an unfocused one
    * is drawn exactly as paint draws it.
    */
   public final void paintFocused(Graphics g, int offsetY) {
      if(!this.focused) {
         g.setColor(16777215);
         g.fillRect(this.left, this.top + offsetY, this.width, this.height);
         g.setColor(0);
         g.drawRect(this.left, this.top + offsetY, this.width, this.height);
         int arrowX = this.left + this.width - 9;
         int arrowY = this.top + this.height / 4 + offsetY;
         g.fillTriangle(arrowX, arrowY, arrowX + 6, arrowY, arrowX + 3, arrowY + this.height / 3);
         g.setColor(0);
         if(this.displayLabel != null) {
            g.drawString(this.displayLabel, this.left + 1, this.top + 1 + offsetY, 20);
         }

      } else {
         g.setColor(21414);
         g.fillRect(this.left, this.top + offsetY, this.width, this.height);
         g.setColor(0);
         g.drawRect(this.left, this.top + offsetY, this.width, this.height);
         int arrowX = this.left + this.width - 9;
         int arrowY = this.top + this.height / 4 + offsetY;
         g.fillTriangle(arrowX, arrowY, arrowX + 6, arrowY, arrowX + 3, arrowY + this.height / 3);
         g.setColor(16777215);
         if(this.displayLabel != null) {
            g.drawString(this.displayLabel, this.left + 1, this.top + 1 + offsetY, 20);
         }

      }
   }
}
