/*
 * Holds up to five ScrollText dialogs in a Vector and shows and handles only the one at index 0,
 * so new dialogs join at the back and wait. Pushing also drops a front dialog in state 3, and
 * dismissTop moves the front through states 3 and 4 before removing it. Keys are logged to
 * AppState.keyBuffer, then either scroll the front dialog or go to the panel listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WindowStack {

    private Vector items;
    private PanelListener handler;

    public WindowStack(PanelListener panelListener) {
        this.handler = panelListener;
        this.items = new Vector();
    }

    /**
     * Returns the oldest dialog, at index 0, not the last one added; returns null when the stack
     * is empty.
     */
    public final ScrollText peek() {
        if (this.items.isEmpty()) {
            return null;
        }
        return (ScrollText) this.items.elementAt(0);
    }

    /**
     * Returns false and adds nothing for an out-of-range row or when five dialogs are already
     * held. Rows hold a title and text, with optional left and right labels in slots 2 and 3.
     */
    public final boolean pushFromTable(int index) {
        if (index < 0 || index >= AppState.promptTable.length || this.items.size() >= 5) {
            return false;
        }
        String title = AppState.promptTable[index][0];
        String text = AppState.promptTable[index][1];
        String leftLabel = null;
        String rightLabel = null;
        if (AppState.promptTable[index].length >= 3) {
            leftLabel = AppState.promptTable[index][2];
        }
        if (AppState.promptTable[index].length >= 4) {
            rightLabel = AppState.promptTable[index][3];
        }
        ScrollText top = peek();
        // A front dialog in state 3 is removed and marked 4 before the new one is added.
        if (top != null && top.state == 3) {
            if (this.items.size() > 0) {
                this.items.removeElementAt(0);
            }
            top.state = 4;
        }
        this.items.addElement(new ScrollText(title, text, leftLabel, rightLabel, ThemeResources.messageBoxValues[0]));
        // offset and state are set on the element at index 0. That is the new dialog only if the
        // Vector was empty before the add or its one entry was just removed.
        peek().offset = ThemeResources.dialogBg.getHeight() - 20;
        peek().state = 1;
        return true;
    }

    public final void push(ScrollText scrollText) {
        if (this.items.size() >= 5) {
            return;
        }
        ScrollText top = peek();
        if (top != null && top.state == 3) {
            if (this.items.size() > 0) {
                this.items.removeElementAt(0);
            }
            top.state = 4;
        }
        this.items.addElement(scrollText);
        peek().offset = ThemeResources.dialogBg.getHeight() - 20;
        peek().state = 1;
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height) {
        if (this.items.size() > 0) {
            ((ScrollText) this.items.elementAt(0)).paint(graphics, x, y, width, height);
        }
    }

    public final void handleKey(int keyCode) {
        if (!AppState.keyPressed) {
            // keyCount keeps rising, but the index is clamped to the last slot, so once the buffer
            // is full each later key overwrites that slot. With length 8, the ninth key goes to
            // slot 7.
            AppState.keyBuffer[Math.min(AppState.keyBuffer.length - 1, AppState.keyCount++)] = (byte) keyCode;
        }
        if (this.items.isEmpty()) {
            return;
        }
        if (keyCode == -1) {
            peek().scrollUp();
        } else if (keyCode == -2) {
            peek().scrollDown();
        } else {
            this.handler.onPanelAction((ScrollText) this.items.elementAt(0), keyCode);
        }
    }

    /**
     * Needs at least one dialog, since peek returns null when empty. A front in state 4 is
     * removed. Otherwise, with several dialogs the front is removed and the next one marked 4, and
     * a lone dialog is only set to state 3.
     */
    public final void dismissTop() {
        if (peek().state == 4) {
            if (this.items.size() > 0) {
                this.items.removeElementAt(0);
                return;
            }
            return;
        }
        if (this.items.size() > 1) {
            this.items.removeElementAt(0);
            peek().state = 4;
            return;
        }
        peek().state = 3;
    }

    public final boolean hasItems() {
        return this.items.size() > 0;
    }
}
