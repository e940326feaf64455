/*
 * Callback interface that receives an action code from a ScrollText panel.
 */
package unnamed;

public abstract interface PanelListener {
	public abstract void onPanelAction(ScrollText source, int action);
}
