// Stand-in for the page server (not the project's code): plain Java SE. GET /name turns the file
// `name` of the page folder ("index" for "/") into a document in the format RecordReader reads.
// The first line of the file is the title; a line naming a .png file of the folder becomes an
// image; every other line is a text line. With the query image=N the document holds image N alone.
// Arguments: port, page folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;

public final class PageServer {
  public static HttpServer start(int port, final File folder) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> {
      String name = ex.getRequestURI().getPath().substring(1);
      File file = new File(folder, name.isEmpty() ? "index" : name);
      String query = ex.getRequestURI().getQuery();
      int image = query != null && query.startsWith("image=") ? Integer.parseInt(query.substring(6)) : -1;
      byte[] doc = file.isFile() ? document(file, image) : null;
      ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
      ex.sendResponseHeaders(doc == null ? 404 : 200, doc == null ? -1 : doc.length);
      try (OutputStream out = ex.getResponseBody()) {
        if (doc != null) {
          out.write(doc);
        }
      }
    });
    server.start();
    return server;
  }

  static byte[] document(File file, int image) throws IOException {
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(body);
    int images = 0;
    for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
      File png = new File(file.getParentFile(), line.trim());
      if (line.trim().endsWith(".png") && png.isFile()) {
        if (image < 0 || image == images) {
          byte[] data = Files.readAllBytes(png.toPath());
          BufferedImage img = ImageIO.read(png);
          out.writeByte('D');
          out.writeShort(image < 0 ? images : 0);
          out.writeInt(data.length);
          out.write(data);
          out.writeByte('I');
          out.writeShort(0);
          out.writeShort(0);
          out.writeShort(img.getHeight());
          string(out, line.trim());
        }
        images++;
      } else if (image < 0) {
        out.writeByte('T');
        string(out, line);
      }
    }
    out.writeByte('Q');
    ByteArrayOutputStream doc = new ByteArrayOutputStream();
    DataOutputStream head = new DataOutputStream(doc);
    head.writeByte(20); // format version
    head.writeInt(0); // header length
    for (int i = 0; i < 5; i++) {
      head.writeShort(0); // record count, table and data offsets
    }
    head.writeInt(0);
    head.writeShort(240); // page width
    head.writeShort(12); // font size
    head.writeShort(0);
    head.writeShort(0);
    head.writeShort(lines.size()); // page height
    head.writeShort(0); // extra length
    head.writeByte(1); // colour mode
    head.writeShort(1); // max depth
    head.writeShort(0);
    head.writeUTF(lines.isEmpty() ? "" : lines.get(0));
    head.writeByte('1');
    head.writeInt(body.size());
    body.writeTo(head);
    return doc.toByteArray();
  }

  static void string(DataOutputStream out, String s) throws IOException {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.writeShort(b.length);
    out.write(b);
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("page server on 127.0.0.1:" + args[0] + " serving " + args[1]);
  }
}
