/*
 * Handles the OK and cancel commands of the pick list that a ChoiceItem shows. On OK with an
 * option ticked, it copies that option's value and label into the item, refreshes the shown label
 * and redraws the browser lines. On either command, it returns the display to the main full-screen
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import teldetec.microedition.lcdui.Chensj;

import kg.KuGouPlayer;

final class ChoiceCommandListener implements CommandListener {
   private final Command okCommand;
   private final List list;
   private final ChoiceItem owner;

   ChoiceCommandListener(ChoiceItem owner, Command okCommand, List list) {
      this.owner = owner;
      this.okCommand = okCommand;
      this.list = list;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // the first option ticked: a multiple-choice list has no selected index, an empty list has none ticked
      int index = 0;
      while(index < this.list.size() && !this.list.isSelected(index)) {
         ++index;
      }

      // Cancel, or OK with nothing ticked, leaves the item's earlier choice as it was.
      if(command == this.okCommand && index < this.list.size()) {
         this.owner.selectedValue = ((ChoiceOption)this.owner.options.elementAt(index)).value;
         this.owner.selectedLabel = ((ChoiceOption)this.owner.options.elementAt(index)).label;
         this.owner.updateDisplayLabel();
         AppState.browserScreen.listView.renderLines();
      }

      KuGouPlayer.display.setCurrent(KuGouPlayer.game);
      ((Chensj)KuGouPlayer.game).setFullScreenMode(true);
   }
}
