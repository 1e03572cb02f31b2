package unnamed;

import javax.microedition.lcdui.TextBox;

/*
 * Caja de texto de una página.
 */
public final class TextScreen extends TextBox
{
  // Tamaño que tomó la última caja de texto.
  public static int pageSize;

  // Página mostrada.
  public Page page;

  /**
   * The box holds no more than the smaller of the text limit and the budget; pageSize is what the
   * platform gave.
   */
  public TextScreen(
          String title,
          String text,
          int limit,
          int budget,
          int constraints)
  {
    // The platform may grant less than asked, so pageSize takes getMaxSize, not the argument.
    super(title, text, Math.min(limit, budget), constraints);
    pageSize = getMaxSize();
  }
}
