package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

/** An xs:any wildcard: matching children are kept untyped. */
public class XmlSchemaAny extends XmlSchemaParticle {
  /**
   * Flattening turns each wildcard into a child with a null element.
   */
  public XmlSchemaAny(SchemaIndex schemaIndex) {
    super(schemaIndex);
  }
}
