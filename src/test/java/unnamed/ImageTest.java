/*
 * Checks the home page's image list, that a reload shows a changed page file and also replaces the
 * cached copy, and how Bookmarks.scaleImage keeps the aspect ratio.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

public class ImageTest extends Harness {
  @Before
  public void up() throws Exception {
    start();
    home();
  }

  @Test
  public void listOpensTheChosenImageAndPagesWithoutImagesHaveNone() throws Exception {
    Config.menu.showImages();
    List list = Config.menu.imagesList;
    shown(list);
    // The home page has two images, and each thumbnail is scaled so its longer side is 16.
    assertEquals(2, list.size());
    assertEquals("2", list.getString(1));
    assertEquals(16, list.getImage(0).getWidth()); // wide: 16 across
    assertEquals(16, list.getImage(1).getHeight()); // tall: 16 high
    list.setSelectedIndex(1, true);
    // Selecting the second image shows it alone on the main view, with pageIndex -1 and its full
    // height of 72.
    Config.menu.commandAction(List.SELECT_COMMAND, list);
    shown(Config.bookmarks);
    assertEquals(-1, Encoder.pageIndex);
    assertEquals(1, page().imageCount);
    assertEquals(72, page().images[0].getHeight());

    // The list is cleared so that null afterwards proves showImages built none for a page without
    // images.
    Config.menu.imagesList = null;
    Config.reloadPage = true;
    Files.write(new File(pages, "plain").toPath(), "Plain\nNo pictures\n".getBytes("UTF-8"));
    Config.openPage("plain", null);
    Config.menu.showImages();
    assertNull(Config.menu.imagesList);
  }

  @Test
  public void reloadShowsTheChangedPageFile() throws Exception {
    File index = new File(pages, "index");
    byte[] before = Files.readAllBytes(index.toPath());
    Files.write(index.toPath(), "Changed home\nA new line\n".getBytes("UTF-8"));
    try {
      Config.bookmarks.runState(3, Config.bookmarks);
      assertEquals("Changed home", page().title);
      assertEquals("A new line", page().lines.elementAt(0));
      Config.reloadPage = false;
      Config.openPage("index", null); // from the cache: the stored copy was overwritten
      assertEquals("Changed home", page().title);
    } finally {
      // The original index goes back so later tests see the usual home page.
      Files.write(index.toPath(), before);
    }
  }

  @Test
  public void scaleImageKeepsTheAspectRatioWithWidthZero() {
    Image wide = Image.createImage(96, 24);
    // Width 0 takes the width from the height: 96×24 at height 4 gives 96·4/24 = 16, and 24×72 at
    // height 16 gives 24·16/72 = 5.33, cut to 5. A given width of 10 is kept.
    assertEquals(16, Bookmarks.scaleImage(wide, 0, 4).getWidth());
    Image scaled = Bookmarks.scaleImage(Image.createImage(24, 72), 0, 16);
    assertEquals(5, scaled.getWidth());
    assertEquals(16, scaled.getHeight());
    assertEquals(10, Bookmarks.scaleImage(wide, 10, 3).getWidth());
  }
}
