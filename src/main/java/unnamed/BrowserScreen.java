/*
 * Drives a browser-style screen: it paints a link list view with its tabs and routes each key
 * press to the popup menu, a purchase prompt, the history list or the list view. It also runs
 * popup menu commands through onEntry. Keys arrive through setPendingKey. Each handleKey call
 * handles at most one pending press and then advances the hold counter that produces repeats.
 * onShow installs the menu and this listener. On its first call only, it adds the link tabs and
 * loads the first tab's URL. Redraws and menu visibility are shared with the rest of the app
 * through AppState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kg.KuGouPlayer;

public final class BrowserScreen implements ItemCallback {

	/**
	 * Press waiting for the next handleKey call; 0 means none, and handleKey resets it to 0 after
	 * dispatching.
	 */
	private int pendingKey;

	/**
	 * Key being held and counted toward the repeat delay; it moves into repeatKey once the delay
	 * passes.
	 */
	private int lastKey;

	private int previousKey;

	/**
	 * Key sent to listView on every handleKey call while the menu is closed, until clearKey,
	 * setPendingKey or reset clears it.
	 */
	private int repeatKey;

	/**
	 * Number of handleKey calls since lastKey was set.
	 */
	private int repeatCount;

	/**
	 * While true, content and tabs are not painted, and up, down and select move through and open
	 * history entries.
	 */
	public boolean historyOpen;

	public BrowserView listView;

	/**
	 * Guards the one-time tab setup and first load in onShow.
	 */
	private boolean needsInit;

	/**
	 * While true, the next down press only selects the tab row; it is set again when up leaves the
	 * tab row.
	 */
	public boolean firstRun;

	public BrowserScreen() {
		firstRun = true;
		needsInit = true;
		historyOpen = false;
		listView = new BrowserView();
		ThemeResources.loadTitleImages();
	}

	public final void onShow() {
		AppState.mainMenu.show(AppState.browserMenu, ThemeResources.popMenuValues[0]);
		AppState.mainMenu.setListener(this);
		// Only the first show adds tabs and loads a page; later shows just reinstall the menu.
		if (needsInit) {
			DdongUrls.addLinkTabs();
			listView.loadUrl(listView.getFirstTabUrl(0));
			needsInit = false;
		}
		// Clearing key state means no press or hold from before the screen appeared carries into
		// it.
		reset();
	}

	public final void paint(Graphics g) {
		g.setFont(BrowserView.font);
		if (!historyOpen) {
			listView.paintContent(g);
			if (!listView.focused) {
				listView.paintTabs(g);
			}
		}
		// The black bar of height barY at the bottom is drawn even while history is open.
		g.setColor(0);
		g.fillRect(0, AppState.screenHeight - listView.barY, AppState.screenWidth, listView.barY);
	}

	public final void reset() {
		repeatCount = 0;
		repeatKey = 0;
		previousKey = 0;
		lastKey = 0;
		pendingKey = 0;
	}

	/**
	 * A new press becomes both the pending key and the held key. Restarting the count delays
	 * repeats by keyRepeatDelay more calls.
	 */
	protected final void setPendingKey(int keyCode) {
		lastKey = keyCode;
		pendingKey = keyCode;
		repeatKey = 0;
		repeatCount = 0;
	}

	/**
	 * Ends a hold without touching a pending press not yet handled, so a quick tap is still
	 * handled once.
	 */
	protected final void clearKey() {
		lastKey = 0;
		repeatKey = 0;
		repeatCount = 0;
	}

	/**
	 * Priority order: the open menu takes the key first, then the purchase prompt, then the screen
	 * itself.
	 */
	public final void handleKey() {
		if (pendingKey != 0) {
			// The local copy shadows the field; the field is cleared only after dispatch.
			final int pendingKey = this.pendingKey;
			if (AppState.mainMenu.isOpen()) {
				if (pendingKey == -1) {
					AppState.mainMenu.moveUp();
				} else if (pendingKey == -2) {
					AppState.mainMenu.moveDown();
				} else if (pendingKey == -5 || pendingKey == -6) {
					PopupMenuEntry entry = AppState.mainMenu.getCurrent();
					// Select opens the entry's submenu if there is one; otherwise only checkable
					// entries are activated.
					if (!AppState.mainMenu.openSubmenu() && entry.isCheckable()) {
						AppState.mainMenu.activate();
					}
				} else if (pendingKey == -4 && AppState.mainMenu.getCurrent().getCount() > 0) {
					AppState.mainMenu.openSubmenu();
				} else if (pendingKey == -3) {
					AppState.mainMenu.back();
				}
			} else if (AppState.browserScreen.listView.showingPrompt) {
				if (pendingKey == -5 || pendingKey == -6) {
					AppState.browserScreen.listView.showingPrompt = false;
					AppState.needsRedraw = true;
					AppState.browserScreen.listView.confirmPurchase(true);
				}
			} else {
				AppState.needsRedraw = true;
				if (!historyOpen) {
					// The list view sees the key first, and the screen then applies its own
					// navigation, so one press can affect both.
					listView.handleKey(pendingKey);
				}
				// -6 opens the main menu unless a dialog is shown or loadState is 2.
				if (pendingKey == -6 && !listView.dialogShown && listView.loadState != 2) {
					KuGouPlayer.game.redrawCurrent();
					AppState.pendingRefresh = true;
					AppState.mainMenu.setVisible(true);
				} else if (pendingKey == -5) {
					// With empty history, select leaves the history view open.
					if (historyOpen && listView.history.size() > 0) {
						listView.loadUrl(listView.getHistoryUrl());
						historyOpen = false;
					}
				} else if (pendingKey == -1) {
					if (historyOpen) {
						--listView.historyIndex;
						listView.historyIndex = Math.max(0, listView.historyIndex);
					} else if (listView.focused && listView.selectedIndex < 0) {
						listView.tabSelected = true;
						listView.focused = false;
						listView.setBounds(0, listView.barY + 23, AppState.screenWidth
								, AppState.screenHeight - listView.barY - 23);
						listView.renderLines();
						listView.selectedIndex = -1;
					} else if (listView.tabSelected) {
						listView.tabSelected = false;
						firstRun = true;
					}
				} else if (pendingKey == -2) {
					if (historyOpen) {
						++listView.historyIndex;
						// Clamped to 0..size-1; with size 3 and index 2, the index becomes 3 and
						// min brings it back to 2. With empty history, min gives -1 and max lifts
						// it to 0.
						listView.historyIndex = Math.max(0, Math.min(listView.history.size() - 1, listView.historyIndex));
					} else if (firstRun) {
						firstRun = false;
						listView.tabSelected = true;
					} else if (listView.tabSelected && listView.lines.size() > 0) {
						listView.tabSelected = false;
						listView.focused = true;
						listView.selectedIndex = 0;
						listView.selectLine(listView.selectedIndex);
						listView.setBounds(0, listView.barY, AppState.screenWidth, AppState.screenHeight - (listView.barY << 1));
						listView.renderLines();
					}
				}
			}
			this.pendingKey = 0;
		}
		// a held key turns into a repeating key once the delay has passed
		if (lastKey != 0) {
			// With keyRepeatDelay 5, the post-increment compares 0 through 5 as false on the first
			// six calls and 6 > 5 as true on the seventh; repeats start on the eighth.
			if (repeatCount++ > AppState.keyRepeatDelay) {
				repeatKey = lastKey;
				lastKey = 0;
			}
		} else if (repeatKey != 0 && !AppState.mainMenu.isOpen()) {
			AppState.needsRedraw = true;
			listView.handleKey(repeatKey);
		}
	}

	public final void onEntry(String title, PopupMenuEntry entry) {
		// Commands are matched by title, then "into" commands by entry id; "backto root" does
		// nothing here.
		if (title.equals("backto root")) {
		} else if (title.equals("toggle mark")) {
			ScrollList.toggleCheck(entry);
		} else if (title.equals("into")) {
			// Each handled id hides the menu first; ids not listed are ignored.
			switch (entry.getId()) {
			case 1:
				AppState.mainMenu.setVisible(false);
				listView.loadUrl(listView.getTabUrl(listView.tabIndex));
				break;

			case 13:
				AppState.mainMenu.setVisible(false);
				KuGouPlayer.game.setScreen(3);
				break;

			case 32:
				AppState.mainMenu.setVisible(false);
				KuGouPlayer.game.setScreen(7);
				break;

			case 8:
				AppState.mainMenu.setVisible(false);
				KuGouPlayer.game.setScreen(10);
				break;

			case 19:
				AppState.mainMenu.setVisible(false);
				listView.scrollUp();
				break;

			case 20:
				AppState.mainMenu.setVisible(false);
				listView.scrollDown();
				break;

			case 18:
				AppState.mainMenu.setVisible(false);
				historyOpen = true;
				break;

			case 21:
				AppState.mainMenu.setVisible(false);
				listView.goBack();
				break;

			case 26:
				AppState.mainMenu.setVisible(false);
				listView.goForward();
				break;

			case 27:
				AppState.mainMenu.setVisible(false);
				listView.reload();
				break;

			case 37:
				AppState.mainMenu.setVisible(false);
				// The index is reset too, so later up and down presses clamp from 0.
				listView.history.removeAllElements();
				listView.historyIndex = 0;
				break;
			}
		}
	}
}
