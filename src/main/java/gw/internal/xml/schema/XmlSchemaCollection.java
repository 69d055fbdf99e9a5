/*
 * Gathers the schemas of one resource in the order they are added. Each IfValid lookup scans the
 * schemas in that order and returns the first match, so an earlier schema shadows a later one
 * declaring the same QName; a miss gives null. getTypeByQName throws NotFoundException on a miss
 * instead.
 */
package gw.internal.xml.schema;

import gw.internal.xml.NotFoundException;

import java.util.LinkedHashSet;

import javax.xml.namespace.QName;

/** The schemas parsed from one schema resource. */
public class XmlSchemaCollection {
  /**
   * The add order decides lookup precedence; XmlSchema does not override equals, so re-adding the
   * same instance keeps its first position.
   */
  private final LinkedHashSet<XmlSchema> _schemas = new LinkedHashSet<XmlSchema>();

  public void addSchema(XmlSchema schema) {
    _schemas.add(schema);
  }

  public LinkedHashSet<XmlSchema> getXmlSchemas() {
    return _schemas;
  }

  public XmlSchemaElement getElementByQNameIfValid(QName qname) {
    for (XmlSchema schema : _schemas) {
      XmlSchemaElement element = schema.getElements().get(qname);
      if (element != null) {
        return element;
      }
    }
    return null;
  }

  public XmlSchemaAttribute getAttributeByQNameIfValid(QName qname) {
    for (XmlSchema schema : _schemas) {
      XmlSchemaAttribute attribute = schema.getAttributes().get(qname);
      if (attribute != null) {
        return attribute;
      }
    }
    return null;
  }

  public XmlSchemaType getTypeByQNameIfValid(QName qname) {
    for (XmlSchema schema : _schemas) {
      XmlSchemaType type = schema.getTypes().get(qname);
      if (type != null) {
        return type;
      }
    }
    return null;
  }

  public XmlSchemaType getTypeByQName(QName qname) {
    XmlSchemaType type = getTypeByQNameIfValid(qname);
    if (type == null) {
      throw new NotFoundException("Type " + qname + " not found");
    }
    return type;
  }
}
