package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/// Hierarchical file/directory browser with breadcrumb navigation

public final class PathBrowser {

    /// Current directory entries
    private String[] entries;

    /// The list component used for display
    private ScrollList list;

    /// Current depth in the directory tree (0 = root)
    private int depth;

    /// Font used for rendering paths
    private Font font;

    /// Background decoration image
    private SkinImage background;

    /// Cached dimensions
    private int viewWidth;
    private int viewHeight;

    public PathBrowser(String title) {
        list = new ScrollList(title, 3);

        // Load available root paths
        entries = MediaUtils.listRoots();
        list.setItems(entries, null, null);
        list.setScrollbarVisible(true);

        depth = 0;
        font = ThemeResources.fontTable[ThemeResources.fileSelectBoxValues[0]];
        background = ThemeResources.dialogBg;
        viewWidth = background.getWidth();
        viewHeight = background.getHeight();
    }

    /// Loads entries for the given directory path
    private void loadEntries(String path) {
        FileUtils fu = new FileUtils();
        // The "/" suffix with depth 1 keeps only subdirectories, as full paths. Each item's text
        // can therefore be passed straight back here on the next enterDirectory.
        entries = fu.listFiles(path, new String[]{"/"}, 1);
    }

    /// Renders the browser panel
    public final void paint(Graphics g, int x, int y, int selectedIndex) {
        g.setFont(font);

        // Position panel below the top offset
        MediaUtils.drawImage(background, x, y + AppState.topOffset, g);

        // Shifts all following drawing down by topOffset to match the background drawn above.
        g.translate(0, AppState.topOffset);

        // Draw current path as title
        g.setColor(ThemeResources.fileSelectBoxValues[1]);
        g.drawString(list.getTitle(),
            ThemeResources.fileSelectBoxValues[6],
            ThemeResources.fileSelectBoxValues[7],
            ThemeResources.fileSelectBoxValues[8]);

        // Draw file listing
        g.setClip(x, y, viewWidth, viewHeight);
        g.setColor(ThemeResources.fileSelectBoxValues[1]);

        if (AppState.folderBrowserOpen) {
            list.paintVertical(
                ThemeResources.fileSelectBoxValues[9],
                ThemeResources.fileSelectBoxValues[10],
                ThemeResources.fileSelectBoxValues[11],
                ThemeResources.fileSelectBoxValues[12],
                g);
        }

        // This removes all vertical translation, including any the caller had applied, not only
        // topOffset.
        g.translate(0, -g.getTranslateY());
    }

    /// Scrolls the file list up
    public final void pageUp() {
        list.scrollUp();
    }

    /// Scrolls the file list down
    public final void pageDown() {
        list.scrollDown();
    }

    /// Enters the selected directory, advancing one level deep
    public final boolean enterDirectory() {
        // loadEntries overwrites entries. The old list is kept so that a directory with no
        // subdirectories, or a failed listing, restores the view and leaves depth unchanged.
        String[] backup = entries;
        loadEntries(list.getItemText(list.getSelectedIndex()));

        if (entries == null || entries.length == 0) {
            // Restore previous state on failure
            entries = backup;
            list.setItems(entries, null, null);
            return false;
        }

        list.setItems(entries, null, null);
        depth++;
        return true;
    }

    /// Navigates back to the parent directory
    public final boolean goBack() {
        // Depth is decremented first. At the root it is clamped back to 0 and nothing changes.
        depth--;
        if (depth < 0) {
            depth = 0;
            return false;
        }

        if (depth == 0) {
            // At root level - show root listing
            entries = MediaUtils.listRoots();
        } else {
            // Navigate to parent by stripping twice (current level marker)
            String parent = MediaUtils.getParentPath(
                MediaUtils.getParentPath(
                    list.getItemText(list.getSelectedIndex())));
            // The selected item is a full path inside the directory being shown. Two getParentPath
            // steps therefore reach the directory above the current one.
            loadEntries(parent);
        }

        list.setItems(entries, null, null);
        return true;
    }

    /// Resets browser to root level
    public final void reset() {
        entries = MediaUtils.listRoots();
        list.setItems(entries, null, null);
        depth = 0;
    }

    /// Returns the current title text
    public final String getTitle() {
        return list.getTitle();
    }

    /// Returns the currently selected path
    public final String getSelectedPath() {
        // Returns null when there is no listing.
        if (entries == null) return null;
        return list.getItemText(list.getSelectedIndex());
    }
}
