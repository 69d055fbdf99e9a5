/*
 * A named lock kind; toString returns only the name given at construction.
 */
package gw.internal.xml;

public final class XmlModuleLockType {
  private final String _name;

  public XmlModuleLockType(String name) {
    _name = name;
  }

  @Override
  public String toString() {
    return _name;
  }
}
