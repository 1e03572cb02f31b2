/*
 * Checks the page cache under each storage type, its size limit, and how it matches pages by name
 * and by path. Each test builds its own PageCache on a chosen Config.storageType. down restores
 * type 2, the app's cache and a maxSize of 50, then fetches home again so every test starts alike.
 * fetched builds requests straight from the first server, without the cache.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Alert;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CacheTest extends Harness {
  PageCache appCache;

  @Before
  public void up() throws Exception {
    start();
    home();
    appCache = Config.cache;
  }

  @After
  public void down() {
    Config.storageType = 2;
    Config.cache = appCache;
    PageCache.maxSize = 50;
    home();
  }

  static PageRequest fetched(String name) throws Exception {
    PageRequest request = new PageRequest(name, null);
    request.fetch();
    return request;
  }

  @Test
  public void eachStorageKeepsPagesForANewStartWithoutTheServer() throws Exception {
    // For types 1 to 5, the home page is cached, the server URL is moved to a loopback port, and a
    // fresh PageCache acts as a new start. Types 3 and 5 keep nothing across it, so the open
    // raises an alert and the old page stays. The rest serve the page from storage.
    for (int type = 1; type <= 5; type++) {
      Config.storageType = type;
      Config.cache = new PageCache();
      home();
      Storage storage = field(Config.cache, "storage");
      storage.setPath("/");
      // Only type 5 holds fewer bytes under the root than the page itself.
      assertEquals(type == 5, storage.usedSpace(true) < PageRequest.pageData.length);
      Encoder.serverUrl = "http://127.0.0.1:1/";
      Config.cache = new PageCache(); // a new start
      Page before = page();
      Config.openPage("index", null);
      if (type == 3 || type == 5) {
        shown(Alert.class);
        assertSame(before, page());
        continue;
      }
      assertNotSame(before, page());
      assertEquals("Home page", page().title);
      assertTrue(Config.cache.dirty);
      // destroyApp writes the cache out, which clears dirty.
      Config.midlet.destroyApp(true);
      assertFalse(Config.cache.dirty);
      Encoder.load();
      assertTrue(Config.cache.removePage("index", "index", true));
      assertNull(Config.cache.getPage("index", "index", true));
    }
    // Type 6 makes the cache constructor throw an Error with this message.
    Config.storageType = 6;
    try {
      new PageCache();
      fail();
    } catch (Error e) {
      assertEquals("FileSystem failure", e.getMessage());
    }
    Bookmarks.saved = true;
    Encoder.load();
  }

  @Test
  public void oldestPageEvictedOverTheLimit() throws Exception {
    bigPage("big");
    bigPage("big2");
    Config.storageType = 3;
    PageCache cache = new PageCache();
    // The limit is 20 and each page is about 16 kB, so caching the second page evicts the first.
    PageCache.maxSize = 20;
    assertTrue(cache.lookup(fetched("big")));
    assertTrue(cache.lookup(fetched("big2")));
    assertNull(cache.getPage("big", "big", true));
    assertEquals("Big", cache.getPage("big2", "big2", true).build());
  }

  @Test
  public void nameMatchBeforePathMatch() throws Exception {
    Config.storageType = 3;
    PageCache cache = new PageCache();
    Files.write(new File(pages, "plain").toPath(), "Plain\n".getBytes("UTF-8"));
    cache.lookup(fetched("")); // unnamed: found by its path "" too
    cache.lookup(fetched("plain"));
    // An unknown name falls back to matching the path "", so it finds the unnamed page.
    assertEquals("Home page", cache.getPage("other", "", true).build());
    assertEquals("Plain", cache.getPage("plain", "", true).build());
    assertNull(cache.getPage("", "plain", true)); // unnamed: by path alone
  }

  @Test
  public void pageWithMoreThan32kBOfTextReadsBack() throws Exception {
    Config.storageType = 3;
    PageCache cache = new PageCache();
    PageCache.maxSize = 100; // text and body take 66 kB
    StringBuilder title = new StringBuilder();
    // 3300 copies of a 10-char string make a 33,000-byte title, past 32,768.
    for (int i = 0; i < 3300; i++) {
      title.append("long title");
    }
    Files.write(new File(pages, "long").toPath(), (title + "\nText\n").getBytes("UTF-8"));
    assertTrue(cache.lookup(fetched("long")));
    assertEquals(title.toString(), cache.getPage("long", "long", true).build());
  }

  @Test
  public void rememberKeepsNothingLookupStores() throws Exception {
    Config.storageType = 3;
    PageCache cache = new PageCache();
    // With this type remember reports success yet stores nothing, so getPage finds the page only
    // after lookup.
    assertTrue(cache.remember(fetched("index")));
    assertTrue(cache.remember(fetched("index")));
    assertNull(cache.getPage("index", "index", true));
    assertTrue(cache.lookup(fetched("index")));
    assertEquals("Home page", cache.getPage("index", "index", true).build());
  }
}
