/*
 * A closable lock whose close may throw any exception, usable in try-with-resources.
 */
package gw.internal.xml;

public interface XmlModuleLock extends AutoCloseable {
  @Override
  void close() throws Exception;
}
