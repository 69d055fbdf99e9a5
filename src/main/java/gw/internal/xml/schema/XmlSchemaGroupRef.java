/*
 * A particle naming a group by QName; getGroup looks it up in the schema index on each call.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import javax.xml.namespace.QName;

public class XmlSchemaGroupRef extends XmlSchemaParticle {
  public final QName refName;

  public XmlSchemaGroupRef(SchemaIndex schemaIndex, QName refName) {
    super(schemaIndex);
    this.refName = refName;
  }

  public XmlSchemaGroup getGroup() {
    return getSchemaIndex().getXmlSchemaGroupByQName(refName);
  }
}
