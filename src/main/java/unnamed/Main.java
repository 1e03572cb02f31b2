/*
 * Starts the application once: it reads the descriptor properties into Config and Encoder, loads
 * the saved settings, builds the menu, canvas and cache, then opens the start page. A later
 * startApp only shows the canvas again. destroyApp flushes a dirty cache while storage has not
 * failed, then closes the settings store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import multime.FakeDisplay;

/*
 * MIDlet: lee las propiedades, crea las clases y abre la página de inicio.
 */
public final class Main extends MIDlet
{
  protected final void startApp()
  {
    // A restart after a pause finds this MIDlet already stored and only shows the canvas again.
    if (Config.midlet == this)
    {
      Config.showMain(Config.bookmarks);
      return;
    }
    Config.midlet = this;
    Config.display = FakeDisplay.getDisplay(this);
    String hosts = getAppProperty("Proxy-Hosts");
    if (hosts != null && hosts.trim().length() != 0)
    {
      Vector list = new Vector();
      int start = 0;
      for (int end; (end = hosts.indexOf(',', start)) != -1; start = end + 1)
      {
        list.addElement(hosts.substring(start, end).trim());
      }
      list.addElement(hosts.substring(start).trim());
      Config.proxyHosts = new String[list.size()];
      list.copyInto(Config.proxyHosts);
      Encoder.proxyUrl = "http://" + Config.proxyHosts[0] + '/';
    }
    String type = getAppProperty("Storage-Type");
    if (type != null)
    {
      Config.storageType = Integer.parseInt(type.trim());
    }
    Config.fullText = flag("Full-Text");
    Config.clipboardEnabled = flag("Clipboard");
    Config.debugMenu = flag("Debug-Menu");
    Config.mediumFont = flag("Medium-Font");
    // Set before load, since CacheSettings.apply reads it once the settings are in.
    Encoder.percentEnabled = Config.storageType == 3;
    // Settings are loaded before the Bookmarks constructor, which reads textLimit and textBudget,
    // and before CacheSettings.apply, which reads the cache options.
    Encoder.load();
    Config.menu = new MenuController();
    Config.bookmarks = new Bookmarks();
    Config.cache = new PageCache();
    CacheSettings.apply();
    Config.showMain(Config.bookmarks);
    // Con nombre: PageCache toma una entrada sin nombre por cualquier página de su ruta.
    Config.openPage("index", null);
  }

  private boolean flag(
          String key)
  {
    return "true".equals(getAppProperty(key));
  }

  protected final void pauseApp()
  {
  }

  protected final void destroyApp(
          boolean unconditional)
  {
    if (Bookmarks.saved && Config.cache != null && Config.cache.dirty)
    {
      Config.cache.flush();
    }
    Encoder.release();
  }
}
