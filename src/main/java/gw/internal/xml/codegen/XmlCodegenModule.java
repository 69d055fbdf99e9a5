package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.internal.xml.module.Resource;
import gw.internal.xml.module.XmlModule;
import gw.xml.codegen.api.IXmlCodegenIndex;
import gw.xsd.config.xml.gwxmlmodule.Module;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

/** A module read from its schema roots for code generation. */
public class XmlCodegenModule extends XmlModule {
  private final Module _moduleXml;

  public XmlCodegenModule(Module moduleXml, String name, String codegenModuleName, List<Path> schemaRoots, List<XmlModule> dependencies, boolean isJar,
                          boolean verbose, boolean studio, ProgressMonitor monitor, Supplier<IXmlCodegenIndex> index, ResourceHandler.GenTarget genTarget) {
    super(name, dependencies);
    _moduleXml = moduleXml;
  }

  public Module getModuleXml() {
    return _moduleXml;
  }

  /** The module setting generateXmlSources. */
  public boolean generateXmlSources() {
    throw new UnsupportedOperationException();
  }

  /** The files under the schema roots that the gen target includes, sorted by relative path. */
  public List<ResourceDescriptor> getFilteredSchemaResourceDescriptors() throws IOException {
    throw new UnsupportedOperationException();
  }

  public Resource loadResourceByRelativePath(URI relativePath) {
    throw new UnsupportedOperationException();
  }

  /** Jar file systems opened for the module's roots, kept open while the module is used. */
  public void addJars(List<FileSystem> jars) {
    throw new UnsupportedOperationException();
  }
}
