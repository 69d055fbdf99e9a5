/*
 * Turns a codegen module's schema resources into generated files and writes them out. generateCode
 * loads each descriptor's resource and skips schemas that match the module's included-only
 * patterns or that the generation target does not apply to. It collects the files produced for
 * each remaining schema's type data, then appends one module class, built either as Java source or
 * through ModuleBytecodeGenerator. The files are split into CLASS and SOURCE and handed to the
 * file manager together with the packages seen. The module-class helpers all read the same module
 * XML sections: settings, schema locations and dependencies.
 */
package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.codegen.deprecated.ArgumentList;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.module.Resource;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.util.ClassUtil;
import gw.xml.TypeRef;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_IncludedOnly;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations_Schema;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings_Setting;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * This class serves as a facade to other generator classes in codegen.
 */
public class ResourceCodeGenerator {
  private final boolean isVerbose;
  /**
   * When true, the descriptors are passed with the source-file update so resources go to the
   * source path; the class-path update never receives them.
   */
  private final boolean copyResources;
  private final ProgressMonitor monitor;
  /**
   * Decides for each schema whether its types are generated in this run.
   */
  private final ResourceHandler.GenTarget genTarget;
  private final Path destinationClassPath;
  private final Path destinationSourcePath;
  private final CodegenFileManager fileManager;

  public ResourceCodeGenerator(boolean isVerbose, boolean copyResources, ProgressMonitor monitor, ResourceHandler.GenTarget gentarget,
                               Path destinationClassPath, Path destinationSourcePath, CodegenFileManager fileManager) {
    this.isVerbose = isVerbose;
    this.copyResources = copyResources;
    this.monitor = monitor;
    this.destinationClassPath = destinationClassPath;
    this.destinationSourcePath = destinationSourcePath;
    this.fileManager = fileManager;
    this.genTarget = gentarget;
  }

  /**
   * Each descriptor's relativePath is resolved through this module, so descriptors must belong to
   * it. Non-schema resources produce no files, but they are still in the list handed to the source
   * update when copyResources is set.
   */
  public void generateCode(List<ResourceDescriptor> descriptors, XmlCodegenModule module) throws IOException {
    if (isVerbose) {
      monitor.info("Generating code for Xml module: [" + module.getName() + "]");
    }

    List<GeneratedFileInfo> generatedCode = new ArrayList<>();
    // Filled before either skip check, so packages of skipped schemas are also passed to both
    // updates.
    Set<String> packages = new HashSet<>();
    // Null when the module declares no patterns, which turns the included-only check off.
    Pattern includeOnly = getIncludeOnlyPattern(module);
    for(ResourceDescriptor descriptor : descriptors) {
      Resource resource = module.loadResourceByRelativePath(descriptor.relativePath);
      if(resource instanceof SchemaResource) {
        SchemaResource schemaResource = (SchemaResource) resource;
        packages.add(schemaResource.getSchemaIndex().getPackageName());
        // Snapshot used only for the verbose count; for example, 12 files before this schema and
        // 20 after gives "8 files generated".
        int current = generatedCode.size();
        // matches() requires the whole relative URI string to match one of the joined patterns,
        // not just a substring.
        if (includeOnly != null && includeOnly.matcher(resource.getRelativeUri().toString()).matches()) {
          monitor.warn("Skipping codegen for included only schema: [" + resource.getRelativeUri().toString() + "]");
          continue;
        }

        // the package is still recorded above even when no types are generated for this target
        if (!genTarget.isApplicable(schemaResource)) {
          continue;
        }

        for (XmlTypeDataImpl typeData : schemaResource.getSchemaIndex().getAllTypeData()) {
          // Checked once per type, so a cancel stops generation between types.
          monitor.checkCanceled();
          List<GeneratedFileInfo> generatedFileInfos = generateType(typeData, module);
          generatedCode.addAll(generatedFileInfos);
        }
        if (isVerbose) {
          monitor.info("Processed schema resource " + resource + ", " + (generatedCode.size() - current) + " files generated");
        }
      }
    }
    // The module class is always added last, even when no schema produced any files.
    generatedCode.add(generateXmlModuleClass(module));

    List<GeneratedFileInfo> generatedClasses = new ArrayList<>();
    List<GeneratedFileInfo> generatedSources = new ArrayList<>();
    for (GeneratedFileInfo file : generatedCode) {
      if (file.getType() == GeneratedFileInfo.Type.CLASS) {
        generatedClasses.add(file);
      } else if (file.getType() == GeneratedFileInfo.Type.SOURCE) {
        generatedSources.add(file);
      } else {
        // Any other type aborts before either update writes anything.
        throw new IllegalArgumentException("Unexpected file type " + file.getType());
      }
    }

    fileManager.parallelUpdate(generatedClasses, packages, Collections.emptyList(), destinationClassPath);
    fileManager.parallelUpdate(generatedSources, packages, copyResources ? descriptors : Collections.emptyList(), destinationSourcePath);
  }

  /**
   * maybeInit runs before the name is read. The dot appended to the package keeps a sibling
   * package from passing: with package "a.b", "a.b.X" passes but "a.bc.X" throws.
   */
  private static List<GeneratedFileInfo> generateType(XmlTypeDataImpl type, XmlCodegenModule module) throws IOException {
    type.maybeInit();
    String basePackageName = type.getSchemaIndex().getPackageName();
    String basePackageNameDot = basePackageName + '.';
    String typeName = type.getName();
    if (!typeName.startsWith(basePackageNameDot)) {
      throw new IllegalStateException(typeName + " does not start with " + basePackageNameDot);
    }
    return type.generateCode(module);
  }

  /**
   * Joins every pattern with '|' into one regex, so "x/.*" and "y/.*" become "x/.*|y/.*". Returns
   * null if the element is absent or lists no patterns.
   */
  private Pattern getIncludeOnlyPattern(XmlCodegenModule module) {
    StringBuilder buf = new StringBuilder();
    Module_IncludedOnly includedOnly = module.getModuleXml().getIncludedOnly();
    if (includedOnly != null) {
      for (String patternString : includedOnly.getPattern()) {
        if (buf.length() > 0) {
          buf.append('|');
        }
        buf.append(patternString);
      }
    }
    return buf.length() > 0 ? Pattern.compile(buf.toString()) : null;
  }

  private GeneratedFileInfo generateXmlModuleClass(XmlCodegenModule module) throws IOException {
    // generateXmlSources picks the deprecated Java-source writer; otherwise the same module data
    // goes to the bytecode builder.
    if (module.generateXmlSources()) {
      return generateXmlModuleClassSource(module);
    } else {
      return new ModuleBytecodeGenerator()
        .setModuleName(module.getName())
        .setModuleClassName(XmlCodeGeneratorInternal.getXmlModuleClassName(module.getName()))
        .setDependencyModules(getDependencyModuleClasses(module))
        .setSettings(getSettings(module))
        .setResourceInfos(getResourceInfos(module))
        .setXmlNamespaceInfos(getXmlNamespaceInfos(module))
        .setExternalLocationInfos(getExternalLocationInfos(module))
        .generate();
    }
  }

  /**
   * Adds one entry for each external location, paired with its schema's resource path; schemas
   * without external locations add nothing.
   */
  private List<ModuleBytecodeGenerator.ExternalLocationInfo> getExternalLocationInfos(XmlCodegenModule module) {
    List<ModuleBytecodeGenerator.ExternalLocationInfo> externalLocationInfos = new ArrayList<>();
    Module_SchemaLocations schemaLocationsXml = module.getModuleXml().getSchemaLocations();
    if (schemaLocationsXml != null) {
      for (Module_SchemaLocations_Schema schemaXml : schemaLocationsXml.getSchema()) {
        String resourcePath = schemaXml.getResourcePath();
        List<String> externalLocations = schemaXml.getExternalLocations();
        if (externalLocations != null) {
          for (String externalLocation : externalLocations) {
            externalLocationInfos.add(new ModuleBytecodeGenerator.ExternalLocationInfo(externalLocation, resourcePath));
          }
        }
      }
    }
    return externalLocationInfos;
  }

  /**
   * Schemas without a namespace are left out, so this list can be shorter than the schema list.
   */
  private List<ModuleBytecodeGenerator.XmlNamespaceInfo> getXmlNamespaceInfos(XmlCodegenModule module) {
    List<ModuleBytecodeGenerator.XmlNamespaceInfo> xmlNamespaceInfos = new ArrayList<>();
    Module_SchemaLocations schemaLocationsXml = module.getModuleXml().getSchemaLocations();
    if (schemaLocationsXml != null) {
      for (Module_SchemaLocations_Schema schemaXml : schemaLocationsXml.getSchema()) {
        String xmlNamespace = schemaXml.getXmlNamespace();
        String resourcePath = schemaXml.getResourcePath();
        if (xmlNamespace != null) {
          xmlNamespaceInfos.add(new ModuleBytecodeGenerator.XmlNamespaceInfo(xmlNamespace, resourcePath));
        }
      }
    }
    return xmlNamespaceInfos;
  }

  private List<ModuleBytecodeGenerator.ResourceInfo> getResourceInfos(XmlCodegenModule module) throws IOException {
    List<ModuleBytecodeGenerator.ResourceInfo> resourceInfos = new ArrayList<>();
    List<ResourceDescriptor> resources = module.getFilteredSchemaResourceDescriptors();
    for(ResourceDescriptor descriptor : resources) {
      // Resources ending in ".xsdi" get a null package and all others keep the descriptor's
      // package; the source writer applies the same rule.
      String packageName = descriptor.relativePath.toString().endsWith(".xsdi") ? null : descriptor.packageName;
      resourceInfos.add(new ModuleBytecodeGenerator.ResourceInfo(packageName, descriptor.relativePath.toString()));
    }
    return resourceInfos;
  }

  /**
   * Returns a flat list alternating name and value, so two settings give [name1, value1, name2,
   * value2].
   */
  private List<String> getSettings(XmlCodegenModule module) {
    List<String> settings = new ArrayList<>();
    Module_Settings settingsElement = module.getModuleXml().getSettings();
    if (settingsElement != null) {
      for (Module_Settings_Setting settingElement : settingsElement.getSetting()) {
        settings.add(settingElement.getName());
        settings.add(settingElement.getValue());
      }
    }
    return settings;
  }

  /**
   * Keeps getDependencies order; each dependency becomes its module class name parsed as a
   * TypeRef.
   */
  private List<TypeRef> getDependencyModuleClasses(XmlCodegenModule module) {
    return module.getDependencies().stream()
      .map(XmlModule::getName)
      .map(XmlCodeGeneratorInternal::getXmlModuleClassName)
      .map(TypeRef::parse)
      .collect(Collectors.toList());
  }

  @Deprecated
  private GeneratedFileInfo generateXmlModuleClassSource(XmlCodegenModule module) throws IOException {
    // Writes the class header and singleton INSTANCE into part1. Part2 holds the private
    // constructor, which calls super with the module name, class loader, dependency INSTANCE
    // fields and settings map, then registers resources and location mappings. The two parts are
    // joined at the end.
    CodegenWriter part1 = new CodegenWriter();
    String moduleClassName = XmlCodeGeneratorInternal.getXmlModuleClassName(module.getName());
    String packageName = ClassUtil.getPackage(moduleClassName);
    String nameNoPackage = ClassUtil.getNameNoPackage(moduleClassName);
    part1.println("package " + packageName + ";");
    part1.println();
    DeprecatedCodegenUtil.addCommonClassAnnotations(part1);
    part1.println("public final class " + nameNoPackage + " extends " + RuntimeModule.class.getName() + " {");
    part1.println();
    part1.println("  public static final " + moduleClassName + " INSTANCE = new " + moduleClassName + "();");
    part1.println();
    ArgumentList dependenciesArgumentList = new ArgumentList();
    for (XmlModule xmlModule : module.getDependencies()) {
      // Each dependency is referenced through its generated module class's INSTANCE field, so that
      // class must exist.
      dependenciesArgumentList.add(XmlCodeGeneratorInternal.getXmlModuleClassName(xmlModule.getName()) + ".INSTANCE");
    }
    ArgumentList settingsArgumentList = new ArgumentList();
    Module_Settings settingsElement = module.getModuleXml().getSettings();
    if (settingsElement != null) {
      // Literals alternate name and value, the same layout getSettings builds for the bytecode
      // path.
      for (Module_Settings_Setting settingElement : settingsElement.getSetting()) {
        settingsArgumentList.add(DeprecatedCodegenUtil.stringLiteral(settingElement.getName()));
        settingsArgumentList.add(DeprecatedCodegenUtil.stringLiteral(settingElement.getValue()));
      }
    }
    CodegenWriter part2 = new CodegenWriter();
    part2.println("  private " + nameNoPackage + "() {");
    part2.println
      (       "    super( " +
      DeprecatedCodegenUtil.stringLiteral(module.getName()) + ", " +
      moduleClassName + ".class.getClassLoader(), " +
      Arrays.class.getName() +
      ".<" + XmlModule.class.getName() + ">asList(" + dependenciesArgumentList + "), " +
      "makeStringStringMap(" + settingsArgumentList + ") );");
    List<ResourceDescriptor> resources = module.getFilteredSchemaResourceDescriptors();
    for(ResourceDescriptor descriptor : resources) {
      // The package argument is the literal null for ".xsdi" resources, matching getResourceInfos.
      String packageNameExpr = descriptor.relativePath.toString().endsWith(".xsdi") ? "null" : DeprecatedCodegenUtil.stringLiteral(descriptor.packageName);
      // Each resource is registered with a loadSchema call keyed by the module class and the
      // resource's relative path.
      part2.println("    addRuntimeResource( " +
        packageNameExpr + ", " +
        DeprecatedCodegenUtil.stringLiteral(descriptor.relativePath.toString()) + ", " +
        CodegenRuntimeSupport.class.getName() + ".loadSchema(" + moduleClassName + ".class, "
        + DeprecatedCodegenUtil.stringLiteral(descriptor.relativePath.toString()) + ") );");
    }
    Module_SchemaLocations schemaLocationsXml = module.getModuleXml().getSchemaLocations();
    if (schemaLocationsXml != null) {
      for (Module_SchemaLocations_Schema schemaXml : schemaLocationsXml.getSchema()) {
        String xmlNamespace = schemaXml.getXmlNamespace();
        String resourcePath = schemaXml.getResourcePath();
        List<String> externalLocations = schemaXml.getExternalLocations();
        // The namespace mapping and the external-location mappings for a schema both point at the
        // same resource path URI.
        if (xmlNamespace != null) {
          part2.println("    putLocalResourcePathByXmlNamespace( " +
            DeprecatedCodegenUtil.stringLiteral(xmlNamespace) + ", " +
            URI.class.getName() + ".create( " + DeprecatedCodegenUtil.stringLiteral(resourcePath) + " ) );");
        }
        if (externalLocations != null) {
          for (String externalLocation : externalLocations) {
            part2.println("    putLocalResourcePathByExternalLocation( " +
              DeprecatedCodegenUtil.stringLiteral(externalLocation) + ", " +
              URI.class.getName() + ".create( " + DeprecatedCodegenUtil.stringLiteral(resourcePath) + " ) );");
          }
        }
      }
    }
    part2.println("  }");
    part2.println();
    part2.println("}");
    String code = part1.buildResult() + part2.buildResult();

    // The file path comes from the class name, so "a.b.C" becomes "a/b/C.java".
    byte[] bytes = code.getBytes("UTF-8");
    String moduleClassFileRelativePath = moduleClassName.replace('.', '/') + ".java";
    return new GeneratedFileInfo(bytes, moduleClassFileRelativePath, GeneratedFileInfo.Type.SOURCE);
  }
}
