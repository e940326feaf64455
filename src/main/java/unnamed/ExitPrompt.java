package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class ExitPrompt {
   // Opens a link; on Nokia devices the user is first asked to exit the client
   public final void openLink(String url) {
      boolean isNokia = DdongUrls.model.toLowerCase().startsWith("nokia");
      // Only models whose name starts with "nokia", in any case, store the url in
      // AppState.exitLink and show a confirm dialog; all other models open it at once.
      if (isNokia) {
         AppState.exitLink = url;
         AppState.windowStack.push(new ScrollText("退出提示", "您打开的是一个连接地址，需退出叮咚客户端进行下载，请确认退出?", "确定", "取消", 26));
      } else {
         try {
            DdongUrls.openAdUrl(url);
         } catch (ConnectionNotFoundException e) {
            AppState.windowStack.pushFromTable(9);
         }
      }
   }
}
