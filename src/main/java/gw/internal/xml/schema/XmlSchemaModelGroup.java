/*
 * Compositor particle whose items are kept in document order; the parser drops children that are
 * not particles.
 */
package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import java.util.ArrayList;
import java.util.List;

/** A sequence, choice or all. */
public class XmlSchemaModelGroup extends XmlSchemaParticle {
  public enum Kind {
    SEQUENCE, CHOICE, ALL
  }

  public final Kind kind;
  public final List<XmlSchemaParticle> items = new ArrayList<XmlSchemaParticle>();

  public XmlSchemaModelGroup(SchemaIndex schemaIndex, Kind kind) {
    super(schemaIndex);
    this.kind = kind;
  }
}
