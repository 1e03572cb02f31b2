/*
 * Gives the UI its texts and keeps the saved settings in the "settings" record store as one
 * record, written by save and read back by read. That record is a palette count and colours,
 * followed by every other option in a fixed order, so read and save must list fields in the same
 * order. applyProxy builds serverUrl from the manual address or proxyUrl. encode and decode
 * convert chars to and from UTF-8 in one, two or three bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
 * Textos, opciones guardadas y codificación UTF-8.
 */
public final class Encoder
{
  // Servidor por defecto y servidor en uso.
  public static String proxyUrl = "";
  public static String serverUrl = "";

  // Dirección manual.
  public static String segment1;
  public static String segment2;
  public static String segment3;

  public static boolean percentEnabled = false;

  // Imagen pedida a la página (-1: ninguna).
  public static short pageIndex = -1;

  public static int colorPalette[];

  private static RecordStore store;

  /**
   * The string table is not part of this source: every text is the placeholder "[id]".
   */
  public static String text(
          int id)
  {
    return "[" + id + "]";
  }

  public static String property(
          String key)
  {
    return System.getProperty(key);
  }

  /**
   * The manual address wins when its three segments are set; a chained proxy goes in front.
   */
  public static void applyProxy()
  {
    String url = isSet(segment1) && isSet(segment2) && isSet(segment3) ? "http://" + segment1 + '.' + segment2 + '.' + segment3 + '/' : proxyUrl;
    serverUrl = Config.secureProxy ? Config.proxyText + url : url;
  }

  private static boolean isSet(
          String segment)
  {
    return segment != null && segment.length() != 0;
  }

  /**
   * Opens the "settings" store and reads it; with nothing saved the defaults are saved.
   */
  public static void load()
  {
    colorPalette = Bookmarks.palette;
    try
    {
      store = RecordStore.openRecordStore("settings", true);
      // On a new store, save writes the current defaults as the first record, record 1, which read
      // expects.
      if (store.getNumRecords() == 0)
      {
        save();
      }
    }
    catch (Exception e)
    {
      Bookmarks.saved = false;
    }
    read(true);
    applyProxy();
  }

  private static void read(
          boolean all)
  {
    try
    {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      // The palette length comes first as a short, so a palette of any saved length is read and
      // then resized to four entries.
      int palette[] = new int[in.readShort()];
      for (int i = 0; i < palette.length; i++)
      {
        palette[i] = in.readInt();
      }
      Bookmarks.palette = palette;
      Bookmarks.resizePalette(Bookmarks.defaultPalette.length);
      colorPalette = Bookmarks.palette;
      if (all)
      {
        GeneralSettings.speed = in.readInt();
        GeneralSettings.fastMode = in.readBoolean();
        CacheSettings.cacheSize = in.readInt();
        CacheSettings.cachePercent = in.readInt();
        CacheSettings.cacheEnabled = in.readBoolean();
        Config.secureProxy = in.readBoolean();
        Config.proxyText = in.readUTF();
        Config.customHost = in.readUTF();
        proxyUrl = in.readUTF();
        segment1 = optional(in.readUTF());
        segment2 = optional(in.readUTF());
        segment3 = optional(in.readUTF());
        // The slot bytes are interleaved, one stateSlots value then one hashSlots value per digit,
        // as save writes them.
        for (int i = 0; i < Bookmarks.stateSlots.length; i++)
        {
          Bookmarks.stateSlots[i] = in.readByte();
          Bookmarks.hashSlots[i] = in.readByte();
        }
        Config.textLimit = in.readInt();
        Config.textBudget = in.readInt();
      }
    }
    catch (Exception e)
    {
      // Sin opciones guardadas quedan las actuales.
    }
  }

  private static String optional(
          String text)
  {
    return text.length() == 0 ? null : text;
  }

  public static void save()
  {
    try
    {
      ByteArrayOutputStream sink = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(sink);
      // Field order must match read, which takes the palette alone when all is false.
      out.writeShort(colorPalette.length);
      for (int i = 0; i < colorPalette.length; i++)
      {
        out.writeInt(colorPalette[i]);
      }
      out.writeInt(GeneralSettings.speed);
      out.writeBoolean(GeneralSettings.fastMode);
      out.writeInt(CacheSettings.cacheSize);
      out.writeInt(CacheSettings.cachePercent);
      out.writeBoolean(CacheSettings.cacheEnabled);
      out.writeBoolean(Config.secureProxy);
      out.writeUTF(Config.proxyText);
      out.writeUTF(Config.customHost);
      out.writeUTF(proxyUrl);
      out.writeUTF(segment1 == null ? "" : segment1);
      out.writeUTF(segment2 == null ? "" : segment2);
      out.writeUTF(segment3 == null ? "" : segment3);
      for (int i = 0; i < Bookmarks.stateSlots.length; i++)
      {
        out.writeByte(Bookmarks.stateSlots[i]);
        out.writeByte(Bookmarks.hashSlots[i]);
      }
      out.writeInt(Config.textLimit);
      out.writeInt(Config.textBudget);
      byte data[] = sink.toByteArray();
      // An empty store gets a new record; otherwise record 1 is overwritten.
      if (store.getNumRecords() == 0)
      {
        store.addRecord(data, 0, data.length);
      }
      else
      {
        store.setRecord(1, data, 0, data.length);
      }
    }
    catch (Exception e)
    {
      Bookmarks.saved = false;
    }
  }

  public static void discardChanges()
  {
    read(true);
  }

  public static void commitColors()
  {
    save();
  }

  public static void discardColors()
  {
    // Rereads only the palette and throws away unsaved colour edits; clearing the caches makes the
    // canvas use the colours again.
    read(false);
    Config.bookmarks.colorCache = null;
    Config.bookmarks.listCache = null;
    Config.bookmarks.refresh();
  }

  public static void release()
  {
    try
    {
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // Ya cerrado.
    }
  }

  /**
   * UTF-8; with zeroTwoBytes the char 0 takes the two-byte form.
   */
  public static int encode(
          char src[],
          int offset,
          int length,
          byte dst[],
          int pos,
          boolean zeroTwoBytes)
  {
    int start = pos;
    for (int i = offset; i < offset + length; i++)
    {
      char c = src[i];
      // With zeroTwoBytes, char 0 skips this branch and becomes the two bytes 0xC0 0x80.
      if (c < 0x80 && (c != 0 || !zeroTwoBytes))
      {
        dst[pos++] = (byte) c;
      }
      else if (c < 0x800)
      {
        // Example: 'é' (0xE9) gives 0xC0 | 3 = 0xC3 and 0x80 | 0x29 = 0xA9.
        dst[pos++] = (byte) (0xC0 | c >> 6);
        dst[pos++] = (byte) (0x80 | c & 0x3F);
      }
      else
      {
        dst[pos++] = (byte) (0xE0 | c >> 12);
        dst[pos++] = (byte) (0x80 | c >> 6 & 0x3F);
        dst[pos++] = (byte) (0x80 | c & 0x3F);
      }
    }
    return pos - start;
  }

  public static int decode(
          byte src[],
          int offset,
          int length,
          char dst[],
          int pos)
  {
    int start = pos;
    int end = offset + length;
    for (int i = offset; i < end;)
    {
      int b = src[i++] & 0xFF;
      // A lead byte is only combined with the bytes after it if enough remain before end;
      // otherwise it is stored as a char of its own value.
      if (b >= 0xE0 && i + 1 < end)
      {
        b = (b & 0x0F) << 12 | (src[i++] & 0x3F) << 6 | src[i++] & 0x3F;
      }
      else if (b >= 0xC0 && i < end)
      {
        // Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        b = (b & 0x1F) << 6 | src[i++] & 0x3F;
      }
      dst[pos++] = (char) b;
    }
    return pos - start;
  }
}
