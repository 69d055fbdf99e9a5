package gw.internal.xml;

import gw.internal.xml.module.Resource;
import gw.internal.xml.module.XmlModule;

import java.net.URI;
import java.net.URISyntaxException;

/** Loads .xsd files as schema resources and .xsdi files (included by others) as plain resources. */
public class XmlSchemaResourceHandler extends ResourceHandler {
  @Override
  public Resource processResource(String resourceUrl, BinaryDataProvider bdp, String moduleName, XmlModule module) throws URISyntaxException {
    // Parsed before the extension test, so a malformed URL throws even for files that are not
    // schemas.
    URI uri = new URI(resourceUrl);
    // The extension test ignores case.
    if (resourceUrl.toLowerCase().endsWith(".xsd")) {
      return new XmlSchemaIndex(XmlSchemaUtil.getPackageName(resourceUrl), module, new SchemaSource(bdp), uri).getSchemaResource();
    }
    // Any other file gives null; .xsdi files get no schema index of their own.
    return resourceUrl.toLowerCase().endsWith(".xsdi") ? new Resource(module, uri, bdp) : null;
  }
}
