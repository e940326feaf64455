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

    public final ScrollText peek() {
        if (this.items.isEmpty()) {
            return null;
        }
        return (ScrollText) this.items.elementAt(0);
    }

    public final boolean pushFromTable(int i) {
        if (i < 0 || i >= AppState.promptTable.length || this.items.size() >= 5) {
            return false;
        }
        String str = AppState.promptTable[i][0];
        String str2 = AppState.promptTable[i][1];
        String str3 = null;
        String str4 = null;
        if (AppState.promptTable[i].length >= 3) {
            str3 = AppState.promptTable[i][2];
        }
        if (AppState.promptTable[i].length >= 4) {
            str4 = AppState.promptTable[i][3];
        }
        ScrollText peek = peek();
        if (peek != null && peek.state == 3) {
            if (this.items.size() > 0) {
                this.items.removeElementAt(0);
            }
            peek.state = 4;
        }
        this.items.addElement(new ScrollText(str, str2, str3, str4, ThemeResources.messageBoxValues[0]));
        peek().offset = ThemeResources.dialogBg.getHeight() - 20;
        peek().state = 1;
        return true;
    }

    public final void push(ScrollText scrollText) {
        if (this.items.size() >= 5) {
            return;
        }
        ScrollText peek = peek();
        if (peek != null && peek.state == 3) {
            if (this.items.size() > 0) {
                this.items.removeElementAt(0);
            }
            peek.state = 4;
        }
        this.items.addElement(scrollText);
        peek().offset = ThemeResources.dialogBg.getHeight() - 20;
        peek().state = 1;
    }

    public final void paint(Graphics graphics, int i, int i2, int i3, int i4) {
        if (this.items.size() > 0) {
            ((ScrollText) this.items.elementAt(0)).paint(graphics, i, i2, i3, i4);
        }
    }

    public final void handleKey(int i) {
        if (!AppState.keyPressed) {
            AppState.keyBuffer[Math.min(AppState.keyBuffer.length - 1, AppState.keyCount++)] = (byte) i;
        }
        if (this.items.isEmpty()) {
            return;
        }
        if (i == -1) {
            peek().scrollUp();
        } else if (i == -2) {
            peek().scrollDown();
        } else {
            this.handler.onPanelAction((ScrollText) this.items.elementAt(0), i);
        }
    }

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
