package gw.internal.xml;

import javax.xml.namespace.NamespaceContext;

/**
 * What a simple value needs from its place in a document: the namespace context that resolves
 * QName prefixes (null outside a document).
 */
public class XmlDeserializationContext {
  private final NamespaceContext _namespaceContext;

  /**
   * The parser passes its open element frame, so QName prefixes resolve against the namespaces in
   * scope at that element.
   */
  public XmlDeserializationContext(NamespaceContext namespaceContext) {
    _namespaceContext = namespaceContext;
  }

  public NamespaceContext getNamespaceContext() {
    return _namespaceContext;
  }
}
