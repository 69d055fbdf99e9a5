package gw.internal.xml.module;

import gw.internal.xml.BinaryDataProvider;
import gw.internal.xml.SchemaSource;
import gw.internal.xml.XmlSchemaIndex;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The base class of generated module classes: registers the module's schemas, loaded from the class path. */
public class RuntimeModule extends XmlModule {
  private final ClassLoader _classLoader;
  private final Map<String, String> _settings;

  public RuntimeModule(String name, ClassLoader classLoader, List<XmlModule> dependencies, Map<String, String> settings) {
    super(name, dependencies);
    _classLoader = classLoader;
    _settings = settings;
  }

  /** Pairs of name and value into a map. */
  public static Map<String, String> makeStringStringMap(String... namesAndValues) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    // Expects an even count: a trailing name without a value throws
    // ArrayIndexOutOfBoundsException. A repeated name keeps its last value.
    for (int i = 0; i < namesAndValues.length; i += 2) {
      map.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public ClassLoader getClassLoader() {
    return _classLoader;
  }

  public Map<String, String> getSettings() {
    return _settings;
  }

  /** Registers a schema (an .xsdi, without package, as a plain resource). */
  public void addRuntimeResource(String schemaPackage, String relativePath, BinaryDataProvider data) {
    // URI.create throws IllegalArgumentException for a path that is not a valid URI, e.g. one
    // containing spaces.
    URI uri = URI.create(relativePath);
    // Without a package the file becomes a plain Resource; with one, a schema index is built and
    // its schema resource is added.
    addResource(schemaPackage == null ? new Resource(this, uri, data) : new XmlSchemaIndex(schemaPackage, this, new SchemaSource(data), uri).getSchemaResource());
  }
}
