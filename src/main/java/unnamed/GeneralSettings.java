package unnamed;

/*
 * Opciones generales.
 */
public final class GeneralSettings
{
  // Velocidad máxima de lectura (kB/s).
  public static int speed = 60;

  // Modo rápido: sin imágenes.
  public static boolean fastMode = false;

  public static void applyMode(
          boolean fast)
  {
    fastMode = fast;
    // Null before startApp creates the main view; the mode is set either way.
    if (Config.bookmarks != null)
    {
      Config.bookmarks.refresh();
    }
  }
}
