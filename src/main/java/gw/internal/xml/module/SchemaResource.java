/*
 * Adds a schema source and its index to a Resource; the resource's data provider is the source's
 * own, so raw bytes and source read the same data.
 */
package gw.internal.xml.module;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.SchemaSource;

import java.net.URI;

/** A schema file of a module, with its schema index. */
public class SchemaResource extends Resource {
  private final SchemaSource _schemaSource;
  private final SchemaIndex _schemaIndex;

  public SchemaResource(XmlModule module, URI relativeUri, SchemaSource schemaSource, SchemaIndex schemaIndex) {
    // schemaSource must not be null, since its provider is fetched before the fields are set.
    super(module, relativeUri, schemaSource.getBinaryDataProvider());
    _schemaSource = schemaSource;
    _schemaIndex = schemaIndex;
  }

  public SchemaSource getSchemaSource() {
    return _schemaSource;
  }

  public SchemaIndex getSchemaIndex() {
    return _schemaIndex;
  }
}
