/*
 * Checks that PopupMenu builds its tree from key groups, and tests moving, opening submenus,
 * checking entries and going back, as well as MenuList scrolling. setUp gives every id the text
 * "m" followed by the id, so a name shows which id it came from. Its listener records each action
 * together with the entry id and flips the mark on "toggle mark".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	private PopupMenu menu;
	private Vector actions = new Vector();

	@Before
	public void setUp() {
		// 130 texts cover every id that the groups use, the highest being 119.
		AppState.menuTexts = new String[130];
		for (int i = 0; i < 130; i++)
			AppState.menuTexts[i] = "m" + i;
		AppState.toggleStates = new boolean[3];
		menu = new PopupMenu("Главное меню");
		menu.setListener(new ItemCallback() {
			public void onEntry(String action, PopupMenuEntry entry) {
				actions.addElement(action + " " + entry.getId());
				if (action.equals("toggle mark"))
					ScrollList.toggleCheck(entry);
			}
		});
		// root 0 = 41{29,6,5}; root 42 = -103{107{112..119},104,105,106}
		menu.show(new byte[] {0, 42}, 26);
		menu.setVisible(true);
	}

	@Test
	public void childrenComeFromKeyGroups() {
		PopupMenuEntry first = menu.getCurrent();
		assertEquals(41, first.getId());
		assertEquals("m41", first.getName());
		assertEquals(3, first.getCount());
		assertEquals(6, ((PopupMenuEntry) first.getItems().elementAt(1)).getId());
		assertFalse(((PopupMenuEntry) first.getItems().elementAt(1)).isCheckable());
	}

	@Test
	public void independentGroupTogglesEachEntryAlone() {
		menu.moveDown();
		assertEquals(103, menu.getCurrent().getId());
		assertTrue(menu.getCurrent().getSubmenu().independent);
		assertTrue(menu.openSubmenu());
		menu.moveDown();
		// The second child, 104, has no submenu, so it cannot be opened; activating it and then
		// 105 sets toggle slots 0 and 1 together.
		assertFalse(menu.openSubmenu());
		menu.activate();
		assertTrue(menu.getCurrent().isChecked());
		assertTrue(AppState.toggleStates[0]);
		menu.moveDown();
		menu.activate();
		assertTrue(AppState.toggleStates[0] && AppState.toggleStates[1]);
		assertEquals("toggle mark 105", actions.lastElement());
	}

	@Test
	public void checkEntriesOfAGroupExcludeEachOther() {
		// moveUp from the first root entry wraps to 103, and the second openSubmenu goes one level
		// deeper, into the presets under 107.
		menu.moveUp();
		menu.openSubmenu();
		assertTrue(menu.openSubmenu());
		assertEquals(112, menu.getCurrent().getId());
		menu.activate();
		// Checking the entry after 112 unchecks 112.
		menu.moveDown();
		menu.activate();
		Vector presets = menu.getCurrent().getParentList().getItems();
		assertFalse(((PopupMenuEntry) presets.elementAt(0)).isChecked());
		assertTrue(((PopupMenuEntry) presets.elementAt(1)).isChecked());
	}

	@Test
	public void backClosesTheSubmenu() {
		menu.openSubmenu();
		assertEquals(29, menu.getCurrent().getId());
		// Each back reports where it returns to, and adds "root" once the menu is already at the
		// top level.
		menu.back();
		assertEquals(41, menu.getCurrent().getId());
		assertEquals("backto 41", actions.lastElement());
		menu.back();
		assertEquals("backto root 41", actions.lastElement());
	}

	@Test
	public void listScrollsWithinItsBounds() {
		// Five entries with three visible: moving past either end wraps, selectIndex clamps 9 to
		// the last index, and removing the selected last entry moves the selection to the new last
		// one.
		MenuList list = new MenuList(100, 10, 30);
		for (int i = 0; i < 5; i++)
			list.addEntry(new MenuEntry("song" + i, null));
		assertEquals(3, list.getVisibleCount());
		list.moveUp();
		assertEquals(4, list.getIndex());
		list.moveDown();
		assertEquals(0, list.getIndex());
		list.selectIndex(9);
		assertEquals(4, list.getIndex());
		list.removeEntry(4);
		assertEquals(3, list.getIndex());
		assertEquals("song3", list.getEntry().getName());
	}
}
