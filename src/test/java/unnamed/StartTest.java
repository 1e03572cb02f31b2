/*
 * Checks that a plain start shows the bookmarks screen holding the home page, with its title and
 * first text line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Harness {
  @BeforeClass
  public static void up() throws Exception {
    start();
  }

  @Test
  public void startShowsHomePage() {
    assertSame(Config.bookmarks, current());
    assertEquals("Home page", page().title);
    assertEquals("Welcome to the page server stand-in.", page().lines.elementAt(0));
  }
}
