/*
 * A schema index for .xsd files whose blueprint class is plain XmlElement; construction and
 * everything else comes from SchemaIndex.
 */
package gw.internal.xml;

import gw.internal.xml.module.XmlModule;
import gw.xml.XmlElement;

import java.net.URI;

/** The schema index of an .xsd file. */
public class XmlSchemaIndex extends SchemaIndex {
  public XmlSchemaIndex(String packageName, XmlModule module, SchemaSource schemaSource, URI relativeUri) {
    super(packageName, module, schemaSource, relativeUri);
  }

  @Override
  public Class<? extends XmlElement> getBlueprintClass() {
    return XmlElement.class;
  }
}
