/*
 * Opens every entry of the main menu in turn and checks the bookmark slots that bind states to
 * number keys, including save, cancel and key presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

public class MenuTest extends Harness {
  @Before
  public void up() throws Exception {
    start();
    home();
  }

  @Test
  public void menuOpensEveryScreen() throws Exception {
    // The order matches the menu entries. Null marks reload, which stays on the main view, and the
    // first two entries both open textView.
    String[] screens = {"textView", "textView", "imagesList", null, "generalForm", "cacheForm", "proxyForm",
        "urlBox", "colorList", "bookmarkList"};
    for (int i = 0; i < screens.length; i++) {
      Page before = page();
      Config.bookmarks.commandAction(Bookmarks.menuCommand, Config.bookmarks);
      List menu = field(Config.bookmarks, "menuList");
      shown(menu);
      menu.setSelectedIndex(i, true);
      Config.bookmarks.commandAction(List.SELECT_COMMAND, menu);
      if (screens[i] == null) { // reload: the page fetched again on the main view
        shown(Config.bookmarks);
        assertNotSame(before, page());
      } else {
        shown(field(Config.menu, screens[i]));
        // currentScreen records the menu, so back returns there.
        assertEquals(menu, Config.menu.currentScreen);
      }
    }
    menu("backCommand", current());
    shown(Config.bookmarks);
  }

  @Test
  public void assignedSlotRunsOnItsKeyAndCancelRestores() throws Exception {
    Config.menu.showBookmarks();
    List slots = field(Config.menu, "bookmarkList");
    // The list holds 5 + 10 entries, and the third shows slot 3 with its state name.
    assertEquals(5 + 10, slots.size());
    assertEquals("3: " + Bookmarks.stateNames[3], slots.getString(2));
    slots.setSelectedIndex(2, true);
    Config.menu.commandAction(List.SELECT_COMMAND, slots);
    List picker = field(Config.menu, "statePicker");
    shown(picker);
    assertTrue(picker.isSelected(3));
    // Picking state 8 and going back binds it to slot 3; after a save, key '3' runs it and opens
    // the colour list.
    picker.setSelectedIndex(8, true);
    menu("backCommand", picker);
    assertEquals(8, Bookmarks.stateSlots[3]);
    Config.bookmarks.modified = true;
    menu("saveCommand", field(Config.menu, "bookmarkList"));
    assertFalse(Config.bookmarks.modified);
    Config.bookmarks.keyPressed('3');
    shown(Config.menu.colorList);

    Bookmarks.stateSlots[3] = 5;
    // Cancel brings back the saved slots and undoes the 5.
    menu("cancelCommand", field(Config.menu, "bookmarkList"));
    assertEquals(8, Bookmarks.stateSlots[3]);
    // '#' then '4' opens the general form.
    Config.bookmarks.keyPressed('#');
    Config.bookmarks.keyPressed('4');
    shown(field(Config.menu, "generalForm"));
    // Slot 3 gets its starting state 3 back, and the save keeps it so later tests see that
    // binding.
    Bookmarks.stateSlots[3] = 3;
    Encoder.save();
  }
}
