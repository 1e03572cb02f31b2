/*
 * Tests the general and cache settings forms and the speed throttle. Moving a gauge below its
 * floor pulls it back up and relabels it. Save copies the form into GeneralSettings or
 * CacheSettings, applies it, and lets Encoder persist it. Cancel puts the last saved values back
 * over later edits. Each test resets what it changed and saves again, so the tests that follow
 * start from the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends Harness {
  @Before
  public void up() throws Exception {
    start();
    home();
  }

  @Test
  public void generalSaveAppliesFastModeAndCancelRestores() throws Exception {
    // The count of pixels in this colour shows whether the picture is drawn; fast mode hides it,
    // as the check after Save shows.
    int red = 0xC83C28; // the wide picture
    assertTrue(painted(red) > 0);
    Config.menu.showGeneralForm();
    Gauge speed = field(Config.menu, "speedGauge");
    speed.setValue(3);
    Config.menu.itemStateChanged(speed);
    // A value of 3 is below the floor, so itemStateChanged raises it to 10 and rewrites the label.
    assertEquals(10, speed.getValue());
    assertEquals("[168]10[173]", speed.getLabel());
    speed.setValue(40);
    ((ChoiceGroup) field(Config.menu, "generalChoice")).setSelectedIndex(0, true);
    menu("saveCommand", field(Config.menu, "generalForm"));
    assertEquals(0, painted(red));
    // The statics are overwritten first, so the load can only restore 40 and fast mode from
    // storage.
    GeneralSettings.speed = 99;
    GeneralSettings.fastMode = false;
    Encoder.load(); // as at a new start
    assertEquals(40, GeneralSettings.speed);
    assertTrue(GeneralSettings.fastMode);

    Config.menu.showGeneralForm();
    ((ChoiceGroup) field(Config.menu, "generalChoice")).setSelectedIndex(0, false);
    // Cancel must throw away this unsaved 70 and bring back the saved 40.
    GeneralSettings.speed = 70;
    menu("cancelCommand", field(Config.menu, "generalForm"));
    assertEquals(40, GeneralSettings.speed);
    assertTrue(GeneralSettings.fastMode);
    // Normal mode is put back and saved, so later tests see the picture again.
    GeneralSettings.applyMode(false);
    Encoder.save();
    assertTrue(painted(red) > 0);
  }

  @Test
  public void cacheSaveAppliesLimitAndCancelRestores() throws Exception {
    Config.menu.showCacheForm();
    assertNull(field(Config.menu, "cachePercentGauge")); // record storage: no percentage
    Gauge size = field(Config.menu, "cacheSizeGauge");
    // Zero is below the floor of 1, so the gauge is raised to 1.
    size.setValue(0);
    Config.menu.itemStateChanged(size);
    assertEquals(1, size.getValue());
    assertEquals("[172]1[173]", size.getLabel());
    size.setValue(20);
    ((ChoiceGroup) field(Config.menu, "cacheChoice")).setSelectedIndex(0, false);
    menu("saveCommand", field(Config.menu, "cacheForm"));
    assertEquals(20, PageCache.maxSize);
    assertFalse(CacheSettings.cacheEnabled);
    CacheSettings.cacheSize = 33;
    CacheSettings.cacheEnabled = true;
    menu("cancelCommand", field(Config.menu, "cacheForm"));
    assertEquals(20, CacheSettings.cacheSize);
    assertFalse(CacheSettings.cacheEnabled);
    // The default size 50 and caching are restored, applied and persisted for the tests that
    // follow.
    CacheSettings.cacheSize = 50;
    CacheSettings.cacheEnabled = true;
    CacheSettings.apply();
    Encoder.save();
  }

  @Test
  public void fetchReadsNoFasterThanTheSpeed() throws Exception {
    bigPage("big");
    GeneralSettings.speed = 10;
    long start = System.currentTimeMillis();
    new PageRequest("big", null).fetch();
    long took = System.currentTimeMillis() - start;
    // The speed is reset before the checks, so a failed assertion does not leave it at 10.
    GeneralSettings.speed = 60;
    // The test expects speed 10 to allow 10240 bytes a second, so 20480 bytes must take at least
    // 2000 ms.
    assertTrue(took + "ms", took >= PageRequest.pageData.length * 1000L / 10240);
    // This makes the page longer than one second of reading, so the bound above is at least 1000
    // ms.
    assertTrue(PageRequest.pageData.length > 10240);
  }
}
