/*
 * Decodes a byte array as UTF-8 text.
 */
package gw.internal.xml.util;

import java.nio.charset.StandardCharsets;

public final class StreamUtil {
  public static String toString(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
