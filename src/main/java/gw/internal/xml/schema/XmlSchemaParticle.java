package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

/** A piece of a content model; maxOccurs is Integer.MAX_VALUE for unbounded. */
public abstract class XmlSchemaParticle extends XmlSchemaObject {
  /**
   * Both default to 1, as in XSD when minOccurs and maxOccurs are absent.
   */
  public int minOccurs = 1;
  public int maxOccurs = 1;

  protected XmlSchemaParticle(SchemaIndex schemaIndex) {
    super(schemaIndex);
  }
}
