/*
 * Holds the compositor parsed from a named group definition.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import javax.xml.namespace.QName;

public class XmlSchemaGroup extends XmlSchemaObject {
  public final QName name;
  public XmlSchemaModelGroup particle;

  public XmlSchemaGroup(SchemaIndex schemaIndex, QName name) {
    super(schemaIndex);
    this.name = name;
  }
}
