/*
 * Immutable pair of a namespace URI and a prefix, each stored exactly as passed, null included.
 */
package gw.xml;

public final class XmlNamespace {
  private final String _uri;
  private final String _prefix;

  public XmlNamespace(String uri, String prefix) {
    _uri = uri;
    _prefix = prefix;
  }

  public String getNamespaceURI() {
    return _uri;
  }

  public String getPrefix() {
    return _prefix;
  }
}
