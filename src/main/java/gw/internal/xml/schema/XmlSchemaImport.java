/*
 * Records one xs:import as written: namespace and schemaLocation, each null when absent, plus the
 * resource holding the import, against which the location is resolved.
 */
package gw.internal.xml.schema;

import gw.internal.xml.module.Resource;

public class XmlSchemaImport {
  private final String _namespaceURI;
  private final String _schemaLocation;
  private final Resource _baseUrl;

  public XmlSchemaImport(String namespaceURI, String schemaLocation, Resource baseUrl) {
    _namespaceURI = namespaceURI;
    _schemaLocation = schemaLocation;
    _baseUrl = baseUrl;
  }

  public String getNamespaceURI() {
    return _namespaceURI;
  }

  public String getSchemaLocation() {
    return _schemaLocation;
  }

  /** The resource that holds the import, against which the location is resolved. */
  public Resource getBaseUrl() {
    return _baseUrl;
  }
}
