package unnamed;

/*
 * Opciones de caché.
 */
public final class CacheSettings
{
  public static int cacheSize = 50;
  public static int cachePercent = 50;
  public static boolean cacheEnabled = true;

  /**
   * The limit is in kB: cacheSize is kB with unitMode 1, else MB. With percentEnabled it is no more
   * than cachePercent % of the free memory.
   */
  public static void apply()
  {
    // With cacheSize 50: unitMode 1 gives 50 kB, otherwise 50 << 10 = 51200 kB.
    int limit = Config.unitMode == 1 ? cacheSize : cacheSize << 10;
    if (Encoder.percentEnabled)
    {
      // Example: 2048 kB free at 50 % caps the limit at 1024 kB.
      limit = (int) Math.min(limit, (Runtime.getRuntime().freeMemory() >> 10) * cachePercent / 100);
    }
    PageCache.maxSize = limit;
  }
}
