/*
 * Holds the shared objects and the settings read from the descriptor and from storage, and routes
 * screens through the FakeDisplay. readLines gives other screens the lines of the open page.
 * openPage loads a page from the cache or the server and makes it the open page. navigate runs
 * numbered actions from the menu; case 12 reopens the page that Bookmarks.runState stored in
 * openedPage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;

/*
 * Configuración y navegación de la aplicación.
 */
public final class Config
{
  public static Main midlet;
  public static FakeDisplay display;
  public static Bookmarks bookmarks;
  public static MenuController menu;
  public static PageCache cache;

  // Propiedades del descriptor.
  public static String proxyHosts[];
  public static int storageType = 2;
  public static boolean fullText = false;
  public static boolean clipboardEnabled = false;
  public static boolean debugMenu = false;
  public static boolean mediumFont = false;

  // Opciones.
  public static int unitMode = 1;
  public static int textLimit = 4096;
  public static int textBudget = 4096;
  public static boolean secureProxy = false;
  public static String proxyText = "";
  public static String customHost = "";
  public static int maxRecent = 10;
  public static boolean reloadPage = false;

  public static void show(
          Displayable displayable)
  {
    display.setCurrent(displayable);
  }

  public static void showMain(
          Bookmarks main)
  {
    main.refresh();
    show(main);
  }

  /**
   * Lines from..to of the open page, each ending in '\n' when asked, stopping once max chars are
   * read; null with no page open.
   */
  public static Vector readLines(
          int from,
          int to,
          boolean newline,
          int max)
  {
    // The open page is the one held by the main canvas's text screen.
    Page page = bookmarks.textScreen.page;
    if (page == null)
    {
      return null;
    }
    Vector result = new Vector();
    int count = 0;
    // max is checked before each line, so the last line can pass it. Example: max 10 and lines of
    // 6 characters give two lines, 12 characters in all.
    for (int i = from; i < to && i < page.length && count < max; i++)
    {
      Object line = page.lines.elementAt(i);
      String text = line instanceof Resource ? ((Resource) line).name : (String) line;
      if (newline)
      {
        text += '\n';
      }
      result.addElement(text);
      count += text.length();
    }
    return result;
  }

  public static void navigate(
          int action)
  {
    switch (action)
    {
      case 7: // Servidor actual en la dirección manual.
        // Shows "host:port", or an empty box when no server name is known.
        menu.urlBox.setString(PageRequest.serverName == null ? "" : PageRequest.serverName + ':' + PageRequest.serverPort);
        break;
      case 8:
        menu.urlBox.setString("");
        break;
      case 10: // Color por defecto.
        int index = menu.colorList.getSelectedIndex();
        if (index >= 0 && index < Bookmarks.defaultPalette.length)
        {
          // Only the selected entry goes back to its default; clearing both caches makes the
          // canvas show it.
          Bookmarks.palette[index] = Bookmarks.defaultPalette[index];
          bookmarks.colorCache = null;
          bookmarks.listCache = null;
          bookmarks.refresh();
        }
        menu.showColorList();
        break;
      case 11:
        menu.commandAction(List.SELECT_COMMAND, menu.colorList);
        break;
      case 12: // Página abierta otra vez, o la imagen pedida.
        Page page = bookmarks.openedPage;
        if (page != null && page.meta != null)
        {
          // meta[0] holds the page name. The query is "image=" plus pageIndex when an image was
          // asked for, else meta[3].
          openPage((String) page.meta[0], Encoder.pageIndex >= 0 ? "image=" + Encoder.pageIndex : (String) page.meta[3]);
        }
        Encoder.pageIndex = -1;
        break;
    }
  }

  /**
   * From the cache unless reloadPage, else from the server and then kept in the cache. A failed
   * fetch shows an alert and leaves the open page.
   */
  public static void openPage(
          String name,
          String query)
  {
    try
    {
      // reloadPage skips the cache lookup entirely, so the page is fetched again.
      Page page = reloadPage ? null : cache.getPage(PageRequest.create(name, null, query), name, true);
      if (page == null)
      {
        PageRequest request = new PageRequest(name, query);
        // The request carries reloadPage through forceWrite.
        request.forceWrite = reloadPage;
        request.fetch();
        // The fetched request is handed to the cache either way, through lookup when caching is on
        // and remember when it is off.
        if (CacheSettings.cacheEnabled)
        {
          cache.lookup(request);
        }
        else
        {
          cache.remember(request);
        }
        page = request.layout;
      }
      bookmarks.setPage(page);
      // A newly opened page resets the recent position, so the next Prev or Next walk starts from
      // the newest entry.
      bookmarks.recent = -1;
      showMain(bookmarks);
    }
    catch (Exception e)
    {
      fail(e);
    }
    finally
    {
      // Cleared in finally, so a failed fetch does not leave the next openPage bypassing the
      // cache.
      reloadPage = false;
    }
  }

  public static void fail(
          Exception e)
  {
    show(new Alert(Encoder.text(500), e.toString(), null, AlertType.ERROR));
  }
}
