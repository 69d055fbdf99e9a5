/*
 * Builds a code-generation module from its module descriptor and schema root folders. The
 * constructor first records the namespace and external-location mappings from the descriptor's
 * schema locations. It then walks each root, keeps the regular files the gen target includes,
 * sorts them, and offers each to the gen target's handlers until one yields a resource. The sorted
 * descriptors are kept for later calls, and settings are read from the descriptor on each query.
 */
package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.internal.xml.XmlSchemaUtil;
import gw.internal.xml.module.Resource;
import gw.internal.xml.module.XmlModule;
import gw.xml.codegen.api.IXmlCodegenIndex;
import gw.xsd.config.xml.gwxmlmodule.Module;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations_Schema;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings_Setting;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/** A module read from its schema roots for code generation. */
public class XmlCodegenModule extends XmlModule {
  private final Module _moduleXml;
  private final List<ResourceDescriptor> _descriptors = new ArrayList<>();
  private final List<FileSystem> _jars = new ArrayList<>();

  public XmlCodegenModule(Module moduleXml, String name, String codegenModuleName, List<Path> schemaRoots, List<XmlModule> dependencies, boolean isJar,
                          boolean verbose, boolean studio, ProgressMonitor monitor, Supplier<IXmlCodegenIndex> index, ResourceHandler.GenTarget genTarget)
    throws IOException, URISyntaxException {
    super(name, dependencies);
    _moduleXml = moduleXml;
    Module_SchemaLocations locations = moduleXml.getSchemaLocations();
    if (locations != null) {
      for (Module_SchemaLocations_Schema schema : locations.getSchema()) {
        // The one resource path URI is mapped under the schema's namespace and under each of its
        // external locations.
        URI path = URI.create(schema.getResourcePath());
        if (schema.getXmlNamespace() != null) {
          putLocalResourcePathByXmlNamespace(schema.getXmlNamespace(), path);
        }
        if (schema.getExternalLocations() != null) {
          for (String location : schema.getExternalLocations()) {
            putLocalResourcePathByExternalLocation(location, path);
          }
        }
      }
    }
    for (Path root : schemaRoots) {
      try (Stream<Path> files = Files.walk(root)) {
        files.filter(p -> Files.isRegularFile(p) && genTarget.isIncluded(p)).forEach(p -> {
          // Uses forward slashes whatever the file system's separator, e.g. a\b\c.xsd gives
          // a/b/c.xsd.
          String relative = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
          _descriptors.add(new ResourceDescriptor(p, URI.create(relative), XmlSchemaUtil.getPackageName(relative)));
        });
      }
    }
    // Sorting makes resource processing independent of the order Files.walk returns.
    Collections.sort(_descriptors);
    for (ResourceDescriptor descriptor : _descriptors) {
      // Handlers are tried in the gen target's order, and the first non-null resource ends the
      // loop. A file that no handler takes stays in the descriptor list but is not added as a
      // resource.
      for (ResourceHandler handler : genTarget.handlers()) {
        Resource resource = handler.processResource(descriptor.relativePath.toString(), descriptor.dataProvider, name, this);
        if (resource != null) {
          addResource(resource);
          // The monitor is used only when verbose is true, so it must be non-null in that case.
          if (verbose) {
            monitor.info("\tloaded resource: [" + resource + "]");
          }
          break;
        }
      }
    }
  }

  public Module getModuleXml() {
    return _moduleXml;
  }

  /** The module setting generateXmlSources. */
  public boolean generateXmlSources() {
    Module_Settings settings = _moduleXml.getSettings();
    if (settings != null) {
      for (Module_Settings_Setting setting : settings.getSetting()) {
        if ("generateXmlSources".equals(setting.getName())) {
          // Only the first generateXmlSources setting counts, and only the exact text true enables
          // it; a missing setting means false.
          return "true".equals(setting.getValue());
        }
      }
    }
    return false;
  }

  /** The files under the schema roots that the gen target includes, sorted by relative path. */
  public List<ResourceDescriptor> getFilteredSchemaResourceDescriptors() throws IOException {
    // Returns the internal list itself, not a copy.
    return _descriptors;
  }

  public Resource loadResourceByRelativePath(URI relativePath) {
    // Null when no resource is registered under that relative path.
    return getResources().get(relativePath);
  }

  /** Jar file systems opened for the module's roots, kept open while the module is used. */
  public void addJars(List<FileSystem> jars) {
    // The file systems are only stored; nothing here closes them.
    _jars.addAll(jars);
  }
}
