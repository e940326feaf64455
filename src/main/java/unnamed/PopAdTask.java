/*
 * Runs on the shared timer thread and pushes a scrolling message view with the item's text and
 * link. It then records the item's id as shown.
 */
package unnamed;

import java.util.TimerTask;

final class PopAdTask extends TimerTask {

	private final PopAdItem item;

	PopAdTask(PopAdItem item) {
		this.item = item;
	}

	public final void run() {
		ScrollText messageView = new ScrollText(" ", item.message,
				"打开", "返回", 26);
		messageView.url = item.url;
		messageView.opensLink = true;
		AppState.windowStack.push(messageView);
		PopAdStore.addShownId((" " + this.item.id).getBytes());
	}
}
