package gw.internal.xml;

import gw.internal.xml.schema.XmlSchemaObject;
import gw.xml.TypeRef;

import javax.xml.namespace.QName;

/**
 * A property of a type instance: an attribute, a child element, or the simple content "Value"
 * (kind null, schema object the type).
 */
public class XmlSchemaProperty {
  private final String _propertyName;
  /**
   * Null for the simple content property, so code switching on kind must handle null.
   */
  private final XmlSchemaPropertyType _kind;
  private final QName _qname;
  /**
   * Never a list type for a plural property; isPlural tells whether there are many.
   */
  private final TypeRef _propertyType;
  private final boolean _plural;
  /**
   * For the Value property this is the type, not an element or attribute declaration.
   */
  private final XmlSchemaObject _xmlSchemaObject;

  public XmlSchemaProperty(String propertyName, XmlSchemaPropertyType kind, QName qname, TypeRef propertyType, boolean plural, XmlSchemaObject xmlSchemaObject) {
    _propertyName = propertyName;
    _kind = kind;
    _qname = qname;
    _propertyType = propertyType;
    _plural = plural;
    _xmlSchemaObject = xmlSchemaObject;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public XmlSchemaPropertyType getKind() {
    return _kind;
  }

  public QName getQName() {
    return _qname;
  }

  /** The singular type: for a plural property, the type of one item. */
  public TypeRef getPropertyType() {
    return _propertyType;
  }

  public boolean isPlural() {
    return _plural;
  }

  public XmlSchemaObject getXmlSchemaObject() {
    return _xmlSchemaObject;
  }
}
