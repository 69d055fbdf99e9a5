package gw.internal.xml;

import gw.xml.XmlTypeInstance;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

/** The state of an element: its name, type data (null when untyped), content and in-scope namespaces. */
public class XmlElementState {
  private final QName _qname;
  private final XmlElementTypeDataImpl _typeData;
  /**
   * Not final: setTypeInstance may replace the content after construction.
   */
  private XmlTypeInstance _typeInstance;
  private final Map<String, String> _namespaces;

  public XmlElementState(QName qname, XmlElementTypeDataImpl typeData, XmlTypeInstance typeInstance, Map<String, String> namespaces) {
    _qname = qname;
    _typeData = typeData;
    _typeInstance = typeInstance;
    // getNamespaces never returns null.
    _namespaces = namespaces == null ? Collections.<String, String>emptyMap() : namespaces;
  }

  public QName getQName() {
    return _qname;
  }

  public XmlElementTypeDataImpl getTypeData() {
    return _typeData;
  }

  public XmlTypeInstance getTypeInstance() {
    return _typeInstance;
  }

  public void setTypeInstance(XmlTypeInstance typeInstance) {
    _typeInstance = typeInstance;
  }

  /** Namespace URIs by prefix ("" for the default namespace) in scope where the element was parsed. */
  public Map<String, String> getNamespaces() {
    // The map given at construction, not a copy; the parser passes the same map to every element
    // that declares no new prefixes.
    return _namespaces;
  }
}
