/*
 * Tests the text box filled by showPageText. It can start at the page's shown line and is cut to
 * Config.textLimit. It can be copied to the Clipboard, pasted into and used to jump back into the
 * page. It follows the prev and next commands through recent pages and can be saved to a file in
 * debug mode. The limits shrink when the text does not fit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import org.junit.Before;
import org.junit.Test;

public class TextTest extends Harness {
  /**
   * These are the first two home page lines as the box shows them, each ending in a newline;
   * offsets into the box are counted against this string.
   */
  static final String HOME = "Welcome to the page server stand-in.\nThis page has a few lines of text\n";

  @Before
  public void up() throws Exception {
    start();
    home();
  }

  /**
   * With whole false the text starts at the page's offset line; with whole true it is the full
   * page text.
   */
  static TextBox view(boolean whole) throws Exception {
    Config.menu.showPageText(whole, false);
    shown(Config.menu.textView);
    return Config.menu.textView;
  }

  /**
   * The caret is set through reflection with access checks turned off, so the call works whatever
   * the method's access.
   */
  static void caret(TextBox box, int pos) throws Exception {
    Method m = TextBox.class.getDeclaredMethod("setCaretPosition", int.class);
    m.setAccessible(true);
    m.invoke(box, pos);
  }

  @Test
  public void pageTextStartsAtTheShownLineAndIsCapped() throws Exception {
    page().offset = 1;
    Config.textLimit = 20;
    // The first line is 37 characters with its newline, so offset 1 starts the text at 37, and the
    // limit of 20 ends it at 57.
    assertEquals(HOME.substring(37, 57), view(false).getString());
    Config.textLimit = 4096;
    page().offset = 0;
    assertTrue(view(true).getString().startsWith(HOME));
    assertTrue(Config.menu.textView.getString().endsWith("tall.png\nThe end of the home page.\n"));
  }

  @Test
  public void copyPasteAndJump() throws Exception {
    // The clipboard starts empty, so the check below shows that emptyCommand copied the box text
    // into it.
    Clipboard.write("");
    TextBox box = view(true);
    Config.bookmarks.commandAction(Bookmarks.emptyCommand, box);
    assertEquals(box.getString(), Clipboard.read());
    box = view(true);
    caret(box, 0);
    // With the caret at 0, the pasted copy goes in front of the same text, which leaves it twice
    // over.
    Config.bookmarks.commandAction(Bookmarks.pasteCommand, box);
    assertEquals(Clipboard.read() + Clipboard.read(), box.getString());
    // The caret is 3 characters into the third line (index 2), so jumping sets the page offset to
    // 2.
    caret(box, HOME.length() + 3);
    Config.bookmarks.commandAction(Bookmarks.jumpCommand, box);
    shown(Config.bookmarks);
    assertEquals(2, page().offset);
  }

  @Test
  public void prevAndNextWalkTheRecentPages() throws Exception {
    Config.menu.showImages();
    // Image 1 opens as a page of its own, whose text is just its file name.
    Config.menu.imagesList.setSelectedIndex(1, true);
    Config.menu.commandAction(List.SELECT_COMMAND, Config.menu.imagesList);
    assertEquals("tall.png\n", view(true).getString());
    Config.bookmarks.commandAction(Bookmarks.prevCommand, Config.menu.textView);
    shown(Config.menu.textView);
    assertTrue(Config.menu.textView.getString().startsWith(HOME));
    Config.bookmarks.commandAction(Bookmarks.nextCommand, Config.menu.textView);
    shown(Config.menu.textView);
    assertEquals("tall.png\n", Config.menu.textView.getString());
  }

  @Test
  public void debugTextSavedToFileReadsBack() throws Exception {
    Config.menu.showPageText(false, true);
    shown(Config.menu.textView);
    TextBox box = Config.menu.textView;
    // Debug mode shows the raw page data as text.
    assertEquals(new String(PageRequest.pageData), box.getString());
    Config.bookmarks.commandAction(Bookmarks.fileCommand, box);
    // The file is named from the page title with its space turned into an underscore.
    FileStorage file = new FileStorage();
    file.setPath("Home_page.txt");
    assertEquals(box.getString(), new String(file.readAll(), "UTF-8"));
  }

  @Test
  public void textThatDoesNotFitHalvesTheLimits() throws Exception {
    // The text cannot fit in a budget of 40, so both values end at 20 and the box holds the first
    // 20 characters.
    Config.textBudget = 40;
    Config.textLimit = 100;
    view(false);
    assertEquals(20, Config.textLimit);
    assertEquals(20, Config.textBudget);
    assertEquals(HOME.substring(0, 20), Config.menu.textView.getString());
    assertEquals(HOME.substring(0, 20), view(true).getString()); // full text cut to the box
    assertEquals(20, Config.textLimit);
    // Both values are reset and saved, so later tests get the full text again.
    Config.textLimit = Config.textBudget = 4096;
    Encoder.save();
  }
}
