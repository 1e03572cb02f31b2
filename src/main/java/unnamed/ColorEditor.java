/*
 * Lets the user set one colour with three gauges from 0 to 255 for red, green and blue, and shows
 * the value as "#RRGGBB" below them. Save passes the colour to the menu, and both Save and Cancel
 * go back to the colour list. Any other command goes to MenuController.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/*
 * Editor de un color: rojo, verde y azul.
 */
public final class ColorEditor extends Form implements CommandListener, ItemStateListener
{
  private final MenuController menu;
  private final Gauge red;
  private final Gauge green;
  private final Gauge blue;
  private final StringItem hex;
  private final Command saveCommand = new Command(Encoder.text(154), Command.OK, 1);
  private final Command cancelCommand = new Command(Encoder.text(155), Command.BACK, 0);

  public ColorEditor(
          MenuController menu,
          boolean mediumFont,
          int color)
  {
    super(Encoder.text(319));
    this.menu = menu;
    // Each gauge starts at its 8-bit channel of color; for example, 0x204080 gives 0x20, 0x40 and
    // 0x80.
    red = new Gauge(Encoder.text(515), true, 255, color >> 16 & 0xFF);
    green = new Gauge(Encoder.text(516), true, 255, color >> 8 & 0xFF);
    blue = new Gauge(Encoder.text(517), true, 255, color & 0xFF);
    hex = new StringItem(null, "");
    hex.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, mediumFont ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
    append(red);
    append(green);
    append(blue);
    append(hex);
    // Called once by hand so the hex text is set before any gauge moves.
    itemStateChanged(hex);
    addCommand(saveCommand);
    addCommand(cancelCommand);
    setCommandListener(this);
    setItemStateListener(this);
  }

  public final int getColor()
  {
    return red.getValue() << 16 | green.getValue() << 8 | blue.getValue();
  }

  // El texto sigue al color.
  public final void itemStateChanged(
          Item item)
  {
    // OR with 0x1000000 forces seven hex digits, so dropping the first one always leaves six with
    // leading zeros. Example: 0x00FF00 gives "100ff00", then "#00FF00".
    String text = Integer.toHexString(0x1000000 | getColor());
    hex.setText("#" + text.substring(1).toUpperCase());
  }

  public final void commandAction(
          Command command,
          Displayable displayable)
  {
    if (command == saveCommand)
    {
      menu.setColor(getColor());
    }
    // Minimizar lo atiende el menú.
    if (command == saveCommand || command == cancelCommand)
    {
      menu.showColorList();
    }
    else
    {
      menu.commandAction(command, displayable);
    }
  }
}
