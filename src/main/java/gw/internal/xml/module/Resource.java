/*
 * Bundles a module, a module-relative URI and a data provider. The bytes come from the provider on
 * each getRawBytes call, and the description, also used by toString, joins the module name and the
 * URI.
 */
package gw.internal.xml.module;

import gw.internal.xml.BinaryDataProvider;

import java.io.IOException;
import java.net.URI;

/** A file of a module, at its path relative to the module root. */
public class Resource {
  private final XmlModule _module;
  private final URI _relativeUri;
  private final BinaryDataProvider _data;

  public Resource(XmlModule module, URI relativeUri, BinaryDataProvider data) {
    _module = module;
    _relativeUri = relativeUri;
    _data = data;
  }

  public URI getRelativeUri() {
    return _relativeUri;
  }

  public XmlModule getXmlModule() {
    return _module;
  }

  public BinaryDataProvider getBinaryDataProvider() {
    return _data;
  }

  public byte[] getRawBytes() throws IOException {
    return _data.getBytes();
  }

  /**
   * e.g. module "m" with URI "a/b.xsd" gives "m:a/b.xsd".
   */
  public String getDescription() {
    return _module.getName() + ":" + _relativeUri;
  }

  @Override
  public String toString() {
    return getDescription();
  }
}
