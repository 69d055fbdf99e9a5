/*
 * Models an element declaration, local or global, or a reference to a global one. Names, types and
 * substitution heads are kept as QNames and looked up through the schema index on each call. A
 * reference takes its name and type from the global declaration, since the parser gives it no name
 * of its own.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlSchemaUtil;

import javax.xml.namespace.QName;

/** A global or local element declaration, or a reference (refName) to a global one. */
public class XmlSchemaElement extends XmlSchemaParticle {
  private final QName _name;
  public final boolean topLevel;
  public QName refName;
  public QName typeName;
  public XmlSchemaType inlineType;
  public QName substitutionGroup;
  public String defaultValue;
  public String fixedValue;
  public boolean isAbstract;

  public XmlSchemaElement(SchemaIndex schemaIndex, QName name, boolean topLevel) {
    super(schemaIndex);
    _name = name;
    this.topLevel = topLevel;
  }

  public QName getQName() {
    return refName != null ? getRef().getQName() : _name;
  }

  /** The declaration itself, or the global one it refers to. */
  public XmlSchemaElement getRef() {
    return refName == null ? this : getSchemaIndex().getXmlSchemaElementByQName(refName);
  }

  public XmlSchemaType getType() {
    if (refName != null) {
      return getRef().getType();
    }
    if (inlineType != null) {
      return inlineType;
    }
    if (typeName != null) {
      return getSchemaIndex().getXmlSchemaTypeByQName(typeName);
    }
    // With no ref, inline type or type name, the type comes from the substitution group head, else
    // xs:anyType. Example: an element with substitutionGroup h, where h has type T, gets T.
    XmlSchemaElement head = getSubstitutionGroupHead();
    return head != null ? head.getType() : getSchemaIndex().getXmlSchemaTypeByQName(XmlSchemaUtil.ANY_TYPE_QNAME);
  }

  public XmlSchemaElement getSubstitutionGroupHead() {
    return substitutionGroup == null ? null : getSchemaIndex().getXmlSchemaElementByQName(substitutionGroup);
  }

  @Override
  public XmlElementTypeDataImpl getTypeData() {
    return (XmlElementTypeDataImpl) super.getTypeData();
  }

  @Override
  public String toString() {
    return "element " + (refName != null ? "ref " + refName : _name) + " in " + getSchemaIndex();
  }
}
