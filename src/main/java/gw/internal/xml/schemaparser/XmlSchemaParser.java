package gw.internal.xml.schemaparser;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.module.Resource;
import gw.internal.xml.schema.XmlSchema;
import gw.xml.XmlElement;

/** Builds the schema model from an untyped schema document. */
public class XmlSchemaParser {
  /**
   * Parses a schema document (or, with into set, an included one into its includer's schema).
   *
   * @param chameleonNamespace the includer's target namespace for an included schema without one, else null
   * @param included true when schemaXml is an included document
   * @param into the includer's schema for an included document, else null (a new schema is made)
   */
  public static XmlSchema parseSchema(SchemaIndex schemaIndex, XmlElement schemaXml, String chameleonNamespace, Resource resource, XmlSchemaParseContext context, boolean included, XmlSchema into) {
    throw new UnsupportedOperationException();
  }
}
