/*
 * Drives the colour editor from the menu and checks Bookmarks.palette. An edit shows and paints at
 * once and save keeps it; cancel, delete and reset give back defaults. up reloads bookmarks and
 * commits colours, so each test starts from the committed palette.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.Before;
import org.junit.Test;

public class ColorTest extends Harness {
  @Before
  public void up() throws Exception {
    start();
    home();
    Config.bookmarks.reload(false);
    Encoder.commitColors();
  }

  /**
   * Selects palette entry index, opens the editor through navigate(11), sets the gauges to the
   * red, green and blue bytes of rgb, and saves. For 0x123456 these are 0x12, 0x34 and 0x56, and
   * the label reads "#123456".
   */
  static void edit(int index, int rgb) throws Exception {
    Config.menu.showColorList();
    Config.menu.colorList.setSelectedIndex(index, true);
    Config.navigate(11);
    shown(ColorEditor.class);
    ColorEditor editor = (ColorEditor) current();
    ((Gauge) editor.get(0)).setValue(rgb >> 16);
    ((Gauge) editor.get(1)).setValue(rgb >> 8 & 0xFF);
    ((Gauge) editor.get(2)).setValue(rgb & 0xFF);
    // Only the first gauge is reported, yet the label must show all three values.
    editor.itemStateChanged(editor.get(0));
    assertEquals(String.format("#%06X", rgb), ((StringItem) editor.get(3)).getText());
    editor.commandAction((Command) field(editor, "saveCommand"), editor);
  }

  @Test
  public void editedBackgroundIsDrawnAndKeptOnSave() throws Exception {
    edit(0, 0x123456);
    shown(Config.menu.colorList);
    assertEquals(0x123456, Bookmarks.palette[0]);
    // More than 1000 pixels of the main view carry the new background.
    assertTrue(painted(0x123456) > 1000);
    menu("saveCommand", Config.menu.colorList);
    // The palette is emptied first, so the check passes only if the saved palette is read back.
    Bookmarks.palette = new int[0];
    Encoder.discardColors(); // the saved palette, as a new start reads it
    assertEquals(0x123456, Bookmarks.palette[0]);
  }

  @Test
  public void cancelRestoresDeleteAndResetGiveDefaults() throws Exception {
    edit(1, 0x00FF00);
    menu("cancelCommand", Config.menu.colorList);
    assertArrayEquals(Bookmarks.defaultPalette, Bookmarks.palette);
    edit(2, 0x0000FF);
    edit(3, 0x00FF00);
    List list = Config.menu.colorList;
    list.setSelectedIndex(2, true);
    menu("deleteCommand", list);
    // Delete gives back the default for entry 2 alone; entry 3 keeps its edit.
    assertEquals(Bookmarks.defaultPalette[2], Bookmarks.palette[2]);
    assertEquals(0x00FF00, Bookmarks.palette[3]);
    menu("resetCommand", Config.menu.colorList);
    assertArrayEquals(Bookmarks.defaultPalette, Bookmarks.palette);
  }
}
