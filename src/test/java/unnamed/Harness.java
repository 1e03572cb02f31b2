/*
 * Gives tests helpers to read private fields, fire menu commands, wait for screens and count
 * painted pixels. Each server serves a temporary copy of stubs/server/pages. start must run before
 * the others and returns at once when Config.midlet is set, so every test class shares the
 * servers, folders and emulator. home resets the proxy settings to the first server.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import static org.junit.Assert.assertSame;
import org.microemu.app.Headless;
import server.PageServer;

/** The MIDlet started once headless in this JVM, with two page server stand-ins on loopback. */
public abstract class Harness {
  static File pages;
  static File otherPages;
  static HttpServer server;
  static HttpServer other;

  static File folder(String home) throws Exception {
    File dir = Files.createTempDirectory("pages").toFile();
    // Every stub page is copied, replacing names already there; the optional home text then
    // overwrites index.
    for (File f : new File("stubs/server/pages").listFiles()) {
      Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    if (home != null) {
      Files.write(new File(dir, "index").toPath(), home.getBytes("UTF-8"));
    }
    return dir;
  }

  static synchronized void start() throws Exception {
    if (Config.midlet != null) {
      return;
    }
    pages = folder(null);
    otherPages = folder("Other page\nServed by the second server.\n");
    // Port 0 lets the system pick free ports; the chosen ones are read back into the JAD.
    server = PageServer.start(0, pages);
    other = PageServer.start(0, otherPages);
    File jad = File.createTempFile("unnamed", ".jad");
    // The JAD names both servers as proxy hosts, sets storage type 2, and turns on full text,
    // clipboard and the debug menu.
    Files.write(jad.toPath(), ("MIDlet-1: Pages, , unnamed.Main\nMIDlet-Name: Pages\nMIDlet-Vendor: unnamed\n"
        + "MIDlet-Version: 1.0\nProxy-Hosts: 127.0.0.1:" + server.getAddress().getPort() + ",127.0.0.1:"
        + other.getAddress().getPort() + "\nStorage-Type: 2\nFull-Text: true\nClipboard: true\nDebug-Menu: true\n").getBytes());
    Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
        "--propertiesjad", jad.getPath(), "unnamed.Main"});
    // Polls up to 100 times at 100 ms, about 10 seconds, for bookmarks and a shown page; it does
    // not fail when time runs out.
    for (int i = 0; i < 100 && (Config.bookmarks == null || page() == null); i++) {
      Thread.sleep(100);
    }
  }

  static Page page() {
    return Config.bookmarks.textScreen.page;
  }

  static Displayable current() {
    return Display.getDisplay(Config.midlet).getCurrent();
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the object's own class, so inherited fields are not found.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(owner);
  }

  static void menu(String command, Displayable d) throws Exception {
    // Passes Config.menu's private Command of that name to its commandAction, as if chosen on d.
    Config.menu.commandAction((Command) field(Config.menu, command), d);
  }

  /** Back to the first server's home page, fetched anew. */
  static void home() {
    Encoder.proxyUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    Encoder.segment1 = Encoder.segment2 = Encoder.segment3 = null;
    Config.secureProxy = false;
    Encoder.applyProxy();
    // The reset settings are saved, and reloadPage makes the open fetch instead of using the
    // cache.
    Encoder.save();
    Config.reloadPage = true;
    Config.openPage("index", null);
  }

  /** Waits for the display's own queue to show d, or a screen of that class. */
  static void shown(Object d) throws InterruptedException {
    // Waits up to 100 times at 20 ms; for a class it only waits, while for a screen it then
    // asserts that screen is current.
    for (int i = 0; i < 100 && current() != d && !(d instanceof Class && ((Class<?>) d).isInstance(current())); i++) {
      Thread.sleep(20);
    }
    if (!(d instanceof Class)) {
      assertSame(d, current());
    }
  }

  /** How many pixels of the main view, as it paints now, have this colour. */
  static int painted(int rgb) {
    Image img = Image.createImage(Config.bookmarks.getWidth(), Config.bookmarks.getHeight());
    Config.bookmarks.paint(img.getGraphics());
    int[] px = new int[img.getWidth() * img.getHeight()];
    img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    int n = 0;
    for (int p : px) {
      // Only the low 24 bits are compared, so alpha is ignored.
      n += (p & 0xFFFFFF) == rgb ? 1 : 0;
    }
    return n;
  }

  /** A page file of about 16 kB in the first server's folder. */
  static void bigPage(String name) throws Exception {
    StringBuilder text = new StringBuilder("Big\n");
    // 300 lines of 52 bytes plus "Big\n" come to 15,604 bytes.
    for (int i = 0; i < 300; i++) {
      text.append("a line of text to make the page take some kilobytes\n");
    }
    Files.write(new File(pages, name).toPath(), text.toString().getBytes("UTF-8"));
  }
}
