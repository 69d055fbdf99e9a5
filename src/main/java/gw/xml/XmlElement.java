package gw.xml;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * An XML element: its QName, element type data (null when untyped) and one type instance holding its
 * content. Generated element classes extend it; all its own readers are named get$... so that they
 * never take a schema property's name.
 */
public class XmlElement {
  protected XmlElementState _state;

  public XmlElement(int magic, QName qname, XmlElementTypeDataImpl typeData, XmlTypeInstanceTypeDataImpl typeInstanceTypeData, XmlTypeInstance typeInstance) {
    this(magic, new XmlElementState(qname, typeData, typeInstance, null));
  }

  /** A new element of the type data that returned XmlElement from asClass() last on this thread. */
  public XmlElement() {
    // Magic 0 is only checked against a typed state in a subclass.
    this(0, XmlElementTypeDataImpl.newFallbackState());
  }

  public XmlElement(int magic, XmlElementState state) {
    // A generated subclass passes its type name's hashCode as magic, so pairing a class with
    // another type's state throws. Plain XmlElement and untyped states skip the check.
    if (getClass() != XmlElement.class && state.getTypeData() != null && magic != state.getTypeData().getName().hashCode()) {
      throw new XmlException("Xml.Class.Mismatch", getClass().getName(), state.getTypeData().getName());
    }
    _state = state;
  }

  public QName get$QName() {
    return _state.getQName();
  }

  public XmlElementTypeDataImpl get$TypeData() {
    return _state.getTypeData();
  }

  public Class<? extends XmlElement> get$Class() {
    return getClass();
  }

  public XmlTypeInstance get$TypeInstance() {
    return _state.getTypeInstance();
  }

  public <T> T cast(Class<T> cls) {
    // Throws ClassCastException when this element is not an instance of cls.
    return cls.cast(this);
  }

  public XmlSimpleValue get$SimpleValue() {
    return get$TypeInstance().get$SimpleValue();
  }

  public void set$SimpleValue(XmlSimpleValue value) {
    get$TypeInstance().set$SimpleValue(value);
  }

  public List<XmlElement> get$Children() {
    return get$TypeInstance().get$Children();
  }

  /** The text of the unqualified attribute with this local name, or null. */
  public String get$AttributeValue(String localName) {
    // A QName with only a local name has the empty namespace, so only unqualified attributes are
    // found.
    XmlSimpleValue value = get$TypeInstance().get$AttributeSimpleValue(new QName(localName));
    return value == null ? null : value.getStringValue();
  }

  /** The text content, or null. */
  public String get$Text() {
    XmlSimpleValue value = get$SimpleValue();
    return value == null ? null : value.getStringValue();
  }

  /** Resolves a prefixed name such as "tns:Foo" with the namespace declarations in scope here. */
  public QName get$ResolvedQName(String prefixedName) {
    int colon = prefixedName.indexOf(':');
    String prefix = colon < 0 ? "" : prefixedName.substring(0, colon);
    // The empty prefix looks up the default namespace.
    String uri = _state.getNamespaces().get(prefix);
    if (uri == null && colon >= 0) {
      throw new IllegalArgumentException("Undeclared namespace prefix in " + prefixedName);
    }
    // With no colon, index -1 makes the local part the whole name. An unbound default namespace
    // gives the empty namespace.
    return new QName(uri == null ? "" : uri, prefixedName.substring(colon + 1), prefix);
  }

  @Override
  public String toString() {
    return "<" + get$QName() + ">";
  }
}
