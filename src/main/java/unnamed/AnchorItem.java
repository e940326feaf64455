/*
 * Represents a WML anchor drawn as a horizontally centred label. Selecting it follows its request,
 * goes back or reloads the owning view, depending on its action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 锚点项（WML 的 <anchor>）。
 */
public final class AnchorItem extends BaseItem {

    // 锚点文字。
    public String label;
    // 动作。
    public String action = "";
    private BrowserView owner; // 拥有者。
    public Request target; // 请求目标。

    public AnchorItem(BrowserView owner) {
        // The owner receives the back and reload calls that come from prev and refresh actions.
        this.owner = owner;
    }

    /**
     * 选择。
     * 
     * @param flags
     */
    public final void activate(int flags) {
        // With the default action "" no branch matches, so activation does nothing. A "go" anchor
        // with no target does nothing too.
        if (action.equals("go") && target != null) {// 动作为访问连接。
            target.activate(flags);
        } else if (action.equals("prev")) {// 后退。
            owner.goBack();
        } else if (action.equals("refresh")) {// 刷新。
            owner.reload();
        }
    }

    /**
     * 绘制文字。
     * 
     * @param g
     * @param ph
     */
    public final void paint(Graphics g, int ph) {
        g.setColor(0x0053a6);// 菜单项颜色。
        if (label != null) {
            // The text is anchored at its top-centre, so it is centred in the item's width and
            // moved down by ph.
            g.drawString(label, left + width / 2, top + ph, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 绘制高亮。
     * 
     * @param g
     * @param ph
     */
    public final void paintFocused(Graphics g, int ph) {
        if (focused) {// 高亮显示。
            g.setColor(0x0053a6);// 高亮背景。
            // When focused, the item's box is filled first and the label is then drawn over it in
            // white.
            g.fillRect(left, top + ph, width, height);
            g.setColor(0xffffff);// 高亮前景。
        } else {
            g.setColor(0x0053a6);// 普通颜色。
        }
        if (label != null) {
            g.drawString(label, left + width / 2, top + ph, Graphics.TOP | Graphics.HCENTER);
        }
    }

}
