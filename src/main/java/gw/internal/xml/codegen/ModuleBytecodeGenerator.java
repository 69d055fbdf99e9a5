package gw.internal.xml.codegen;

import gw.xml.TypeRef;

import java.util.List;

/** Writes the module class as bytecode, with the same constructor body as the source generator writes. */
public class ModuleBytecodeGenerator {
  private String _moduleName;
  private String _moduleClassName;
  private List<TypeRef> _dependencyModules;
  private List<String> _settings;
  private List<ResourceInfo> _resourceInfos;
  private List<XmlNamespaceInfo> _xmlNamespaceInfos;
  private List<ExternalLocationInfo> _externalLocationInfos;

  public ModuleBytecodeGenerator setModuleName(String moduleName) {
    _moduleName = moduleName;
    return this;
  }

  public ModuleBytecodeGenerator setModuleClassName(String moduleClassName) {
    _moduleClassName = moduleClassName;
    return this;
  }

  public ModuleBytecodeGenerator setDependencyModules(List<TypeRef> dependencyModules) {
    _dependencyModules = dependencyModules;
    return this;
  }

  /** Names and values alternating. */
  public ModuleBytecodeGenerator setSettings(List<String> settings) {
    _settings = settings;
    return this;
  }

  public ModuleBytecodeGenerator setResourceInfos(List<ResourceInfo> resourceInfos) {
    _resourceInfos = resourceInfos;
    return this;
  }

  public ModuleBytecodeGenerator setXmlNamespaceInfos(List<XmlNamespaceInfo> xmlNamespaceInfos) {
    _xmlNamespaceInfos = xmlNamespaceInfos;
    return this;
  }

  public ModuleBytecodeGenerator setExternalLocationInfos(List<ExternalLocationInfo> externalLocationInfos) {
    _externalLocationInfos = externalLocationInfos;
    return this;
  }

  public GeneratedFileInfo generate() {
    throw new UnsupportedOperationException();
  }

  public static class ResourceInfo {
    final String schemaPackage;
    final String relativePath;

    /** schemaPackage null for an .xsdi. */
    public ResourceInfo(String schemaPackage, String relativePath) {
      this.schemaPackage = schemaPackage;
      this.relativePath = relativePath;
    }
  }

  public static class XmlNamespaceInfo {
    final String xmlNamespace;
    final String resourcePath;

    public XmlNamespaceInfo(String xmlNamespace, String resourcePath) {
      this.xmlNamespace = xmlNamespace;
      this.resourcePath = resourcePath;
    }
  }

  public static class ExternalLocationInfo {
    final String externalLocation;
    final String resourcePath;

    public ExternalLocationInfo(String externalLocation, String resourcePath) {
      this.externalLocation = externalLocation;
      this.resourcePath = resourcePath;
    }
  }
}
