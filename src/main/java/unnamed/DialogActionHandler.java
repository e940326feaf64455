/*
 * Turns an option dialog's action into player work: action types 0 and 1 act on the chosen index,
 * where index 0 opens the scroller's current URL through the platform and index 1 toggles
 * playback, and type 2 only dismisses.
 */
package unnamed;

import kg.KuGouPlayer;

// 弹窗动作处理类
public class DialogActionHandler {
	private final PlayerPanel host;
	
	DialogActionHandler(PlayerPanel host) {
		this.host = host;
	}
	
	// 响应弹窗动作；param为选中项序号，actionType为0、1时执行选中项，为2时关闭弹窗
	public void onAction(String param, int actionType, Object dialog) {
		SoftKeyDialog d = (SoftKeyDialog) dialog; 
		switch (actionType) {
			case 0: 
				
			case 1: 
				int i;
				if ((i = Integer.parseInt(param)) == 0) {
					ItemCursor cursor = PlayerPanel
							.getScroller(host);
					try {
						String s = cursor.currentUrl();
						KuGouPlayer.instance.platformRequest(s);
						System.out.println(s);
					} catch (Exception e) {
					}
				} else if (i == 1) {
					PlayerPanel
						.getController(host)
							.togglePlay();
				}
				d.dismiss();
				break;
				
			case 2: 
				d.dismiss();
				break;
		}
	}
}
