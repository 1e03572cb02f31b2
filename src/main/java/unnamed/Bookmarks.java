/*
 * Shows the open page on a canvas, with a cached title bar drawn above its lines, and turns digit
 * keys and menu entries into screens opened through runState. A key digit, through stateSlots or
 * hashSlots, and a menu position both resolve to a runState case number from 0 to 9. palette is
 * static and shared with Encoder through Encoder.colorPalette, which loads and saves it.
 * colorCache and listCache hold what paint derives from the palette and the page, and setting
 * either to null makes the next paint rebuild it. textScreen.page is the page shown; setPage,
 * openRecent and Config.openPage replace it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/*
 * Vista principal: la página abierta, el menú y las ranuras de teclas.
 */
public final class Bookmarks extends Canvas implements CommandListener
{
  // Comandos de la vista principal y de las vistas de texto.
  public static final Command menuCommand = new Command(Encoder.text(501), Command.SCREEN, 1);
  public static final Command exitCommand = new Command(Encoder.text(502), Command.EXIT, 9);
  public static final Command closeCommand = new Command(Encoder.text(503), Command.BACK, 0);
  public static final Command copyCommand = new Command(Encoder.text(504), Command.SCREEN, 2);
  public static final Command emptyCommand = new Command(Encoder.text(505), Command.SCREEN, 2);
  public static final Command pasteCommand = new Command(Encoder.text(506), Command.SCREEN, 2);
  public static final Command prevCommand = new Command(Encoder.text(507), Command.SCREEN, 3);
  public static final Command nextCommand = new Command(Encoder.text(508), Command.SCREEN, 3);
  public static final Command jumpCommand = new Command(Encoder.text(509), Command.SCREEN, 3);
  public static final Command fileCommand = new Command(Encoder.text(510), Command.SCREEN, 4);
  public static final Command debugCommand = new Command(Encoder.text(511), Command.SCREEN, 5);

  // Entradas del menú, cada una abre una pantalla (runState).
  public static final String stateNames[] = {
    Encoder.text(512), Encoder.text(513), Encoder.text(368), Encoder.text(514), Encoder.text(167),
    Encoder.text(171), Encoder.text(287), Encoder.text(274), Encoder.text(319), Encoder.text(32)
  };

  // Estado de cada tecla numérica, y tras '#'.
  public static int stateSlots[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
  /**
   * Like stateSlots, indexed by key digit with '0' at index 0; each value is a runState case, and
   * Encoder reads and saves both arrays pair by pair.
   */
  public static int hashSlots[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

  // Fondo, texto, fondo del título, texto del título.
  public static final int defaultPalette[] = {0xFFFFFF, 0x000000, 0x204080, 0xFFFFFF};
  /**
   * resizePalette and Encoder.read replace this array rather than edit it, so reload and
   * Encoder.read point Encoder.colorPalette at the new array afterwards.
   */
  public static int palette[] = {0xFFFFFF, 0x000000, 0x204080, 0xFFFFFF};

  // Falso tras un fallo de almacenamiento.
  public static boolean saved = true;

  public TextScreen textScreen;
  public Page openedPage;
  public boolean modified = false;

  // Datos de dibujo que dependen de la paleta: colores y barra de título.
  public int colorCache[];
  /**
   * Title bar image, as wide as the canvas and as tall as the title font plus 4 pixels.
   */
  public Image listCache;

  // Posición en la lista de páginas recientes (-1: la más reciente).
  public int recent = -1;

  private List menuList;
  private boolean hashPressed = false;
  private final FontHolder titleFont;
  private final FontHolder textFont;

  public Bookmarks()
  {
    // One size for both fonts, chosen by the Medium-Font descriptor flag.
    int size = Config.mediumFont ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
    titleFont = new FontHolder(Font.FACE_SYSTEM, Font.STYLE_BOLD, size, Font.STYLE_BOLD, size);
    textFont = new FontHolder(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size, Font.STYLE_PLAIN, size);
    textScreen = new TextScreen("", "", Config.textLimit, Config.textBudget, TextField.ANY);
    addCommand(menuCommand);
    addCommand(exitCommand);
    setCommandListener(this);
  }

  public static String slotName(
          int state)
  {
    return state >= 0 && state < stateNames.length ? stateNames[state] : null;
  }

  public final int findSlot(
          int keyChar,
          boolean hash)
  {
    // keyChar is a character code from '0' to '9'; subtracting 48, the code of '0', gives the
    // array index, so '7' reads slot 7 of the chosen array.
    return (hash ? hashSlots : stateSlots)[keyChar - 48];
  }

  /**
   * Pads the palette with the default colours, or cuts it, to size entries.
   */
  public static void resizePalette(
          int size)
  {
    // A palette already of the right length is kept as the same array. Otherwise a new one
    // replaces it; for example, length 2 resized to 4 keeps entries 0 and 1 and takes entries 2
    // and 3 from defaultPalette.
    if (palette.length != size)
    {
      int resized[] = new int[size];
      for (int i = 0; i < size; i++)
      {
        resized[i] = i < palette.length ? palette[i] : defaultPalette[i % defaultPalette.length];
      }
      palette = resized;
    }
  }

  /**
   * apply: the saved palette; else the defaults.
   */
  public final void reload(
          boolean apply)
  {
    // An empty array makes resizePalette take all four entries from defaultPalette. A saved
    // palette of another length is padded or cut to four, and Encoder.colorPalette then points at
    // the result, so a later save writes it.
    palette = apply ? Encoder.colorPalette : new int[0];
    resizePalette(defaultPalette.length);
    Encoder.colorPalette = palette;
    refresh();
  }

  /**
   * Makes page the open page; the title bar is drawn again for it.
   */
  public final void setPage(
          Page page)
  {
    // Clearing listCache makes the next paint draw the title bar with this page's title.
    page.build();
    textScreen.page = page;
    listCache = null;
  }

  public final void refresh()
  {
    repaint();
  }

  /**
   * Nearest-pixel scaling; a width of 0 keeps the aspect ratio.
   */
  public static Image scaleImage(
          Image image,
          int width,
          int height)
  {
    int w = image.getWidth();
    int h = image.getHeight();
    if (width == 0)
    {
      // Height sets the scale. Example: a 100×50 image asked for height 20 gets width 100*20/50 =
      // 40; Math.max keeps at least one column.
      width = Math.max(1, w * height / h);
    }
    int source[] = new int[w * h];
    image.getRGB(source, 0, w, 0, 0, w, h);
    int scaled[] = new int[width * height];
    for (int y = 0; y < height; y++)
    {
      for (int x = 0; x < width; x++)
      {
        // Each target pixel takes the source pixel at the same relative position. Example, 100×50
        // to 40×20: target (10, 5) reads source row 5*50/20 = 12 and column 10*100/40 = 25.
        scaled[y * width + x] = source[(y * h / height) * w + x * w / width];
      }
    }
    // processAlpha true keeps the alpha bits read by getRGB.
    return Image.createRGBImage(scaled, width, height, true);
  }

  protected final void paint(
          Graphics g)
  {
    int width = getWidth();
    int height = getHeight();
    Page page = textScreen.page;
    if (colorCache == null)
    {
      // colorCache is copied from palette only when null, so palette edits show only after
      // something clears it.
      resizePalette(defaultPalette.length);
      colorCache = new int[palette.length];
      System.arraycopy(palette, 0, colorCache, 0, palette.length);
    }
    // The title bar is the title font height plus 2 pixels of margin above and below the text.
    int top = titleFont.font.getHeight() + 4;
    if (listCache == null)
    {
      listCache = Image.createImage(width, top);
      Graphics title = listCache.getGraphics();
      title.setColor(colorCache[2]);
      title.fillRect(0, 0, width, top);
      title.setColor(colorCache[3]);
      title.setFont(titleFont.font);
      title.drawString(page == null || page.title == null ? "" : page.title, 2, 2, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(colorCache[0]);
    g.fillRect(0, 0, width, height);
    g.drawImage(listCache, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setFont(textFont.font);
    // Drawing starts at page.offset, raised to 0 if negative, 2 pixels below the title bar. It
    // stops after the last line or once y passes the canvas height, so lines below the screen are
    // never drawn.
    for (int i = page == null ? 0 : Math.max(page.offset, 0), y = top + 2; page != null && i < page.length && y < height; i++)
    {
      Object line = page.lines.elementAt(i);
      // Images advance y by their height plus 2; in fast mode a resource draws its name as a text
      // line instead.
      if (line instanceof Resource && !GeneralSettings.fastMode)
      {
        Image image = ((Resource) line).image;
        g.drawImage(image, 2, y, Graphics.TOP | Graphics.LEFT);
        y += image.getHeight() + 2;
      }
      else
      {
        g.setColor(colorCache[1]);
        g.drawString(line instanceof Resource ? ((Resource) line).name : (String) line, 2, y, Graphics.TOP | Graphics.LEFT);
        y += textFont.font.getHeight();
      }
    }
  }

  /**
   * A digit runs the state in its slot ('#' first: its hash slot); 2 and 8 scroll.
   */
  protected final void keyPressed(
          int keyCode)
  {
    if (keyCode == '#')
    {
      hashPressed = true;
      return;
    }
    // Without a preceding '#', the digits 2, 4, 5, 6 and 8 skip the slots and fall through to the
    // game actions below; after '#', every digit uses hashSlots. The flag is cleared on every key
    // that is not '#'.
    if (keyCode >= '0' && keyCode <= '9' && (hashPressed || "24568".indexOf(keyCode) == -1))
    {
      int state = findSlot(keyCode, hashPressed);
      hashPressed = false;
      runState(state, this);
      return;
    }
    hashPressed = false;
    Page page = textScreen.page;
    int action = getGameAction(keyCode);
    if (page != null && action == UP && page.offset > 0)
    {
      // Scrolling keeps offset between 0 and length - 1.
      page.offset--;
    }
    else if (page != null && action == DOWN && page.offset < page.length - 1)
    {
      page.offset++;
    }
    refresh();
  }

  /**
   * Opens the screen of a menu entry; Save and Cancel there return to from.
   */
  public final void runState(
          int state,
          Displayable from)
  {
    MenuController menu = Config.menu;
    // Remembered so the opened screen can return to the canvas or to the menu list.
    menu.currentScreen = from;
    switch (state)
    {
      case 0:
        menu.showPageText(false, false);
        break;
      case 1:
        menu.showPageText(true, false);
        break;
      case 2:
        menu.showImages();
        break;
      case 3: // Recargar como MenuController.openPage, sin imagen.
        Encoder.pageIndex = -1;
        // Case 12 of Config.navigate reads this page back. With pageIndex at -1 it reloads the
        // page with its own query, and reloadPage makes Config.openPage skip the cache.
        openedPage = textScreen.page;
        Config.reloadPage = true;
        Config.navigate(12);
        break;
      case 4:
        menu.showGeneralForm();
        break;
      case 5:
        menu.showCacheForm();
        break;
      case 6:
        menu.showProxyForm();
        break;
      case 7:
        menu.showUrlBox();
        break;
      case 8:
        menu.showColorList();
        break;
      case 9:
        menu.showBookmarks();
        break;
    }
  }

  /**
   * Opens the page step places away in the recent list and shows its whole text.
   */
  private void openRecent(
          int step)
  {
    // With no recent position yet, i becomes the highest index from maxRecent - 1 down to 1 for
    // which the cache returns a page, or 0. The walk then moves by step and opens the first page
    // found. Example: pages at 0 to 3 and step -1 give i = 3, then open index 2. If none is found,
    // recent and the page stay unchanged.
    int i = recent;
    if (i < 0)
    {
      // La más reciente es la abierta.
      for (i = Config.maxRecent - 1; i > 0 && Config.cache.openRecent(i) == null; i--)
      {
      }
    }
    for (i += step; i >= 0 && i < Config.maxRecent; i += step)
    {
      Page page = Config.cache.openRecent(i);
      if (page != null)
      {
        recent = i;
        setPage(page);
        Config.menu.showPageText(true, false);
        return;
      }
    }
  }

  public final void commandAction(
          Command command,
          Displayable displayable)
  {
    if (command == FakeDisplay.cmdMINIMIZE)
    {
      MultiME.midletMinimized();
    }
    else if (command == List.SELECT_COMMAND && displayable == menuList)
    {
      // Menu positions equal runState cases, since the list is built from stateNames in order.
      runState(menuList.getSelectedIndex(), menuList);
    }
    else if (command == menuCommand)
    {
      if (menuList == null)
      {
        // Built on first use and reused afterwards.
        menuList = new List(Encoder.text(501), Choice.IMPLICIT, stateNames, null);
        menuList.addCommand(closeCommand);
        menuList.setCommandListener(this);
      }
      Config.show(menuList);
    }
    else if (command == exitCommand)
    {
      // destroyApp runs first so the cache flush and the store release happen before the MIDlet
      // ends.
      Config.midlet.destroyApp(true);
      Config.midlet.notifyDestroyed();
    }
    else if (command == closeCommand)
    {
      Config.showMain(this);
    }
    else if (command == debugCommand)
    {
      Config.menu.showPageText(false, true);
    }
    else if (command == prevCommand || command == nextCommand)
    {
      openRecent(command == prevCommand ? -1 : 1);
    }
    else if (displayable instanceof TextBox)
    {
      TextBox box = (TextBox) displayable;
      String text = box.getString();
      if (command == copyCommand || command == emptyCommand)
      {
        Clipboard.write(text);
      }
      else if (command == pasteCommand)
      {
        // setString: MicroEmulator's insert drops the character at the caret.
        int caret = box.getCaretPosition();
        // Example: text "abcd", caret 2 and clipboard "X" give "abXcd".
        box.setString(text.substring(0, caret) + Clipboard.read() + text.substring(caret));
      }
      else if (command == jumpCommand)
      {
        // La línea del cursor.
        int line = 0;
        for (int i = Math.min(box.getCaretPosition(), text.length()) - 1; i >= 0; i--)
        {
          if (text.charAt(i) == '\n')
          {
            line++;
          }
        }
        textScreen.page.offset = line;
        Config.showMain(this);
      }
      else if (command == fileCommand)
      {
        FileStorage file = new FileStorage();
        // The box title, passed through ByteUtil.encodeText, plus ".txt" is the file name; the
        // text is written as UTF-8.
        file.setPath(ByteUtil.encodeText(box.getTitle()) + ".txt");
        try
        {
          file.write(text.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
          Config.fail(e);
        }
      }
    }
  }
}
