/*
 * The byte-array provider must reject both a null and an empty array with
 * IllegalArgumentException. The path provider must return the file's bytes with every carriage
 * return removed.
 */
package gw.internal.xml;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import static org.junit.Assert.*;

public class BinaryDataProviderTest {
  @Test
  public void emptyArrayRefused() {
    for (byte[] b : new byte[][]{null, {}}) {
      try {
        new ByteArrayBinaryDataProvider(b);
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void pathDropsCr() throws Exception {
    Path p = Files.createTempFile("bdp", ".xsd");
    p.toFile().deleteOnExit();
    Files.write(p, "a\r\nb\rc".getBytes(StandardCharsets.UTF_8));
    assertEquals("a\nbc", new String(new PathBinaryDataProvider(p).getBytes(), StandardCharsets.UTF_8));
  }
}
