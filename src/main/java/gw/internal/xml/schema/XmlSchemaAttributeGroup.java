/*
 * A named attributeGroup: its own attributes, the QNames of nested groups it refers to, and
 * whether it allows anyAttribute.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class XmlSchemaAttributeGroup extends XmlSchemaObject {
  public final QName name;
  public final List<XmlSchemaAttribute> attributes = new ArrayList<XmlSchemaAttribute>();
  public final List<QName> attributeGroupRefs = new ArrayList<QName>();
  public boolean anyAttribute;

  public XmlSchemaAttributeGroup(SchemaIndex schemaIndex, QName name) {
    super(schemaIndex);
    this.name = name;
  }
}
