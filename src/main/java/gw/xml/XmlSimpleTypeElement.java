/*
 * Both constructors pass their arguments straight to XmlElement. set$Value stores a value by
 * asking the type instance's own type data to set its "Value" property. The shared
 * TYPEINSTANCETYPE resolves the xs:anySimpleType type data lazily, on first get, from the
 * xmlschema resource of the Gw module.
 */
package gw.xml;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.modules.Gw;

import javax.xml.namespace.QName;

/** The base class of generated elements whose type is a built-in simple type. */
public class XmlSimpleTypeElement extends XmlElement {
  /** The type data of xs:anySimpleType. */
  @SuppressWarnings("unchecked")
  protected static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) CodegenRuntimeSupport.lazyTypeData(
    CodegenRuntimeSupport.makeSchemaAccess(Gw.INSTANCE, "gw.xsd.w3c.xmlschema"), "gw.xsd.w3c.xmlschema.types.simple.AnySimpleType", null);

  public XmlSimpleTypeElement(int magic, QName qname, XmlElementTypeDataImpl typeData, XmlTypeInstanceTypeDataImpl typeInstanceTypeData, XmlTypeInstance typeInstance) {
    super(magic, qname, typeData, typeInstanceTypeData, typeInstance);
  }

  public XmlSimpleTypeElement(int magic, XmlElementState state) {
    super(magic, state);
  }

  /**
   * The cast requires the type data to be an XmlTypeInstanceTypeDataImpl, or a ClassCastException
   * is thrown.
   */
  public void set$Value(Object value) {
    ((XmlTypeInstanceTypeDataImpl) get$TypeInstance().get$TypeData()).setPropertyValue(get$TypeInstance(), "Value", value);
  }
}
