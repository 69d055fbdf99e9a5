package gw.internal.xml.schemaparser;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/** State of one schema parse: the resources already included, so include cycles end. */
public class XmlSchemaParseContext {
  /**
   * Holds relative URIs. Set.add returning false is how a repeated include is detected.
   */
  public final Set<URI> includedResources = new HashSet<URI>();
}
