package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;

public class ReaderTest extends Harness {
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  DataOutputStream out = new DataOutputStream(bytes);

  RecordReader reader() throws IOException {
    return new RecordReader(new ByteArrayInputStream(bytes.toByteArray()), false);
  }

  @Test
  public void accentedLineIsShownAsWritten() throws Exception {
    start();
    File index = new File(pages, "index");
    byte[] before = Files.readAllBytes(index.toPath());
    Files.write(index.toPath(), "Títle\nCafé, ñandú, Ærø €\n".getBytes("UTF-8"));
    try {
      home();
      assertEquals("Títle", page().title);
      assertEquals("Café, ñandú, Ærø €", page().lines.elementAt(0));
    } finally {
      Files.write(index.toPath(), before);
      home();
    }
    assertEquals(2, page().imageCount);
  }

  @Test
  public void headerFieldsByVersion() throws Exception {
    for (int version : new int[] {4, 5, 12, 20}) {
      bytes.reset();
      out.writeByte(version);
      out.write(new byte[28]);
      if (version > 4) {
        out.writeShort(7); // extra length
      }
      if (version > 5) {
        out.writeByte(3); // colour mode
      }
      if (version > 12) {
        out.writeShort(9); // max depth
        out.writeShort(0);
      }
      out.writeUTF("T" + version);
      RecordReader r = new RecordReader(new ByteArrayInputStream(bytes.toByteArray()), true);
      r.readHeader();
      assertEquals("T" + version, r.title);
      assertEquals(version > 4 ? 7 : 0, r.extraLength);
      assertEquals(version > 5 ? 3 : 0, r.colorMode);
      assertEquals(version > 12 ? 9 : 0xFFFF, r.maxDepth);
    }
  }

  @Test
  public void commandsFlagsAndEnds() throws Exception {
    out.writeByte('+');
    out.writeByte('N');
    out.writeUTF("marked");
    out.writeByte('C');
    out.writeByte('s');
    out.writeUTF("key");
    out.writeByte(1);
    out.writeShort(5);
    out.writeByte('a');
    out.writeUTF("k");
    out.writeUTF("v");
    RecordReader r = reader();
    ReadCommand cmd = r.readNext();
    assertEquals('N', cmd.command);
    assertTrue(cmd.marked);
    r.readNext(); // 'C'
    cmd = r.readNext();
    assertTrue(cmd.pending);
    assertEquals(5, cmd.shortValue);
    assertFalse(r.readNext().pending);
    assertTrue(r.hasMore);
    assertEquals(0, r.readNext().command); // ends without 'Q'
    assertFalse(r.hasMore);
  }

  @Test
  public void longStringAndShortSkipBlockFail() throws Exception {
    out.writeByte('T');
    out.writeShort(1537);
    out.write(new byte[1537]);
    try {
      reader().readNext();
      fail();
    } catch (IOException e) {
      // longer than the 1536-byte buffer
    }
    bytes.reset();
    bytes.write(new byte[] {'\\', 0, 0, 0, 10, 1, 2});
    try {
      reader().readNext();
      fail();
    } catch (IOException e) {
      // 10 to skip, 2 there
    }
  }

  @Test
  public void utf8RoundTripAndBufferedInput() throws Exception {
    char[] text = "añ€\u0000z".toCharArray();
    byte[] utf = new byte[15];
    int n = Encoder.encode(text, 0, text.length, utf, 0, true);
    assertEquals(9, n); // 1 + 2 + 3 + 2 (char 0) + 1
    char[] back = new char[n];
    assertEquals(text.length, Encoder.decode(utf, 0, n, back, 0));
    assertEquals(new String(text), new String(back, 0, text.length));
    assertEquals(8, Encoder.encode(text, 0, text.length, utf, 0, false));

    byte[] data = new byte[1300];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    BufferedInput in = new BufferedInput(new ByteArrayInputStream(data), 512);
    byte[] read = new byte[1300];
    read[0] = (byte) in.read();
    int got = 1;
    for (int r; (r = in.read(read, got, 1300 - got)) > 0;) {
      got += r;
    }
    assertArrayEquals(data, read);
    assertEquals(-1, in.read());
  }
}
