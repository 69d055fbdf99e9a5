package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;

import javax.xml.namespace.QName;

/** A named or anonymous type; baseTypeName is null for xs:anyType and for a restriction of an anonymous simple type. */
public abstract class XmlSchemaType extends XmlSchemaObject {
  private final QName _qname;
  /**
   * The parser sets xs:anyType for complex types and xs:anySimpleType for lists and unions, unless
   * a restriction or extension names a base.
   */
  public QName baseTypeName;

  protected XmlSchemaType(SchemaIndex schemaIndex, QName qname) {
    super(schemaIndex);
    _qname = qname;
  }

  /** Null for an anonymous type. */
  public QName getQName() {
    return _qname;
  }

  public String getName() {
    return _qname == null ? null : _qname.getLocalPart();
  }

  public XmlSchemaType getBaseType() {
    // Resolved through the schema index on each call. Null when baseTypeName is null.
    return baseTypeName == null ? null : getSchemaIndex().getXmlSchemaTypeByQName(baseTypeName);
  }

  @Override
  public XmlTypeInstanceTypeDataImpl getTypeData() {
    return (XmlTypeInstanceTypeDataImpl) super.getTypeData();
  }

  @Override
  public String toString() {
    return (_qname == null ? "anonymous type" : "type " + _qname) + " in " + getSchemaIndex();
  }
}
