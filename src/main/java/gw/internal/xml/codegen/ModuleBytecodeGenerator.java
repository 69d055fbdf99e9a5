/*
 * Builds the bytes of a final module class with ASM. Its static initializer stores a single
 * instance in INSTANCE, and its private constructor calls the RuntimeModule constructor with the
 * module name, the class's own loader, the dependency modules and the settings. The constructor
 * then registers each schema resource and each namespace and external-location path. Every list
 * must be given through the chained setters before generate runs, since generate walks each of
 * them.
 */
package gw.internal.xml.codegen;

import gw.xml.TypeRef;

import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import static gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator.*;
import static org.objectweb.asm.Opcodes.*;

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
    // Internal names use slashes, and clsD is the field descriptor; e.g. a.b.M gives a/b/M and
    // La/b/M;.
    String cls = _moduleClassName.replace('.', '/'), clsD = "L" + cls + ";", base = "gw/internal/xml/module/RuntimeModule", s = "Ljava/lang/String;";
    String data = "Lgw/internal/xml/BinaryDataProvider;";
    Type self = Type.getObjectType(cls);
    ClassWriter cw = newClass(ACC_PUBLIC | ACC_FINAL, _moduleClassName, null, base);
    // The static initializer builds the instance with the no-arg constructor and stores it in the
    // public static final INSTANCE field, which dependent modules read.
    MethodVisitor mv = clinit(cw);
    newObject(mv, cls, "()V");
    putStatic(cw, mv, cls, ACC_PUBLIC | ACC_STATIC | ACC_FINAL, "INSTANCE", clsD);
    end(mv, RETURN);
    mv = method(cw, ACC_PRIVATE, "<init>", "()V", null);
    // Pushes the super constructor's arguments in order: this, name, class loader, dependency list
    // and settings map.
    load(mv, 0);
    push(mv, _moduleName);
    push(mv, self);
    // The loader of the class literal is the one that loaded the module class, so loadSchema below
    // reads its schemas from the same class path.
    call(mv, INVOKEVIRTUAL, "java/lang/Class", "getClassLoader", "()Ljava/lang/ClassLoader;");
    array(mv, "gw/internal/xml/module/XmlModule", _dependencyModules);
    call(mv, INVOKESTATIC, "java/util/Arrays", "asList", "([Ljava/lang/Object;)Ljava/util/List;");
    array(mv, "java/lang/String", _settings);
    // The flat alternating name/value array goes to makeStringStringMap as is.
    call(mv, INVOKESTATIC, base, "makeStringStringMap", "([" + s + ")Ljava/util/Map;");
    call(mv, INVOKESPECIAL, base, "<init>", "(" + s + "Ljava/lang/ClassLoader;Ljava/util/List;Ljava/util/Map;)V");
    for (ResourceInfo info : _resourceInfos) {
      load(mv, 0);
      push(mv, info.schemaPackage);
      // The relative path is pushed twice: once as the addRuntimeResource argument and once for
      // loadSchema.
      push(mv, info.relativePath);
      push(mv, self);
      push(mv, info.relativePath);
      // Schema bytes are read in full while the module is constructed, not on first use.
      call(mv, INVOKESTATIC, "gw/internal/xml/codegen/CodegenRuntimeSupport", "loadSchema", "(Ljava/lang/Class;" + s + ")" + data);
      call(mv, INVOKEVIRTUAL, base, "addRuntimeResource", "(" + s + s + data + ")V");
    }
    for (XmlNamespaceInfo info : _xmlNamespaceInfos) {
      putPath(mv, base, "putLocalResourcePathByXmlNamespace", info.xmlNamespace, info.resourcePath);
    }
    for (ExternalLocationInfo info : _externalLocationInfos) {
      putPath(mv, base, "putLocalResourcePathByExternalLocation", info.externalLocation, info.resourcePath);
    }
    end(mv, RETURN);
    return done(cw, _moduleClassName);
  }

  /** An array of the items: TypeRefs as their class's INSTANCE, else constants. */
  private static void array(MethodVisitor mv, String type, List<?> items) {
    // Leaves the filled array on the stack; DUP keeps a copy of the array reference for each
    // AASTORE.
    push(mv, items.size());
    mv.visitTypeInsn(ANEWARRAY, type);
    for (int i = 0; i < items.size(); i++) {
      mv.visitInsn(DUP);
      push(mv, i);
      if (items.get(i) instanceof TypeRef) {
        String module = items.get(i).toString().replace('.', '/');
        // Reading another module class's INSTANCE static makes the JVM initialize that class
        // first.
        mv.visitFieldInsn(GETSTATIC, module, "INSTANCE", "L" + module + ";");
      } else {
        push(mv, items.get(i));
      }
      mv.visitInsn(AASTORE);
    }
  }

  /** this.method(key, URI.create(path)) */
  private static void putPath(MethodVisitor mv, String owner, String method, String key, String path) {
    load(mv, 0);
    push(mv, key);
    push(mv, path);
    call(mv, INVOKESTATIC, "java/net/URI", "create", "(Ljava/lang/String;)Ljava/net/URI;");
    call(mv, INVOKEVIRTUAL, owner, method, "(Ljava/lang/String;Ljava/net/URI;)V");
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
