/*
 * Builds the settings, proxy, bookmark-slot, address, colour, image and page-text screens of an
 * lcdui application and writes what the user saves back into the static state of Config, Encoder,
 * GeneralSettings, CacheSettings and Bookmarks. Each show method builds its screen, attaches the
 * shared Command objects, registers a listener and displays the screen through Config.show.
 * commandAction tells commands apart by object identity and screens by comparing the displayable
 * against the fields holding the last-built form or list. Save and cancel go back to
 * currentScreen, while bookmark and colour choices carry selectedSlot, hashMode and selectedColor
 * into the picker or editor opened next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/*
 * Menú avanzado con gestión de conexiones.
 */
public final class MenuController implements CommandListener, ItemStateListener
{
  // Pantalla actual.
  public Displayable currentScreen;

  // Comandos.
  private Command backCommand;
  /**
   * Shared by the state picker and the image list: on the picker it goes back to the bookmark list
   * without storing a state, and on the image list it goes to the main screen.
   */
  private Command confirmCommand;
  private Command returnCommand;
  private Command saveCommand;
  private Command cancelCommand;
  private Command editCommand;
  private Command deleteCommand;
  private Command resetCommand;

  /**
   * Each form and list field holds the most recently built screen, and commandAction identifies
   * the source screen by reference against these fields.
   */
  private Form generalForm;
  private Gauge speedGauge;
  private ChoiceGroup generalChoice;

  // Caché.
  private Form cacheForm;
  private Gauge cacheSizeGauge;
  private Gauge cachePercentGauge;
  private ChoiceGroup cacheChoice;

  // Conexión
  private Form proxyForm;
  private ChoiceGroup proxyChoice;
  private TextField proxyField;
  private ChoiceGroup hostChoice;
  private TextField hostField;

  // Marcadores
  private List bookmarkList;
  private List statePicker;
  /**
   * Digit of the slot chosen in bookmarkList, from 0 to 9, kept until the picker's back command
   * stores a state into it; -1 means none has been chosen yet.
   */
  private int selectedSlot = -1;
  /**
   * True when the chosen entry was a '#' slot, so the picked state goes into Bookmarks.hashSlots
   * instead of Bookmarks.stateSlots.
   */
  private boolean hashMode = false;

  // Gestor de imágenes.
  public List imagesList;

  // Dirección manual
  public TextBox urlBox;

  // Colores.
  public List colorList;
  /**
   * Refers to the very array in Bookmarks.palette, so setColor writes straight into the palette.
   */
  private int colorValues[];
  /**
   * Last colour position chosen in colorList; it survives rebuilding the list and tells setColor
   * which entry to replace.
   */
  private int selectedColor = -1;

  // Texto.
  public TextScreen textView;

  // 1. Menu

  public MenuController()
  {
    // Creamos los atributos genéricos de comando.
    backCommand = new Command(Encoder.text(149), Command.BACK, 0);
    // confirmCommand, returnCommand and cancelCommand share the BACK type with backCommand, so
    // commandAction can tell them apart only by these exact instances.
    confirmCommand = new Command(Encoder.text(151), Command.BACK, 0);
    returnCommand = new Command(Encoder.text(153), Command.BACK, 0);
    saveCommand = new Command(Encoder.text(154), Command.OK, 1);
    cancelCommand = new Command(Encoder.text(155), Command.BACK, 0);
    editCommand = new Command(Encoder.text(277), Command.ITEM, 1);
    deleteCommand = new Command(Encoder.text(278), Command.ITEM, 1);
    resetCommand = new Command(Encoder.text(363), Command.ITEM, 1);
  }

  /**
   * Goes back to the main screen through Config.showMain with the shared Config.bookmarks object.
   */
  private static void returnToMain()
  {
    Config.showMain(Config.bookmarks);
  }

  // 2. Configuración de opciones

  public final void showGeneralForm()
  {
    generalForm = new Form(Encoder.text(167));

    // Creamos el marcador de velocidad máxima deseada.
    speedGauge = new Gauge(Encoder.text(168) + GeneralSettings.speed + Encoder.text(173), true, 180, GeneralSettings.speed);
    // The gauge is interactive with a maximum of 180, so itemStateChanged runs as it moves and
    // raises low values to 10.
    generalForm.append(speedGauge);

    // Creamos la selección de modo rápido.
    generalChoice = new ChoiceGroup(Encoder.text(169), Choice.MULTIPLE);
    generalChoice.append(Encoder.text(170), null);
    // Index 0 of the single-entry choice mirrors GeneralSettings.fastMode, and saving reads the
    // same index back.
    generalChoice.setSelectedIndex(0, GeneralSettings.fastMode);
    generalForm.append(generalChoice);

    // Creamos los comandos del formulario.
    generalForm.addCommand(saveCommand);
    generalForm.addCommand(cancelCommand);
    generalForm.setItemStateListener(this);
    generalForm.setCommandListener(this);
    Config.show(generalForm);
  }

  public final void showCacheForm()
  {
    cacheForm = new Form(stripPrefix(Encoder.text(171)));

    // Creamos el marcador de tamaño de caché.
    cacheSizeGauge = new Gauge(Encoder.text(172) + ' ' + CacheSettings.cacheSize + Encoder.text(Config.unitMode == 1 ? 173 : 174), true, 60, CacheSettings.cacheSize);
    // The size gauge runs up to 60. The unit text is chosen by Config.unitMode: 1 selects text 173
    // and any other value selects 174.
    cacheForm.append(cacheSizeGauge);

    // Creamos el marcador de porcentaje sobre la memoria libre.
    if (Encoder.percentEnabled)
    {
      // Built only when Encoder.percentEnabled is set, and saving reads this gauge only under the
      // same flag.
      cachePercentGauge = new Gauge(Encoder.text(366) + ' ' + CacheSettings.cachePercent + '%', true, 100, CacheSettings.cachePercent);
      cacheForm.append(cachePercentGauge);
    }

    // Creamos la selección de disponibilidad de caché.
    cacheChoice = new ChoiceGroup(Encoder.text(169), Choice.MULTIPLE);
    cacheChoice.append(Encoder.text(170), null);
    cacheChoice.setSelectedIndex(0, CacheSettings.cacheEnabled);
    cacheForm.append(cacheChoice);

    // Creamos los comandos del formulario.
    cacheForm.addCommand(saveCommand);
    cacheForm.addCommand(cancelCommand);
    cacheForm.setItemStateListener(this);
    cacheForm.setCommandListener(this);
    Config.show(cacheForm);
  }

  public final void itemStateChanged(
          Item item)
  {
    // Items are matched against the current gauge and choice fields; any other item is ignored.
    if (item.equals(speedGauge))
    {
      // Aseguramos que el valor sea el permitido.
      if (speedGauge.getValue() <= 10)
      {
        // Values from 0 to 10 are raised to 10, so dragging to 4 leaves the gauge and its label at
        // 10.
        speedGauge.setValue(10);
      }
      
      // Actualizamos la velocidad máxima deseada.
      item.setLabel(Encoder.text(168) + speedGauge.getValue() + Encoder.text(173));
    }
    else if (item.equals(cacheSizeGauge))
    {
      // Aseguramos que el valor sea el permitido.
      if (cacheSizeGauge.getValue() <= 1)
      {
        // A size of 0 is lifted to 1 before the label is rebuilt with the same unit rule as
        // showCacheForm.
        cacheSizeGauge.setValue(1);
      }

      // Actualizamos el tamaño de caché por archivo.
      item.setLabel(Encoder.text(172) + cacheSizeGauge.getValue() + Encoder.text(Config.unitMode == 1 ? 173 : 174));
    }
    else if (item.equals(proxyChoice))
    {
      // Ticking the option makes the proxy text editable as a URL, and clearing it makes the field
      // uneditable.
      proxyField.setConstraints(proxyChoice.isSelected(0) ? TextField.URL : TextField.UNEDITABLE);
    }
  }

  // Texto

  public final void showPageText(
          boolean clipping,
          boolean showClip)
  {
    // Does nothing unless the bookmarks object has a text screen with a page. showClip chooses
    // between lines read through Config.readLines and the stored PageRequest.pageData.
    if (Config.bookmarks.textScreen != null && Config.bookmarks.textScreen.page != null)
    {
      // Cargamos el texto de la página.
      System.gc();
      PageRequest.currentTitle = Config.bookmarks.textScreen.page.build();
      int textLimit = Config.textLimit;
      // The box is sized from Config.textLimit and Config.textBudget; the failure path below
      // lowers both and builds the box again.
      textView = new TextScreen(PageRequest.currentTitle, "", textLimit, Config.textBudget, 0);
      if (!showClip)
      {
        Vector data;
        // Clipping reads from offset 0 with no cap. Otherwise reading starts at the page offset,
        // with a negative offset taken as 0, and is capped at textLimit. A null result ends the
        // method without showing anything.
        if ((data = Config.readLines(clipping ? 0 : Math.max(Config.bookmarks.textScreen.page.offset, 0), Config.bookmarks.textScreen.page.length, true, clipping ? Integer.MAX_VALUE : textLimit)) == null)
        {
          return;
        }
        // Cargamos el texto.
        StringBuffer text = new StringBuffer();
        for (int x = 0, dataLength = data.size(); x < dataLength; x++)
        {
          text.append((String) data.elementAt(x));
        }
        // Sin el modo de texto completo limitamos la longitud del texto.
        if (!clipping || !Config.fullText)
        {
          // For example, with a textLimit of 4000 and 5200 characters collected, only the first
          // 4000 are kept.
          if (text.length() > textLimit)
          {
            text = new StringBuffer(text.toString().substring(0, textLimit));
          }
        }
        // Con él lo limitamos a lo que cabe en la caja.
        else if (text.length() > textView.getMaxSize())
        {
          // Full-text clipping trims to the box's own capacity instead, because TextBox.setString
          // rejects longer text.
          text.setLength(textView.getMaxSize());
        }
        try
        {
          textView.setString(text.toString());
        }
        catch (Throwable e)
        {
          // Any failure of setString, including running out of memory, sets the limit and the
          // budget to half of TextScreen.pageSize, saves them and rebuilds the screen by calling
          // this method again.
          Config.textLimit = TextScreen.pageSize >> 1;
          Config.textBudget = Config.textLimit;
          Encoder.save();
          showPageText(clipping, showClip);
          return;
        }
      }
      else if (PageRequest.pageData != null)
      {
        // When showClip is set, line reading is skipped and pageData is shown directly; if
        // pageData is null the box stays empty.
        textView.setString(new String(PageRequest.pageData));
      }
      if (Config.clipboardEnabled)
      {
        // Portapapeles.
        if (Clipboard.read().length() != 0)
        {
          // Paste and copy are offered only while the clipboard holds text; otherwise a single
          // alternate command is offered.
          textView.addCommand(Bookmarks.pasteCommand);
          textView.addCommand(Bookmarks.copyCommand);
        }
        else
        {
          textView.addCommand(Bookmarks.emptyCommand);
        }
      }
      textView.addCommand(Bookmarks.closeCommand);
      if (showClip)
      {
        textView.addCommand(Bookmarks.fileCommand);
      }
      // Prev, next and jump are added only in full-text clipping, the one mode that reads the page
      // with no line cap.
      if (clipping && Config.fullText)
      {
        textView.addCommand(Bookmarks.prevCommand);
        textView.addCommand(Bookmarks.nextCommand);
        textView.addCommand(Bookmarks.jumpCommand);
      }
      textView.addCommand(Bookmarks.menuCommand);
      textView.addCommand(Bookmarks.exitCommand);
      if (Config.debugMenu)
      {
        textView.addCommand(Bookmarks.debugCommand);
      }
      // These commands belong to Bookmarks, so Config.bookmarks handles them rather than this
      // controller.
      textView.setCommandListener(Config.bookmarks);
      Config.show(textView);
    }
  }

  // 3. Conexión

  public final void showProxyForm()
  {
    proxyForm = new Form(Encoder.text(287));

    // Creamos la opción de cadena o proxy.
    proxyChoice = new ChoiceGroup(Encoder.text(285), Choice.MULTIPLE);
    proxyChoice.append(Encoder.text(286), null);
    proxyForm.append(proxyChoice);
    proxyChoice.setSelectedIndex(0, Config.secureProxy);
    // The proxy text takes up to 512 characters and is editable only while the secure option is
    // ticked.
    proxyField = new TextField(Encoder.text(291), Config.proxyText, 512, Config.secureProxy ? TextField.URL : TextField.UNEDITABLE);
    proxyForm.append(proxyField);
    // Text 292 is used when both PageRequest.serverName and serverPort are known, and 293
    // otherwise.
    StringItem conn = PageRequest.serverName != null && PageRequest.serverPort != null ? new StringItem(Encoder.text(292), "") : new StringItem(Encoder.text(293), "");
    conn.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Config.mediumFont ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
    proxyForm.append(conn);
    proxyForm.append(new Spacer(proxyForm.getWidth(), 10));
    // Shows the microedition.http_proxy system property as read through Encoder.property.
    conn = new StringItem(Encoder.text(288), Encoder.property("microedition.http_proxy"));
    conn.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Config.mediumFont ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
    proxyForm.append(conn);
    // The host choice and the custom field are built only when Config.proxyHosts has entries.
    if (Config.proxyHosts != null && Config.proxyHosts.length > 0)
    {
      // Creamos una lista de hosts.
      hostChoice = new ChoiceGroup(Encoder.text(289), Choice.EXCLUSIVE);
      proxyForm.append(hostChoice);
      boolean selected = false;
      for (int i = 0; i < Config.proxyHosts.length; i++)
      {
        hostChoice.append(Config.proxyHosts[i], null);
        if (Encoder.proxyUrl.equals("http://" + Config.proxyHosts[i] + '/'))
        {
          hostChoice.setSelectedIndex(i, true);
          selected = true;
        }
      }
      // This extra last entry, at index proxyHosts.length, selects the text typed into hostField,
      // which holds at most 21 characters.
      hostChoice.append(Encoder.text(297), null);
      hostField = new TextField("", "", 21, TextField.URL);
      proxyForm.append(hostField);
      hostField.setString(Config.customHost);
      if (!selected)
      {
        // When no listed host matches the current proxy URL, the custom entry is selected.
        hostChoice.setSelectedIndex(Config.proxyHosts.length, true);
      }
    }
    // Creamos los comandos de la pantalla.
    proxyForm.addCommand(saveCommand);
    proxyForm.addCommand(cancelCommand);
    proxyForm.setItemStateListener(this);
    proxyForm.setCommandListener(this);
    Config.show(proxyForm);
  }

  // 4. Marcadores

  public final void showBookmarks()
  {
    bookmarkList = new List(Encoder.text(32), Choice.IMPLICIT);
    // Codes 48 to 57 are the digits 0 to 9. This pass skips the digits in "24568", so only slots
    // 0, 1, 3, 7 and 9 can appear, each one only when its state has a non-null name.
    for (int i = 48; i < 58; i++)
    {
      if ("24568".indexOf(i) == -1) // Ignoramos algunos caracteres.
      {
        String slotName;
        if ((slotName = Bookmarks.slotName(Config.bookmarks.findSlot(i, false))) != null)
        {
          // Labels take the form digit, colon, name (for example "3: name"), and commandAction
          // reads the slot back from the first character.
          bookmarkList.append((char) i + ": " + slotName, null);
        }
      }
    }
    // This second pass covers all ten '#' slots and, unlike the first pass, also drops states with
    // an empty name.
    for (int i = 48; i < 58; i++)
    {
      String slotName;
      if ((slotName = Bookmarks.slotName(Config.bookmarks.findSlot(i, true))) != null && slotName.length() != 0)
      {
        // commandAction detects the '#' prefix at charAt(0) and then takes the digit from
        // charAt(1).
        bookmarkList.append("#" + (char) i + ": " + slotName, null);
      }
    }
    bookmarkList.addCommand(saveCommand);
    bookmarkList.addCommand(cancelCommand);
    bookmarkList.setCommandListener(this);
    Config.show(bookmarkList);
  }

  /**
   * Lists every named state and preselects the state the slot holds. List positions differ from
   * state indices whenever an earlier state is unnamed.
   */
  private void showStatePicker(int slotValue, boolean hashSlot)
  {
    statePicker = new List(Encoder.text(148), Choice.EXCLUSIVE);
    for (int i = 0; i < Bookmarks.stateNames.length; i++)
    {
      if (listed(i))
      {
        statePicker.append(Bookmarks.slotName(i), null);
      }
    }
    statePicker.addCommand(confirmCommand);
    statePicker.addCommand(backCommand);
    // findSlot takes the character code, so 48 is added back to the digit: slot 7 becomes 55.
    int select = Config.bookmarks.findSlot(slotValue+48, hashSlot);
    // The list position counts only the listed states before the slot's state.
    for (int i = Math.min(select, Bookmarks.stateNames.length) - 1; i >= 0; i--)
    {
      // For example, take states 0 to 3 with state 1 unnamed and the slot holding state 3. The
      // loop runs i = 2, 1, 0 and finds only state 1 unlisted, so the preselected position is 2.
      if (!listed(i))
      {
        select--;
      }
    }
    statePicker.setSelectedIndex(select, true);
    statePicker.setCommandListener(this);
    Config.show(statePicker);
  }

  // Whether the picker lists this state: it has a name.
  private static boolean listed(int state)
  {
    String name = Bookmarks.slotName(state);
    return name != null && name.length() != 0;
  }

  // 5. Dirección manual

  public final void showUrlBox()
  {
    // The box is prefilled with the three Encoder segments joined by dots only when all three are
    // non-null; otherwise it starts empty. It holds up to 256 characters.
    urlBox = new TextBox(Encoder.text(274), Encoder.segment1 == null || Encoder.segment2 == null || Encoder.segment3 == null ? "" : Encoder.segment1 + '.' + Encoder.segment2 + '.' + Encoder.segment3, 256, TextField.ANY);
    urlBox.addCommand(saveCommand);
    urlBox.addCommand(cancelCommand);
    urlBox.addCommand(editCommand);
    urlBox.addCommand(deleteCommand);
    urlBox.setCommandListener(this);
    Config.show(urlBox);
  }

  /**
   * Splits at the first two dots, so "a.b.c.d" gives "a", "b" and "c.d", and empty input clears
   * all three segments. Text without a dot changes nothing, and text with one dot replaces only
   * segment1; in both cases applyProxy is skipped.
   */
  private static void parseUrl(
          String url)
  {
    if (url.length() == 0) // Dirección vacía.
    {
      Encoder.segment1 = "";
      Encoder.segment2 = "";
      Encoder.segment3 = "";
    }
    else
    {
      int start;
      if ((start = url.indexOf('.', 0)) == -1)
      {
        return;
      }
      Encoder.segment1 = url.substring(0, start++);
      int end = url.indexOf('.', start);
      if (end == -1)
      {
        return;
      }
      Encoder.segment2 = url.substring(start, end++);
      Encoder.segment3 = url.substring(end);
    }
    Encoder.applyProxy();
  }

  /*
   * Gestor de colores.
   */
  public final void showColorList()
  {
    colorList = new List(stripPrefix(Encoder.text(319)), Choice.IMPLICIT);
    // This is an array reference, not a copy, so writes through colorValues change
    // Bookmarks.palette too.
    colorValues = Bookmarks.palette;

    for (int i = 0; i < colorValues.length; i++)
    {
      // Creamos una imagen rellena con el color.
      Image image = Image.createImage(16, 16);
      Graphics g = image.getGraphics();
      g.setColor(colorValues[i]);
      g.fillRect(0, 0, 16, 16);
      // Each entry has a 16 by 16 swatch and a 1-based number. Positions below 37 use text 320 + i
      // and later ones use 366 + i, so colour 0 uses text 320 and colour 37 uses text 403.
      colorList.append((i + 1) + "." + Encoder.text((i < 37 ? 320 : 366) + i), image);
    }
    colorList.addCommand(saveCommand);
    colorList.addCommand(cancelCommand);
    colorList.addCommand(editCommand);
    colorList.addCommand(deleteCommand);
    colorList.addCommand(resetCommand);
    colorList.setCommandListener(this);
    // A colour chosen earlier is selected again whenever the list is rebuilt, for example after a
    // reset.
    if (selectedColor != -1)
    {
      colorList.setSelectedIndex(selectedColor, true);
    }
    Config.show(colorList);
  }

  /*
   * Editor del color seleccionado en la paleta.
   */
  private void editColor()
  {
    // Does nothing until a colour has been chosen; the editor receives this controller and that
    // colour's current value.
    if (selectedColor != -1)
    {
      // Mostramos el editor de colores.
      Config.show(new ColorEditor(this, Config.mediumFont, colorValues[selectedColor]));
    }
  }

  public final void setColor(
          int color)
  {
    // Returns when no colour list has been built yet; otherwise the entry at selectedColor in the
    // shared array is replaced.
    if (colorValues == null)
    {
      return;
    }
    // Cambiamos el color.
    colorValues[selectedColor] = color;
    // Both Bookmarks.palette and Encoder.colorPalette are pointed at the edited array before the
    // palette is resized to the default length and the view is refreshed.
    Bookmarks.palette = colorValues;
    Encoder.colorPalette = colorValues;
    Bookmarks.resizePalette(Bookmarks.defaultPalette.length);
    Config.bookmarks.refresh();
    // Destruimos la caché de datos de color.
    Config.bookmarks.listCache = null;
    Config.bookmarks.colorCache = null;
  }

  private void reloadColors(
          boolean applyColors)
  {
    // Save passes true and reset passes false; in both cases the caches are dropped and the list
    // is rebuilt from the resulting palette.
    Config.bookmarks.reload(applyColors);
    // Destruimos la caché de datos de color.
    Config.bookmarks.listCache = null;
    Config.bookmarks.colorCache = null;
    showColorList();
  }

  /*
   * Rutina de eliminación de prefijo mediante el separador dos puntos ':'.
   * Se utiliza en textos de título de pantalla.
   */
  private static String stripPrefix(
          String text)
  {
    int separator;
    // Only the first colon counts, so "ab:cd:ef" becomes "cd:ef"; text without a colon is returned
    // unchanged.
    if ((separator = text.indexOf(':')) != -1)
    {
      text = text.substring(separator + 1);
    }
    return text;
  }

  private static void openPage()
  {
    if (Config.bookmarks.textScreen != null)
    {
      // Cargamos la página seleccionada y la volvemos a mostrar.
      Config.bookmarks.openedPage = Config.bookmarks.textScreen.page;
      Config.reloadPage = true;
      Config.navigate(12);
    }
  }

  /*
   * Modo de visualización de imágenes. Reducimos las imágenes existentes en
   * la página para ajustarlas al icono de la lista.
   */
  public final void showImages()
  {
    if (Config.bookmarks.textScreen != null && Config.bookmarks.textScreen.page != null)
    {
      // Solicitar imágenes.
      try
      {
        int count;
        // The arrays are sized for every image slot in the page. index counts only the images
        // actually present, so only the first index entries get filled.
        Image[] images = new Image[count = Config.bookmarks.textScreen.page.imageCount];
        String text[] = new String[count];
        int index = 0;
        for (int i = 0; i < count; i++)
        {
          try
          {
            Image data;
            if ((data = Config.bookmarks.textScreen.page.images[i]) != null)
            {
              // Portrait images get a height of 16; others are scaled in proportion, so a 64 by 32
              // image gets 16 * 32 / 64 = 8.
              images[index] = Bookmarks.scaleImage(data, 0, data.getHeight() > data.getWidth() ? 16 : (16 * data.getHeight()) / data.getWidth());
              // Labels keep each image's 1-based position in the page, so a missing first image
              // makes the first entry "2".
              text[index] = String.valueOf(i + 1);
              index++;
            }
          }
          catch (Exception e)
          {
          }
        }
        // The list is shown only when at least one image was scaled. An exception on one image
        // skips it, and any other exception or an out-of-memory error leaves the current screen in
        // place.
        if (index > 0)
        {
          imagesList = new List(Encoder.text(368), Choice.IMPLICIT);
          for (int i = 0; i < index; i++)
          {
            imagesList.append(text[i], images[i]);
          }
          // Añadimos un comando de acceso.
          imagesList.addCommand(confirmCommand);
          imagesList.setCommandListener(this);
          Config.show(imagesList);
        }
      }
      catch (Exception e)
      {
      }
      catch (OutOfMemoryError e)
      {
      }
    }
  }

  /*
   Gestor de comandos.
   */
  public final void commandAction(
          Command command,
          Displayable displayable)
  {
    if (command == FakeDisplay.cmdMINIMIZE)
    {
      MultiME.midletMinimized();
      return;
    }
    // Back always calls returnToMain first. On the state picker, the list handling below still
    // runs afterwards, because this branch does not return.
    if (command == backCommand)
    {
      // Navegación Atrás.
      returnToMain();
    }
    else if (command == returnCommand)
    {
      // Mostramos la pantalla de vuelta a origen.
      Config.show(currentScreen);
    }
    else if (command == saveCommand)
    {
      // Almacenar y cerrar.
      if (displayable == generalForm)
      {
        // The gauge and choice values are copied into GeneralSettings, the mode is applied, and
        // the values are then saved through Encoder.
        GeneralSettings.speed = speedGauge.getValue();
        GeneralSettings.fastMode = generalChoice.isSelected(0);
        GeneralSettings.applyMode(GeneralSettings.fastMode);
        Encoder.save();
      }
      else if (displayable == cacheForm)
      {
        CacheSettings.cacheSize = cacheSizeGauge.getValue();
        CacheSettings.cacheEnabled = cacheChoice.isSelected(0);
        if (Encoder.percentEnabled)
        {
          CacheSettings.cachePercent = cachePercentGauge.getValue();
        }
        CacheSettings.apply();
        Encoder.save();
      }
      else if (displayable == proxyForm)
      {
        Config.secureProxy = proxyChoice.isSelected(0);
        Config.proxyText = proxyField.getString();
        // The host list is read only when it exists. The custom text is stored either way, and a
        // selected index of proxyHosts.length picks the custom text over a listed host.
        if (Config.proxyHosts != null && Config.proxyHosts.length > 0 && hostChoice != null && hostChoice.size() > 0)
        {
          int index = hostChoice.getSelectedIndex();
          String text;
          // Obtenemos el host de la lista o el valor personalizado.
          Config.customHost = hostField.getString();
          text = index < Config.proxyHosts.length ? Config.proxyHosts[index] : Config.customHost;
          Encoder.proxyUrl = "http://" + text + '/';
        }
        Encoder.applyProxy();
        Encoder.save();
      }
      else if (displayable == urlBox) // Dirección manual.
      {
        parseUrl(urlBox.getString());
      }
      else if (displayable == bookmarkList) // Lista de marcadores.
      {
        Encoder.save();
        if (Config.bookmarks != null)
        {
          Config.bookmarks.modified = false;
        }
      }
      else if (displayable == colorList) // Gestor de colores.
      {
        // commitColors runs before reloadColors(true), and the list that reload rebuilds is then
        // replaced by currentScreen below.
        Encoder.commitColors();
        reloadColors(true);
      }

      // Volvemos a la pantalla de origen.
      Config.show(currentScreen);
    }
    else if (command == editCommand)
    {
      // Determinamos qué opción de edición utilizar.
      if (displayable == colorList)
      {
        // Edit and delete map to navigation codes 11 and 10 from the colour list, and to 7 and 8
        // from any other screen.
        Config.navigate(11);
      }
      else
      {
        Config.navigate(7);
      }
    }
    else if (command == deleteCommand)
    {
      // Determinamos qué opción de borrado utilizar.
      if (displayable == colorList)
      {
        Config.navigate(10);
      }
      else
      {
        Config.navigate(8);
      }
    }
    else if (command == resetCommand) // Reestablecer colores.
    {
      // Reset reloads the palette without applying it and stays on the rebuilt colour list instead
      // of going back.
      reloadColors(false);
      return;
    }
    else if (command == cancelCommand)
    {
      // Cancel discards pending settings or colour changes, and any other screen simply closes.
      if (displayable == generalForm || displayable == cacheForm || displayable == bookmarkList)
      {
        Encoder.discardChanges();
      }
      else if (displayable == colorList)
      {
        Encoder.discardColors();
      }

      Config.show(currentScreen);
      return;
    }
    // Comandos personalizados.
    List list = null;
    // Save and any command not handled above fall through to this list handling; currentString is
    // the selected entry's label, or empty when nothing is selected.
    String currentString = "";
    if (displayable instanceof List) // Selección en listas.
    {
      list = (List) displayable;
      int index = list.getSelectedIndex();
      if (index != -1)
      {
        currentString = list.getString(index);
      }
      if (command == List.SELECT_COMMAND)
      {
        if (list == bookmarkList) // Lista de marcadores.
        {
          // Mostramos la lista de estados.
          selectedSlot = index;
          // For example, "#7: name" sets hashMode and takes slot 7 from charAt(1), while "3: name"
          // takes slot 3 from charAt(0).
          hashMode = currentString.length() > 0 && currentString.charAt(0) == '#';
          selectedSlot = (hashMode ? currentString.charAt(1) : currentString.charAt(0)) - 48;
          showStatePicker(selectedSlot, hashMode);
          return;
        }
        else if (list == colorList) // Gestor de colores.
        {
          // Remembered so that setColor and the next showColorList use this position.
          selectedColor = index;
          editColor();
          return;
        }
        else if (list == imagesList) // Gestor de imágenes.
        {
          // The label is the 1-based image number, so "2" gives pageIndex 1.
          Encoder.pageIndex = (short) (Integer.parseInt(currentString) - 1);
          openPage();
          return;
        }
      }
      else if (command == backCommand)
      {
        // The picked state is stored only once a slot has been chosen. The Bookmarks slot arrays
        // change in place and are saved with the bookmark list's save command.
        if (list == statePicker)
        {
          // Asignamos el estado a cada ranura.
          if (selectedSlot >= 0)
          {
            // The chosen position is turned back into a state index past the unlisted states.
            int state = -1;
            // This reverses the counting in showStatePicker: with state 1 unnamed, position 2
            // walks states 0, 2 and 3 and yields state 3.
            for (int position = -1; position < index; )
            {
              if (listed(++state))
              {
                position++;
              }
            }
            (hashMode ? Bookmarks.hashSlots : Bookmarks.stateSlots)[selectedSlot] = state;
          }
          // Cerramos el selector de estados y volvemos a lista de marcadores.
          showBookmarks();
          return;
        }
      }
    }
    if (command == confirmCommand)
    {
      // Confirm clears imagesList, then goes to the main screen from any screen except the state
      // picker, which goes back to the bookmark list without storing a state.
      imagesList = null;
      if (list == null || list != statePicker)
      {
        // Navegación accediendo al menú principal.
        returnToMain();
        return;
      }
      showBookmarks();
    }
  }
}
