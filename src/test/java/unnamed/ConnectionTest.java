/*
 * Checks how the proxy form and the address box change Encoder.serverUrl, and the rules applyProxy
 * uses to build it. reload runs state 3 on the main view, which fetches the page again from the
 * current server. Each test starts from the first server's home page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import org.junit.Before;
import org.junit.Test;

public class ConnectionTest extends Harness {
  @Before
  public void up() throws Exception {
    start();
    home();
  }

  static void reload() {
    Config.bookmarks.runState(3, Config.bookmarks);
  }

  @Test
  public void otherHostInConnectionScreenServesTheNextReload() throws Exception {
    Config.menu.showProxyForm();
    ChoiceGroup hosts = field(Config.menu, "hostChoice");
    assertEquals(3, hosts.size());
    // The form opens with the first of its three hosts selected.
    assertTrue(hosts.isSelected(0));
    ChoiceGroup chain = field(Config.menu, "proxyChoice");
    // Ticking the chain option makes proxyField an editable URL field; clearing it makes the field
    // uneditable again.
    chain.setSelectedIndex(0, true);
    Config.menu.itemStateChanged(chain);
    assertEquals(TextField.URL, ((TextField) field(Config.menu, "proxyField")).getConstraints());
    chain.setSelectedIndex(0, false);
    Config.menu.itemStateChanged(chain);
    assertEquals(TextField.UNEDITABLE, ((TextField) field(Config.menu, "proxyField")).getConstraints());
    // The second host, once saved, serves the next reload, and the form shows it selected when
    // reopened.
    hosts.setSelectedIndex(1, true);
    menu("saveCommand", field(Config.menu, "proxyForm"));
    reload();
    assertEquals("Other page", page().title);
    Config.menu.showProxyForm();
    assertTrue(((ChoiceGroup) field(Config.menu, "hostChoice")).isSelected(1));
  }

  @Test
  public void addressBoxServesTheNextReloadAndUnreachableAlerts() throws Exception {
    Config.menu.showUrlBox();
    TextBox box = Config.menu.urlBox;
    menu("editCommand", box);
    // editCommand fills the box with the first server's host and port.
    assertEquals("127.0.0.1:" + server.getAddress().getPort(), box.getString());
    menu("deleteCommand", box);
    assertEquals("", box.getString());
    box.setString("127.0.0.1:" + other.getAddress().getPort());
    menu("saveCommand", box);
    assertEquals("0.1:" + other.getAddress().getPort(), Encoder.segment3);
    reload();
    assertEquals("Other page", page().title);

    Page open = page();
    Config.menu.showUrlBox();
    Config.menu.urlBox.setString("127.0.0.1:1");
    menu("saveCommand", Config.menu.urlBox);
    // Reloading from port 1 raises an alert, and the open page stays shown.
    reload();
    shown(Alert.class);
    assertTrue(current() instanceof Alert);
    assertSame(open, page());
    Config.menu.urlBox.setString("");
    menu("saveCommand", Config.menu.urlBox);
    // An empty address falls back to the proxy URL.
    assertEquals(Encoder.proxyUrl, Encoder.serverUrl);
  }

  @Test
  public void applyProxyRules() {
    Encoder.proxyUrl = "http://a:1/";
    Encoder.applyProxy();
    assertEquals("http://a:1/", Encoder.serverUrl);
    Encoder.segment1 = "x";
    Encoder.segment2 = "y";
    Encoder.applyProxy();
    assertEquals("http://a:1/", Encoder.serverUrl); // two segments are not an address
    Encoder.segment3 = "z:2";
    Config.secureProxy = true;
    Config.proxyText = "http://chain/";
    Encoder.applyProxy();
    assertEquals("http://chain/http://x.y.z:2/", Encoder.serverUrl);
    Config.proxyText = "";
    home();
    // home clears the segments again.
    assertNull(Encoder.segment1);
  }
}
