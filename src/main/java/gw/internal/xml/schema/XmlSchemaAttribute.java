/*
 * Models an attribute declaration or use whose type and reference are kept as QNames and resolved
 * through the schema index on each call. When refName is set, getQName and getType come from the
 * global declaration of that name, while use, default and fixed stay with the referencing use.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlAttributeTypeDataImpl;

import javax.xml.namespace.QName;

/** A global or local attribute declaration, or a reference (refName) to a global one. */
public class XmlSchemaAttribute extends XmlSchemaObject {
  private final QName _name;
  public final boolean topLevel;
  public QName refName;
  public QName typeName;
  public XmlSchemaSimpleType inlineType;
  /** optional, required or prohibited. */
  public String use = "optional";
  public String defaultValue;
  public String fixedValue;

  public XmlSchemaAttribute(SchemaIndex schemaIndex, QName name, boolean topLevel) {
    super(schemaIndex);
    _name = name;
    this.topLevel = topLevel;
  }

  public QName getQName() {
    return refName != null ? getRef().getQName() : _name;
  }

  public XmlSchemaAttribute getRef() {
    return refName == null ? this : getSchemaIndex().getXmlSchemaAttributeByQName(refName);
  }

  public XmlSchemaSimpleType getType() {
    if (refName != null) {
      return getRef().getType();
    }
    // An inline simple type wins over typeName; the parser sets typeName to anySimpleType when the
    // attribute has neither and no ref.
    return inlineType != null ? inlineType : getSchemaIndex().getXmlSchemaSimpleTypeByQName(typeName);
  }

  /** The fixed or default value of the use, else of the referenced declaration. */
  public String getDefaultValue() {
    String value = fixedValue != null ? fixedValue : defaultValue;
    // Example: a ref use with no default or fixed of its own, pointing at a global with default
    // "x", yields "x"; a fixed on the use wins over its own default and the global's.
    return value == null && refName != null ? getRef().getDefaultValue() : value;
  }

  @Override
  public XmlAttributeTypeDataImpl getTypeData() {
    return (XmlAttributeTypeDataImpl) super.getTypeData();
  }

  @Override
  public String toString() {
    return "attribute " + (refName != null ? "ref " + refName : _name) + " in " + getSchemaIndex();
  }
}
