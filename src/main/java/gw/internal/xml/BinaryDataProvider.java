/*
 * Supplies bytes on demand; reading them may fail with IOException.
 */
package gw.internal.xml;

import java.io.IOException;

public interface BinaryDataProvider {
  byte[] getBytes() throws IOException;
}
