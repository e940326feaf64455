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
      if(command == this.okCommand) {
         this.owner.selectedValue = ((ChoiceOption)this.owner.options.elementAt(this.list.getSelectedIndex())).value;
         this.owner.selectedLabel = ((ChoiceOption)this.owner.options.elementAt(this.list.getSelectedIndex())).label;
         this.owner.updateDisplayLabel();
         AppState.playlistScreen.listView.renderLines();
      }

      KuGouPlayer.display2.setCurrent(KuGouPlayer.game);
      ((Chensj)KuGouPlayer.game).setFullScreenMode(true);
   }
}
