/*
 * Converts CodegenModule descriptions into XmlCodegenModule objects, converting each module's
 * dependencies depth-first before the module itself. For every module, the inner ModuleResolver
 * picks its schema roots (a directory, a jar opened as a zip FileSystem, or a Studio zip path),
 * finds the single gwxmlmodule.xml among them and parses it. Built modules are cached by name in
 * processedModules, so a dependency shared by several modules is converted once per converter
 * until clearCache is called. Jar file systems opened while resolving a module are handed to the
 * built module, or closed when nothing is built.
 */
package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.CodegenModule;
import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.module.XmlModule;
import gw.xml.XmlException;
import gw.xml.codegen.XmlCodeGenerator;
import gw.xml.codegen.api.IXmlCodegenIndex;
import gw.xsd.config.xml.gwxmlmodule.Module;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class XmlModuleConverter {
  private final boolean isVerbose;
  private final ProgressMonitor monitor;
  private final boolean isStudio;
  private final boolean isGradle;
  /**
   * Not called here; it is passed unchanged to every XmlCodegenModule this converter builds.
   */
  private final Supplier<IXmlCodegenIndex> index;
  private final ResourceHandler.GenTarget gentarget;

  public XmlModuleConverter(boolean isVerbose, ProgressMonitor monitor, boolean isStudio, boolean isGradle, Supplier<IXmlCodegenIndex> index, ResourceHandler.GenTarget genTarget) {
    this.isVerbose = isVerbose;
    this.monitor = monitor;
    this.isStudio = isStudio;
    this.isGradle = isGradle;
    this.index = index;
    this.gentarget = genTarget;
  }

  /**
   * Name-keyed cache that collectDependencies reads and addToCache fills; it lives as long as the
   * converter unless clearCache empties it.
   */
  private final Map<String, XmlCodegenModule> processedModules = new HashMap<>();

  /**
   * Converts a module into an XmlCodegenModule, converting its dependencies first. Dependencies that cannot be
   * built (for example, missing gwxmlmodule.xml or an unusable source root) are left out.
   *
   * @param module the module to convert
   * @param additionalSchemas additional schema roots for the module
   * @return the converted module, or null if it cannot be built
   * @throws IOException Cannot read in the sources of a module
   * @throws URISyntaxException Cannot create a URI for the module's sources
   */
  public XmlCodegenModule toXmlCodegenModule(CodegenModule module, List<Path> additionalSchemas) throws IOException, URISyntaxException {
    // Jar file systems opened while resolving this module. They are attached to the built module,
    // and closed when the build returns null or fails.
    final List<FileSystem> jars = new ArrayList<>();
    // Stays null unless buildModule succeeds, so the finally block can tell whether the opened
    // jars now belong to a module or must be closed.
    XmlCodegenModule mod = null;
    try {
      // Each recursive call for a dependency creates its own jars list, so only jar file systems
      // opened for this module end up in this one.
      List<XmlModule> dependencies = collectDependencies(module);
      mod = buildModule(module, dependencies, jars, additionalSchemas);
      if (mod != null) {
        mod.addJars(jars);
      }
      return mod;
    } catch (XmlException xe) {
      DeprecatedCodegenUtil.reportError(this.monitor, xe.getMessage(), xe);
      // The error is reported in both cases; Studio carries on with a null module, while other
      // callers get the exception.
      if (this.isStudio) {
        return null;
      } else {
        throw xe;
      }
    } finally {
      // Runs on a null result, an XmlException or any other exception, so an unbuilt module never
      // keeps its jar file systems open.
      if (mod == null) {
        for (FileSystem jar : jars) {
          jar.close();
        }
      }
    }
  }

  private List<XmlModule> collectDependencies(CodegenModule module) throws IOException, URISyntaxException {
    List<XmlModule> dependencies = new ArrayList<>();
    for (CodegenModule codegenModuleDep : module.getDependencies()) {
      XmlCodegenModule xmlCodegenModuleDep;
      // Only dependencies are looked up in the cache; the top-level module passed to
      // toXmlCodegenModule is always resolved again.
      XmlCodegenModule cached = processedModules.get(codegenModuleDep.getName());
      if (cached != null) {
        if (isVerbose) {
          monitor.info("\tparsed module:[" + cached.getName() + "] -> [" + module.getSourceRoot().getFileSystem() + "] [" + module.getSourceRoot() + "]");
        }
        xmlCodegenModuleDep = cached;
      } else {
        // Additional schema roots apply only to the module first passed in; dependencies are
        // converted with an empty list.
        xmlCodegenModuleDep = toXmlCodegenModule(codegenModuleDep, Collections.emptyList());
      }
      // A dependency that could not be built, or whose build failed in Studio, is left out of the
      // list rather than stopping this module.
      if (xmlCodegenModuleDep != null) {
        if (isVerbose) {
          monitor.info(String.format("[%s] depends on: [%s]", module.getName(), xmlCodegenModuleDep.getName()));
        }
        dependencies.add(xmlCodegenModuleDep);
      }
    }
    return dependencies;
  }

  // Resolves the schema roots and the gwxmlmodule.xml of a module
  private class ModuleResolver {
    final List<Path> schemaRoots;
    final boolean isJar;
    final Module moduleXml;

    /**
     * Additional schemas go into schemaRoots first, made absolute, normalized and de-duplicated,
     * and the roots found under the source root are appended after them.
     */
    private ModuleResolver(CodegenModule module, List<FileSystem> jars, List<Path> additionalSchemas) throws IOException, ModuleBuildException {
      schemaRoots = addPathsIfNew(additionalSchemas, new ArrayList<>());
      Path superRoot = module.getSourceRoot().toAbsolutePath();

      // In studio a zip path source root is treated as a single schema root
      if(isStudio && superRoot.getClass().getSimpleName().equals("ZipPath")) {
        addPathIfNew(superRoot, schemaRoots);
        isJar = true;
      } else if(Files.isDirectory(superRoot)) {
        addPathsIfNew(getSourceRoots(superRoot), schemaRoots);
        isJar = false;
      } else if(superRoot.toString().toLowerCase().endsWith(".jar")) {
        FileSystem jarFs = FileSystems.newFileSystem(superRoot, null);
        jars.add(jarFs);
        addPathIfNew(jarFs.getPath("/"), schemaRoots);
        isJar = true;
      } else {
        // Any other kind of source root makes buildModule return null, so the module is skipped.
        monitor.info("Unable to process source root: [" + superRoot + "]");
        throw new ModuleBuildException();
      }

      if (isVerbose) {
        monitor.info(String.format("[%s] schemaRoot(s): %s", module.getName(), isJar ? "[" + resolveRealPathStr(superRoot) + "]" : schemaRoots));
      }

      // Zero matches means no module; more than one throws IllegalArgumentException, which
      // buildModule and toXmlCodegenModule do not catch.
      Path gwModulePath = findGwModulePath(schemaRoots, monitor);
      if (gwModulePath == null) {
        throw new ModuleBuildException();
      }

      // For jar modules the log names the archive rather than the gwxmlmodule.xml path inside it.
      Path resolvedPath = isJar ? superRoot.toAbsolutePath() : gwModulePath;

      moduleXml = Module.parse(gwModulePath);
      if (isVerbose) {
        monitor.info("[" + moduleXml.getName() + "] -> [" + resolveRealPathStr(resolvedPath) + "]");
      }
    }

    /**
     * Looks only directly under each root; for roots [a, b] that both hold gwxmlmodule.xml, the
     * error is reported against b's file before throwing.
     */
    private Path findGwModulePath(List<Path> sourceRoots, ProgressMonitor monitor) {
      Path gwxmlmoduleXmlPath = null;
      for (Path sourceRoot : sourceRoots) {
        Path moduleXmlPath = sourceRoot.resolve("gwxmlmodule.xml");
        if (Files.exists(moduleXmlPath)) {
          if (gwxmlmoduleXmlPath != null) {
            String message = "Multiple gwxmlmodule.xml files found in source path: " + sourceRoots;
            monitor.error(moduleXmlPath, 0, 0, message);
            throw new IllegalArgumentException(message);
          }
          gwxmlmoduleXmlPath = moduleXmlPath.toAbsolutePath();
        }
      }
      return gwxmlmoduleXmlPath;
    }
  }

  // Signals that a module cannot be built; buildModule returns null in that case
  private static class ModuleBuildException extends Exception {}

  private XmlCodegenModule buildModule(CodegenModule module, List<XmlModule> dependencies, List<FileSystem> jars, List<Path> additionalSchemas) throws IOException, URISyntaxException {
    try {
      ModuleResolver resolver = new ModuleResolver(module, jars, additionalSchemas);

      Module moduleXml = resolver.moduleXml;

      XmlCodegenModule xmlCodegenModule = new XmlCodegenModule(moduleXml, moduleXml.getName(), module.getName(), resolver.schemaRoots, dependencies,
        resolver.isJar, this.isVerbose, this.isStudio, this.monitor, index, this.gentarget);

      // Caching happens only after a successful build, so modules that return null are resolved
      // again on later requests.
      addToCache(xmlCodegenModule);
      return xmlCodegenModule;
    } catch(ModuleBuildException e) {
      return null;
    }
  }

  /**
   * In Studio or Gradle mode, only those SOURCE_ROOTS entries that exist as directories are
   * returned; Gradle resolves them against the parent, so /proj/src/main looks under /proj/src.
   * Otherwise the path itself is the only root. The HashSet leaves their order unspecified.
   */
  private Set<Path> getSourceRoots(Path path) {
    final Set<Path> paths = new HashSet<>();
    if(isStudio || isGradle) {
      final Path basePath = isGradle ? path.getParent(): path;

      for(String srcRoot : XmlCodeGenerator.SOURCE_ROOTS) {
        Path srcRootPath = basePath.resolve(srcRoot);
        if (Files.exists(srcRootPath) && Files.isDirectory(srcRootPath)) {
          paths.add(srcRootPath);
        }
      }
    } else {
      paths.add(path);
    }
    return paths;
  }

  private String resolveRealPathStr(Path srcRoot) {
    // Paths inside a zip-backed file system are shown by that file system's own string form rather
    // than by an in-archive path.
    if(srcRoot.getFileSystem().getClass().getName().contains("Zip")) {
      return srcRoot.getFileSystem().toString();
    } else {
      return srcRoot.toAbsolutePath().toString();
    }
  }

  private void addToCache(XmlCodegenModule module) {
    // The first module registered under a name wins; a later module with the same name does not
    // replace it.
    if (!processedModules.containsKey(module.getName())) {
      processedModules.put(module.getName(), module);
    }
  }

  private List<Path> addPathIfNew(Path newPath, List<Path> paths) {
    // Making the path absolute and normalized lets "a/./b" and "<cwd>/a/b" count as the same root.
    Path candidate = newPath.toAbsolutePath().normalize();
    if(!paths.contains(candidate)) {
      paths.add(candidate);
    }

    return paths;
  }

  private List<Path> addPathsIfNew(Collection<Path> newPaths, List<Path> paths) {
    for(Path newPath : newPaths) {
      Path candidate = newPath.toAbsolutePath().normalize();
      if(!paths.contains(candidate)) {
        paths.add(candidate);
      }
    }

    return paths;
  }

  /**
   * After this, every dependency is converted and its jars are opened again on the next request.
   */
  public void clearCache(){
    processedModules.clear();
  }
}
