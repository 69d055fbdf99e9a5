package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlTypeDataImpl;

/**
 * A declaration of a parsed schema. References to other declarations are kept as QNames and resolved
 * on first use through the schema index, never while the schemas are being parsed.
 */
public abstract class XmlSchemaObject {
  private final SchemaIndex _schemaIndex;

  protected XmlSchemaObject(SchemaIndex schemaIndex) {
    _schemaIndex = schemaIndex;
  }

  public SchemaIndex getSchemaIndex() {
    return _schemaIndex;
  }

  /**
   * indexLocals relies on this being null for a declaration whose type data is not yet registered.
   */
  public XmlTypeDataImpl getTypeData() {
    return SchemaIndex.getTypeDataBySchemaObject(this);
  }
}
