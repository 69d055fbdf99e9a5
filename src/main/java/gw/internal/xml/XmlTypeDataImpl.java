package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.schema.XmlSchemaObject;
import gw.internal.xml.util.GlobalLock;

import java.io.IOException;
import java.util.List;

/**
 * Type data of one generated class: its name, its schema index, and what the runtime needs to read
 * and write instances.
 */
public abstract class XmlTypeDataImpl {
  private final SchemaIndex _schemaIndex;
  private final String _name;
  /**
   * Volatile so that the check in maybeInit, made without the lock, sees everything init() wrote
   * once it reads true.
   */
  private volatile boolean _initialized;
  /**
   * Read and written only under the global lock. It is set before init() runs, so a nested call
   * made while init() runs returns at once and sees fields that are not filled yet. If init()
   * throws, it stays set, so later calls do not retry.
   */
  private boolean _initializing;
  private Class<?> _class;

  protected XmlTypeDataImpl(SchemaIndex schemaIndex, String name, XmlSchemaObject schemaObject) {
    _schemaIndex = schemaIndex;
    _name = name;
    // Registered in the constructor, so a lookup by schema object finds this before init() has
    // run.
    if (schemaObject != null) {
      schemaIndex.putTypeDataBySchemaObject(schemaObject, this);
    }
  }

  public String getName() {
    return _name;
  }

  public SchemaIndex getSchemaIndex() {
    return _schemaIndex;
  }

  /** Initializes once; a call from within init() (a type that refers to itself) returns at once. */
  public final void maybeInit() {
    if (!_initialized) {
      try (GlobalLock.AutoLock lock = GlobalLock.autolock()) {
        if (!_initializing) {
          _initializing = true;
          init();
          _initialized = true;
        }
      }
    }
  }

  protected void init() {
  }

  /** The generated class from the module's class loader, else the given runtime class. */
  protected Class<?> asClass(Class<?> fallback) {
    // The result is cached, the fallback included, so the loader is asked only once. This is not
    // under the lock.
    if (_class == null) {
      ClassLoader loader = _schemaIndex.getModule().getClassLoader();
      try {
        // The true argument means the generated class is initialized when it is found.
        _class = loader == null ? fallback : Class.forName(_name, true, loader);
      } catch (ClassNotFoundException | LinkageError ex) {
        _class = fallback;
      }
    }
    return _class;
  }

  public abstract List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException;

  /** The type name and the declaration it comes from, for messages. */
  public abstract String describe();

  @Override
  public String toString() {
    return _name;
  }
}
