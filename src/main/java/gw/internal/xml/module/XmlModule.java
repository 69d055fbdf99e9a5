/*
 * Resources are kept by relative URI and, for schema resources, by schema package. Namespaces and
 * external locations map to relative URIs, which are resolved through findResourceByRelativeUri
 * only at lookup. Each lookup tries the module's own map first, then each dependency depth-first
 * in list order, and returns the first hit.
 */
package gw.internal.xml.module;

import gw.xml.modules.Gw;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of schema resources with its dependency modules. Lookups search the module, then its
 * dependencies; a schema package that none holds is looked up in the built-in module.
 */
public class XmlModule {
  private final String _name;
  private final List<XmlModule> _dependencies;
  /**
   * Insertion order is kept for getResources; adding a resource with an existing URI replaces the
   * earlier one.
   */
  private final Map<URI, Resource> _resourcesByRelativeUri = new LinkedHashMap<URI, Resource>();
  /**
   * Only SchemaResources are entered, keyed by their index's package; a later one with the same
   * package replaces the earlier.
   */
  private final Map<String, SchemaResource> _resourcesBySchemaPackage = new HashMap<String, SchemaResource>();
  /**
   * Values are URIs rather than resources, so a namespace can be mapped before its resource is
   * added.
   */
  private final Map<String, URI> _localResourcePathByXmlNamespace = new HashMap<String, URI>();
  private final Map<String, URI> _localResourcePathByExternalLocation = new HashMap<String, URI>();

  public XmlModule(String name, List<XmlModule> dependencies) {
    _name = name;
    _dependencies = dependencies;
  }

  public String getName() {
    return _name;
  }

  public List<XmlModule> getDependencies() {
    return _dependencies;
  }

  /** The class loader of the module's generated classes; null while generating them. */
  public ClassLoader getClassLoader() {
    return null;
  }

  public void addResource(Resource resource) {
    _resourcesByRelativeUri.put(resource.getRelativeUri(), resource);
    if (resource instanceof SchemaResource) {
      _resourcesBySchemaPackage.put(((SchemaResource) resource).getSchemaIndex().getPackageName(), (SchemaResource) resource);
    }
  }

  public Map<URI, Resource> getResources() {
    return _resourcesByRelativeUri;
  }

  public void putLocalResourcePathByXmlNamespace(String xmlNamespace, URI relativePath) {
    _localResourcePathByXmlNamespace.put(xmlNamespace, relativePath);
  }

  public void putLocalResourcePathByExternalLocation(String externalLocation, URI relativePath) {
    _localResourcePathByExternalLocation.put(externalLocation, relativePath);
  }

  public SchemaResource findResourceBySchemaPackage(String schemaPackage) {
    SchemaResource resource = findOwnOrDependencyResource(schemaPackage);
    // The built-in module is tried only after this module and all its dependencies miss, and the
    // check against Gw.INSTANCE keeps the built-in module from retrying itself.
    return resource == null && this != Gw.INSTANCE ? Gw.INSTANCE.findResourceBySchemaPackage(schemaPackage) : resource;
  }

  private SchemaResource findOwnOrDependencyResource(String schemaPackage) {
    SchemaResource resource = _resourcesBySchemaPackage.get(schemaPackage);
    for (int i = 0; resource == null && i < _dependencies.size(); i++) {
      resource = _dependencies.get(i).findOwnOrDependencyResource(schemaPackage);
    }
    return resource;
  }

  public Resource findResourceByRelativeUri(URI relativeUri) {
    Resource resource = _resourcesByRelativeUri.get(relativeUri);
    for (int i = 0; resource == null && i < _dependencies.size(); i++) {
      resource = _dependencies.get(i).findResourceByRelativeUri(relativeUri);
    }
    return resource;
  }

  public Resource findResourceByXmlNamespace(String xmlNamespace) {
    URI path = _localResourcePathByXmlNamespace.get(xmlNamespace);
    // The mapped URI may resolve to a resource held by a dependency; if nothing resolves, the
    // dependencies' own namespace maps are searched next.
    Resource resource = path == null ? null : findResourceByRelativeUri(path);
    for (int i = 0; resource == null && i < _dependencies.size(); i++) {
      resource = _dependencies.get(i).findResourceByXmlNamespace(xmlNamespace);
    }
    return resource;
  }

  public Resource findResourceByExternalLocation(String externalLocation) {
    URI path = _localResourcePathByExternalLocation.get(externalLocation);
    // Resolved as for namespaces: a local mapping first, then each dependency's own mappings.
    Resource resource = path == null ? null : findResourceByRelativeUri(path);
    for (int i = 0; resource == null && i < _dependencies.size(); i++) {
      resource = _dependencies.get(i).findResourceByExternalLocation(externalLocation);
    }
    return resource;
  }

  @Override
  public String toString() {
    return "module " + _name;
  }
}
