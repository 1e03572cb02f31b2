package unnamed;

import java.io.ByteArrayOutputStream;

// growable byte buffer for data written to storage
public final class ByteSink extends ByteArrayOutputStream {
}
