package gw.xml;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;

import javax.xml.namespace.QName;

/** The base class of generated elements whose type is a built-in simple type. */
public class XmlSimpleTypeElement extends XmlElement {
  /** The type data of xs:anySimpleType. */
  protected static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = null;

  public XmlSimpleTypeElement(int magic, QName qname, XmlElementTypeDataImpl typeData, XmlTypeInstanceTypeDataImpl typeInstanceTypeData, XmlTypeInstance typeInstance) {
    super(magic, qname, typeData, typeInstanceTypeData, typeInstance);
  }

  public XmlSimpleTypeElement(int magic, XmlElementState state) {
    super(magic, state);
  }

  public void set$Value(Object value) {
    throw new UnsupportedOperationException();
  }
}
