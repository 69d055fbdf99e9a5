/*
 * Lazily parses one schema resource into a schema collection, maps XML namespaces to the schema
 * packages that define them, and builds type data by running the schema indexer over every
 * top-level type, element and attribute. Most lookups call maybeIndex first; it indexes once under
 * a global lock plus a per-module indexing lock, then runs the deferred work the indexer queued.
 * The public register methods fill the maps that the getters read once indexing has run. Queries
 * by QName go from the namespace to schema packages (following mappings across other indexes),
 * then to each package's index and its collection. Subclasses supply the blueprint class and may
 * override the defaults of the hook methods at the end.
 */
package gw.internal.xml;

import gw.internal.xml.codegen.CodegenContext;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.bytecode.AdditionalCodeGenerator;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.schema.XmlSchema;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaAttributeGroup;
import gw.internal.xml.schema.XmlSchemaCollection;
import gw.internal.xml.schema.XmlSchemaComplexType;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaGroup;
import gw.internal.xml.schema.XmlSchemaImport;
import gw.internal.xml.schema.XmlSchemaObject;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.schemaindexer.XmlSchemaIndexer;
import gw.internal.xml.schemaparser.XmlSchemaParseContext;
import gw.internal.xml.schemaparser.XmlSchemaParser;
import gw.internal.xml.util.ExceptionUtil;
import gw.internal.xml.util.GlobalLock;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlSerializationOptions;
import gw.xml.util.Pair;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Base class for schema indexes. It parses the schemas of a schema resource, maps XML namespaces
 * to schema packages and indexes the type data of the schema objects.
 */
public abstract class SchemaIndex {
  /**
   * Set by validate before it parses, so later calls return at once even if the first validation
   * threw.
   */
  private boolean _validated = false;
  /**
   * Key in the lock maps; its dependencies are the modules that lockXmlModule checks.
   */
  private final XmlModule _module;

  // Per lock type, the modules currently locked and the schema index holding each lock.
  private static final Map<XmlModuleLockType, Map<XmlModule, SchemaIndex>> _lockedXmlModulesByLockType = new HashMap<XmlModuleLockType, Map<XmlModule, SchemaIndex>>();
  /**
   * Lock type used by maybeIndex; each lock type keys its own map in _lockedXmlModulesByLockType,
   * so modules locked under one type do not block another type.
   */
  private static final XmlModuleLockType LOCKTYPE_INDEXING = new XmlModuleLockType("INDEXING");

  /**
   * Filled by putTypeDataBySchemaObject, which rejects objects of other indexes and duplicates;
   * read by getTypeDataBySchemaObject after indexing.
   */
  final Map<XmlSchemaObject, XmlTypeDataImpl> _typesBySchemaObject = new HashMap<XmlSchemaObject, XmlTypeDataImpl>();


  /**
   * init() parses every schema XML element from the source and adds each to one collection, giving
   * each its own fresh parse context.
   */
  private final LockingLazyVar<XmlSchemaCollection> _collection = new LockingLazyVar<XmlSchemaCollection>() {
    @Override
    protected XmlSchemaCollection init() {
      try {
        final SchemaSource schemaSource = _schemaResource.getSchemaSource();
        XmlSchemaCollection collection = new XmlSchemaCollection();
        for (XmlElement schemaXml : schemaSource.getSchemas()) {
          // Each root element must carry the schema element's QName before it is parsed.
          XmlSchemaUtil.checkExpectedQName(schemaXml, Schema.$QNAME);
          XmlSchemaParseContext context = new XmlSchemaParseContext();

          collection.addSchema(XmlSchemaParser.parseSchema(SchemaIndex.this, schemaXml, null, _schemaResource, context, false, null));
        }
        return collection;
      } catch (Exception ex) {
        // Any parse failure is printed and rethrown as an XmlException carrying the resource
        // description and, where one can be found, a file path.
        ex.printStackTrace();
        XmlException xe = new XmlException(ex, "Xml.Schema.Parse.Exception", _schemaResource.getDescription());
        xe.setPath(guessPath());
        throw xe;
      }
    }
  };
  /**
   * Namespace to schema packages, in insertion order: first this index's own schemas under
   * _packageName, then the namespaces of additional imports, followed transitively. For example, a
   * schema targeting urn:a that imports urn:b resolving to package p.b yields {urn:a=[own
   * package], urn:b=[p.b]}.
   */
  private LockingLazyVar<LinkedHashMap<String, LinkedHashSet<String>>> _schemaPackagesByXMLNamespace = new LockingLazyVar<LinkedHashMap<String, LinkedHashSet<String>>>() {
    @Override
    protected LinkedHashMap<String, LinkedHashSet<String>> init() {
      try {
        final LinkedHashMap<String, LinkedHashSet<String>> schemaPackagesByXmlNamespace = new LinkedHashMap<String, LinkedHashSet<String>>();

        String targetSchemaPackage = _packageName;
        // Reading the collection here forces the schemas to be parsed first.
        final LinkedHashSet<XmlSchema> schemas = _collection.get().getXmlSchemas();
        addSchemasToNamespaceMappings(targetSchemaPackage, schemas, schemaPackagesByXmlNamespace);

        // Shared across the recursion so that a cycle of additional imports stops instead of
        // looping.
        final Set<SchemaIndex> alreadyAdded = new HashSet<SchemaIndex>();
        addAdditionalImportsToSchemaPackagesByXmlNamespace(schemaPackagesByXmlNamespace, alreadyAdded);

        return schemaPackagesByXmlNamespace;
      } catch (Exception ex) {
        throw new RuntimeException("Error indexing namespaces in schema " + _packageName, ex);
      }
    }
  };

  /**
   * Runs once per index per walk: alreadyAdded.add returns false for a visited index. Each
   * additional import URI is resolved against this resource; the referenced index's own schemas
   * are added under its package, then its own additional imports are followed. For A importing B
   * importing A, the walk adds A, then B, and stops when it reaches A again.
   */
  private void addAdditionalImportsToSchemaPackagesByXmlNamespace(LinkedHashMap<String, LinkedHashSet<String>> schemaPackagesByXmlNamespace, Set<SchemaIndex> alreadyAdded) {
    if (alreadyAdded.add(this)) {
      for (String additionalImportUri : getAdditionalImports()) {
        // The resolved resource is cast to SchemaResource, so makeLocal must return one for every
        // additional import.
        final SchemaResource referencedResource = (SchemaResource) XmlSchemaUtil.makeLocal(_schemaResource, additionalImportUri, null);
        final SchemaIndex referencedSchemaIndex = referencedResource.getSchemaIndex();
        addSchemasToNamespaceMappings(referencedSchemaIndex.getPackageName(), referencedSchemaIndex.getXmlSchemaCollection().getXmlSchemas(), schemaPackagesByXmlNamespace);
        referencedSchemaIndex.addAdditionalImportsToSchemaPackagesByXmlNamespace(schemaPackagesByXmlNamespace, alreadyAdded);
      }
    }
  }

  /**
   * Maps type names to type data creators; doIndex registers the "<package>.util" schema access
   * type here.
   */
  private final TypeDataRegistry _typeDataRegistry = new TypeDataRegistry();

  /**
   * Filled through registerFlattenedChildrenBySchemaType; getFlattenedChildrenBySchemaType returns
   * null for a type with no entry.
   */
  private Map<XmlSchemaType, List<XmlSchemaFlattenedChild>> _flattenedChildrenBySchemaType = new HashMap<XmlSchemaType, List<XmlSchemaFlattenedChild>>();
  /**
   * Per schema type, maps a (property type, child name) pair to whether that child is plural; the
   * getter unboxes the stored value, so callers must ask only for registered types and pairs.
   */
  private Map<XmlSchemaType, Map<Pair<XmlSchemaPropertyType, QName>, Boolean>> _childPluralityBySchemaType = new HashMap<XmlSchemaType, Map<Pair<XmlSchemaPropertyType, QName>, Boolean>>();

  /**
   * Set at the start of doIndex while the global lock is held, so a call to maybeIndex made during
   * indexing returns instead of indexing again.
   */
  private boolean _indexed = false;
  // Set once indexing and its follow-up work are done; only then may lookups skip the global lock.
  private volatile boolean _indexComplete = false;
  /**
   * Filled through registerEnumeration and read by getEnumerationForSchemaType after indexing.
   */
  private final Map<XmlSchemaType, XmlEnumerationTypeDataImpl> _enumerations = new HashMap<XmlSchemaType, XmlEnumerationTypeDataImpl>();
  /**
   * The schema access object wraps a lazy holder whose init() returns this index.
   */
  private final LockingLazyVar<XmlSchemaAccessImpl> _xmlSchemaAccess = new LockingLazyVar<XmlSchemaAccessImpl>() {
    @Override
    protected XmlSchemaAccessImpl init() {
      return new XmlSchemaAccessImpl<SchemaIndex>(new LockingLazyVar<SchemaIndex>() {
        @Override
        protected SchemaIndex init() {
          return SchemaIndex.this;
        }
      });
    }
  };
  /**
   * SHA-1 of the raw resource bytes with every CR and LF byte skipped wherever it occurs, so
   * "a\r\nb" and "a\nb" both hash the bytes "ab".
   */
  private final LockingLazyVar<byte[]> _schemaDigest = new LockingLazyVar<byte[]>() {
    @Override
    protected byte[] init() {
      try {
        byte[] bytes = _schemaResource.getRawBytes();
        // A missing algorithm or unreadable bytes surface as a RuntimeException wrapping the
        // cause.
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        for (byte b : bytes) {
          if (b != '\r' && b != '\n') {
            sha1.update(b); // ignore line endings, so switching between unix and dos style does not change the fingerprint
          }
        }
        return sha1.digest();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
  };

  /**
   * Assigned only in the constructor; used as this index's own package in the namespace mapping
   * and for the "<package>.util" type name.
   */
  private String _packageName;
  private final SchemaResource _schemaResource;

  /**
   * The schema resource is created with a reference back to this index, so the resource and the
   * index point to each other.
   */
  public SchemaIndex(String packageName, XmlModule module, SchemaSource schemaSource, URI relativePathUri) {
    _module = module;
    _packageName = packageName;
    _schemaResource = new SchemaResource(module, relativePathUri, schemaSource, this);
  }

  protected final void maybeIndex() {
    if (_indexComplete) {
      return;
    }

    // Check again under the global lock, because another thread may have finished indexing between
    // the unsynchronized check and acquiring the lock; calls back from this thread's own indexing
    // return here too.
    try(GlobalLock.AutoLock globalLock = GlobalLock.autolock()) {
      if (_indexed) {
        return;
      }
      // Collects deferred work that the indexer queues during doIndex.
      final List<Runnable> todo = new ArrayList<Runnable>();

      // Fails if this module, or a module it depends on, is already locked for indexing.
      try(XmlModuleLock xmlModuleLock = lockXmlModule(LOCKTYPE_INDEXING)) {
        try {
          doIndex(todo);
        } catch (Exception ex) {

          // Wraps any indexing failure with the schema resource and, where one can be found, a
          // file path.
          XmlException xe = new XmlException(ex, "Xml.Schema.Index.Exception", getSchemaResource());
          xe.setPath(guessPath());
          throw xe;
        }
      }

      while (!todo.isEmpty()) {
        final List<Runnable> todoCopy = new ArrayList<Runnable>(todo);
        todo.clear();
        for (Runnable r : todoCopy) {
          r.run();
        }
      }
      // Written only after every round of deferred work has finished, so the unlocked check in the
      // fast path never skips work still pending.
      _indexComplete = true;
    } catch(Exception ex) {
      // Any failure, including the lock errors of lockXmlModule, is passed to
      // ExceptionUtil.forceThrow and thrown on.
      throw ExceptionUtil.forceThrow(ex);
    }
  }

  /**
   * Claims getModule() for lockType in the static map while holding that map's monitor, then
   * checks the dependency tree. The returned lock's close() removes the claim under the same
   * monitor and throws if the removed holder is not this index.
   */
  protected XmlModuleLock lockXmlModule(final XmlModuleLockType lockType) {
    final XmlModuleLock xmlModuleLock;
    synchronized (_lockedXmlModulesByLockType) {
      Map<XmlModule, SchemaIndex> lockedXmlModules = getLockedXmlModulesForLockType(lockType);
      // The claim is put first and the old holder restored if one was found, so the existing
      // holder keeps the lock and the error names both indexes.
      final SchemaIndex oldSchemaIndex = lockedXmlModules.put(getModule(), this);
      if (oldSchemaIndex != null) {
        lockedXmlModules.put(getModule(), oldSchemaIndex);
        throw new IllegalStateException("Lock failure for " + getModule().getName() + "<" + lockType + ">, lock was requested by " + this + ", but was being held by " + oldSchemaIndex);
      }

      // Walks the dependencies transitively. Locking fails if any module reachable through them is
      // currently locked for the same lock type, and then this module's claim is taken back.
      try {
        for (XmlModule dependency : getModule().getDependencies()) {
          checkForLockedDependencies(dependency, lockedXmlModules, lockType);
        }
      } catch (IllegalStateException ex) {
        lockedXmlModules.remove(getModule());
        throw ex;
      }

      xmlModuleLock = new XmlModuleLock() {
        @Override
        public void close() throws Exception {
          synchronized (_lockedXmlModulesByLockType) {
            SchemaIndex oldSchemaIndex = getLockedXmlModulesForLockType(lockType).remove(getModule());
            if (oldSchemaIndex != SchemaIndex.this) {
              throw new IllegalStateException("Unlock failure for " + getModule().getName() + "<" + lockType + ">, unlock was requested by " + this + ", but was being held by " + oldSchemaIndex);
            }

          }
        }
      };
    }
    return xmlModuleLock;
  }

  /**
   * Creates and stores an empty map the first time a lock type is seen; both callers hold the
   * monitor of _lockedXmlModulesByLockType around it.
   */
  private Map<XmlModule, SchemaIndex> getLockedXmlModulesForLockType(XmlModuleLockType lockType) {
    Map<XmlModule, SchemaIndex> lockedXmlModules = _lockedXmlModulesByLockType.get(lockType);
    if (lockedXmlModules == null) {
      lockedXmlModules = new HashMap<XmlModule, SchemaIndex>();
      _lockedXmlModulesByLockType.put(lockType, lockedXmlModules);
    }
    return lockedXmlModules;
  }

  /**
   * Depth-first over the dependency graph: the given module is checked first, then each of its
   * dependencies in turn.
   */
  private void checkForLockedDependencies(XmlModule module, Map<XmlModule, SchemaIndex> lockedXmlModulesForLock, XmlModuleLockType lockType) {
    final SchemaIndex oldSchemaIndex = lockedXmlModulesForLock.get(module);
    if (oldSchemaIndex != null) {
      throw new IllegalStateException("Dependency, " + module.getName() + ", locked for <" + lockType + "> when maybeIndex() called on schema " + this + ", because it is already being used to index schema resource " + oldSchemaIndex);
    }
    for (XmlModule dependency : module.getDependencies()) {
      checkForLockedDependencies(dependency, lockedXmlModulesForLock, lockType);
    }
  }

  /**
   * Registers the schema access type under "<package>.util" (package "com.x" gives "com.x.util"),
   * then indexes each schema's types, elements and attributes, in that order.
   */
  protected void doIndex(List<Runnable> todo) {
    // Set before any indexer runs, so calls back into maybeIndex from this indexing see it and
    // return.
    _indexed = true;
    final String schemaAccessTypeName = _packageName + ".util";
    _typeDataRegistry.registerType(schemaAccessTypeName, new TypeDataCreator() {
      @Override
      public XmlTypeDataImpl createTypeData(String typeName) {
        return new XmlSchemaAccessTypeDataImpl(typeName, SchemaIndex.this);
      }
    });
    for (XmlSchema schema :  _collection.get().getXmlSchemas()) {

      index(schema.getTypes(), todo);
      index(schema.getElements(), todo);
      index(schema.getAttributes(), todo);
    }
  }

  private void index(Map<QName, ? extends XmlSchemaObject> schemaObjects,
                     List<Runnable> todo) {
    for (XmlSchemaObject xmlSchemaObject : schemaObjects.values()) {
      XmlSchemaIndexer.invokeIndexer(xmlSchemaObject, "", new ArrayList<>(), true, false, null, true, new HashMap<>(), new HashMap<>(), todo);
    }
  }

  public SchemaResource getSchemaResource() {
    return _schemaResource;
  }

  public String getPackageName() {
    return _packageName;
  }

  /**
   * With no match this returns an empty set, with one match the mapping's own set, and with
   * several a new set holding their union in the order found.
   */
  public Set<String> getSchemaPackageByXmlNamespace(String xmlNamespace) {
    final List<Set<String>> results = new ArrayList<Set<String>>();
    getSchemaPackageByXmlNamespace(xmlNamespace, new HashSet(), results);
    if(results.size() == 0) {
      return Collections.emptySet();
    }
    if(results.size() == 1) {
      return results.get(0);
    }
    LinkedHashSet<String> allSchemaPackages = new LinkedHashSet<String>();
    for (Set<String> result : results) {
      allSchemaPackages.addAll(result);
    }
    return allSchemaPackages;
  }

  /**
   * Records this package as checked, takes this index's own set for the namespace, then visits
   * every not-yet-checked package named anywhere in its mappings. For example, if A maps urn:b to
   * B and B maps urn:c to C, asking A for urn:c finds nothing in A, visits B and returns [C].
   */
  private void getSchemaPackageByXmlNamespace(String xmlNamespace, Set<String> checkedSchemaPackages, List<Set<String>> results) {
    checkedSchemaPackages.add(_packageName);
    LinkedHashMap<String, LinkedHashSet<String>> schemaPackagesByXmlNamespace = _schemaPackagesByXMLNamespace.get();
    Set<String> schemaPackages = schemaPackagesByXmlNamespace.get(xmlNamespace);
    if(schemaPackages != null) {
      results.add(schemaPackages);

    }
    for (Set<String> childSchemaPackages : schemaPackagesByXmlNamespace.values()) {
      for (String childSchemaPackage : childSchemaPackages) {
        if(checkedSchemaPackages.add(childSchemaPackage)) {
          SchemaIndex schemaIndex = getSchemaIndexForSchemaPackage(childSchemaPackage);
          schemaIndex.getSchemaPackageByXmlNamespace(xmlNamespace, checkedSchemaPackages, results);
        }
      }
    }
  }

  /**
   * Indexes this index first, so the registry is filled before the name is looked up.
   */
  public XmlTypeDataImpl getTypeData(String fullyQualifiedTypeName) {
    maybeIndex();
    return _typeDataRegistry.getTypeData(fullyQualifiedTypeName);
  }

  /**
   * Finds the resource for the package in this resource's module; a package with no resource ends
   * in NotFoundException.
   */
  protected SchemaIndex getSchemaIndexForSchemaPackage(String referencedSchema) {
    final XmlModule module = getSchemaResource().getXmlModule();
    final SchemaResource resource = module.findResourceBySchemaPackage(referencedSchema);
    if (resource == null) {
      throw new NotFoundException("Schema not found for schema package " + referencedSchema + ", referenced from " + this);
    }
    return resource.getSchemaIndex();
  }

  /**
   * Starts from the shared empty set, moves to a singleton on the first index and to a
   * LinkedHashSet on the second, so one-package namespaces need no new set.
   */
  public Set<SchemaIndex> getSchemaIndexesForXmlNamespace(String namespaceURI) {
    Set<String> schemaPackages = getSchemaPackageByXmlNamespace(namespaceURI);
    Set<SchemaIndex> ret = Collections.emptySet();
    if (schemaPackages != null) {
      for (String schemaPackage : schemaPackages) {
        final SchemaIndex schemaIndex = getSchemaIndexForSchemaPackage(schemaPackage);
        if (schemaIndex == null) {
          throw new IllegalStateException("Expected schema index to be found for package name: " + schemaPackage);
        }
        if(ret.isEmpty()) {
          ret = Collections.singleton(schemaIndex);
        } else if(ret.size() == 1) {
          ret = new LinkedHashSet<SchemaIndex>(ret);
          ret.add(schemaIndex);
        } else {
          ret.add(schemaIndex);
        }
      }
    }
    return ret;
  }

  /**
   * Searches only schemas whose target namespace equals the QName's namespace, across the indexes
   * mapped to it; the first group found is returned, otherwise NotFoundException.
   */
  public XmlSchemaGroup getXmlSchemaGroupByQName(final QName qname) {
    maybeIndex();
    final Set<SchemaIndex> schemaIndexes = getSchemaIndexesForXmlNamespace(qname.getNamespaceURI());
    for (SchemaIndex schemaIndex : schemaIndexes) {
      for (XmlSchema schema : schemaIndex.getXmlSchemaCollection().getXmlSchemas()) {
        if (schema.getTargetNamespace().equals(qname.getNamespaceURI())) {
          XmlSchemaGroup group = schema.getGroups().get(qname);
          if (group != null) return group;
        }
      }
    }
    // throwNotFoundException throws by itself; the leading throw only lets the method end without
    // a return statement.
    throw throwNotFoundException("Group", qname);
  }

  public XmlSchemaAttributeGroup getXmlSchemaAttributeGroupByQName(final QName qname) {
    maybeIndex();
    final Set<SchemaIndex> schemaIndexes = getSchemaIndexesForXmlNamespace(qname.getNamespaceURI());
    for (SchemaIndex schemaIndex : schemaIndexes) {
      for (XmlSchema schema : schemaIndex.getXmlSchemaCollection().getXmlSchemas()) {
        if (schema.getTargetNamespace().equals(qname.getNamespaceURI())) {
          final XmlSchemaAttributeGroup group = schema.getAttributeGroups().get(qname);
          if (group != null) return group;
        }
      }
    }
    throw throwNotFoundException("AttributeGroup", qname);
  }

  /**
   * Only objects owned by this index may be registered, and each object once; a second
   * registration throws, naming the old and new type names.
   */
  void putTypeDataBySchemaObject(XmlSchemaObject xsdObject, XmlTypeDataImpl typeData) {
    if (xsdObject.getSchemaIndex() != this) {
      throw new IllegalArgumentException();
    }
    final XmlTypeDataImpl oldTypeData = _typesBySchemaObject.put(xsdObject, typeData);
    if (oldTypeData != null) {
      throw new IllegalArgumentException("Schema object already registered. Old: " + oldTypeData.getName() + ", New: " + typeData.getName());
    }
  }

  /**
   * Returns the element from the first index, in namespace mapping order, whose collection has it,
   * or null when none does.
   */
  public XmlSchemaElement getXmlSchemaElementByQNameIfValid(QName schemaElementName) {
    final Set<SchemaIndex> schemaIndexes = getSchemaIndexesForXmlNamespace(schemaElementName.getNamespaceURI());
    for (SchemaIndex schemaIndex : schemaIndexes) {
      final XmlSchemaElement element = schemaIndex.getXmlSchemaCollection().getElementByQNameIfValid(schemaElementName);
      if(element != null) {
        return element;
      }
    }
    return null;
  }

  /**
   * Same search as the IfValid variant, but a miss becomes NotFoundException.
   */
  public XmlSchemaElement getXmlSchemaElementByQName(QName schemaElementName) {
    XmlSchemaElement result = getXmlSchemaElementByQNameIfValid(schemaElementName);
    if(result != null) {
      return result;
    }
    throw throwNotFoundException("Element", schemaElementName);
  }


  /**
   * Indexes first, then searches the indexes mapped to the attribute's namespace in order; null
   * when none has it.
   */
  public XmlSchemaAttribute getXmlSchemaAttributeByQNameIfValid(QName schemaAttributeName) {
    maybeIndex();
    final Set<SchemaIndex> schemaIndexes = getSchemaIndexesForXmlNamespace(schemaAttributeName.getNamespaceURI());
    for (SchemaIndex schemaIndex : schemaIndexes) {
      final XmlSchemaAttribute attribute = schemaIndex.getXmlSchemaCollection().getAttributeByQNameIfValid(schemaAttributeName);
      if(attribute != null) {
        return attribute;
      }
    }
    return null;
  }

  /**
   * A missing attribute becomes NotFoundException.
   */
  public XmlSchemaAttribute getXmlSchemaAttributeByQName(QName schemaAttributeName) {
    final XmlSchemaAttribute attribute = getXmlSchemaAttributeByQNameIfValid(schemaAttributeName);
    if(attribute != null) {
      return attribute;
    }
    throw throwNotFoundException("Attribute", schemaAttributeName);
  }

  /**
   * A missing type becomes NotFoundException.
   */
  public XmlSchemaType getXmlSchemaTypeByQName(QName schemaTypeName) {
    final XmlSchemaType type = getXmlSchemaTypeByQNameIfValid(schemaTypeName);
    if(type != null) {
      return type;
    }
    throw throwNotFoundException("Type", schemaTypeName);
  }

  /**
   * Built-in datatypes are read straight from the index of package "gw.xsd.w3c.xmlschema" with
   * getTypeByQName, skipping the namespace mapping; other names search the indexes mapped to their
   * namespace.
   */
  public XmlSchemaType getXmlSchemaTypeByQNameIfValid(QName schemaTypeName) {
    if(XmlSchemaUtil.isBuiltInDatatype(schemaTypeName)) {
      SchemaIndex schemaIndex = getSchemaIndexForSchemaPackage("gw.xsd.w3c.xmlschema");
      return schemaIndex.getXmlSchemaCollection().getTypeByQName(schemaTypeName) ;
    }
    final Set<SchemaIndex> schemaIndexes = getSchemaIndexesForXmlNamespace(schemaTypeName.getNamespaceURI());
    for (SchemaIndex schemaIndex : schemaIndexes) {
      final XmlSchemaType type = schemaIndex.getXmlSchemaCollection().getTypeByQNameIfValid(schemaTypeName);
      if(type != null) {
        return type;
      }
    }
    return null;
  }

  /**
   * A null name means anySimpleType; a type that resolves but is not simple throws
   * NotFoundException.
   */
  public XmlSchemaSimpleType getXmlSchemaSimpleTypeByQName(QName schemaTypeName) {
    if (schemaTypeName == null) {
      schemaTypeName = XmlSchemaUtil.ANY_SIMPLE_TYPE_QNAME;
    }
    XmlSchemaType xsdType = getXmlSchemaTypeByQName(schemaTypeName);
    if (!(xsdType instanceof XmlSchemaSimpleType)) {
      throw new NotFoundException("Expected simple type, but found " + xsdType);
    }
    return (XmlSchemaSimpleType)xsdType;
  }

  /**
   * Unlike the simple-type variant, a null name returns null; a type that is not complex throws
   * NotFoundException.
   */
  public XmlSchemaComplexType getXmlSchemaComplexTypeByQName(QName schemaTypeName) {
    if (schemaTypeName == null) {
      return null;
    }
    XmlSchemaType xsdType = getXmlSchemaTypeByQName(schemaTypeName);
    if (!(xsdType instanceof XmlSchemaComplexType)) {
      throw new NotFoundException("Expected complex type, but found " + xsdType);
    }
    return (XmlSchemaComplexType)xsdType;
  }

  /**
   * Returns null for a type that never had children registered.
   */
  public List<XmlSchemaFlattenedChild> getFlattenedChildrenBySchemaType(XmlSchemaType xsdType) {
    maybeIndex();
    return _flattenedChildrenBySchemaType.get(xsdType);
  }

  /**
   * Indexes first; the value is looked up by the (property type, child name) pair registered for
   * the type.
   */
  public boolean getChildPluralityBySchemaType(XmlSchemaType xsdType, XmlSchemaPropertyType propertyType, QName childName) {
    maybeIndex();
    return _childPluralityBySchemaType.get(xsdType).get(new Pair<XmlSchemaPropertyType, QName>(propertyType, childName));
  }

  /**
   * Replaces any list already registered for the same type.
   */
  public void registerFlattenedChildrenBySchemaType(XmlSchemaType xsdType, List<XmlSchemaFlattenedChild> flattenedChildren) {
    _flattenedChildrenBySchemaType.put(xsdType, flattenedChildren);
  }

  /**
   * Replaces any plurality map already registered for the same type.
   */
  public void registerChildrenPluralityBySchemaType(XmlSchemaType xsdType, Map<Pair<XmlSchemaPropertyType, QName>, Boolean> pluralityMap) {
    _childPluralityBySchemaType.put(xsdType, pluralityMap);
  }

  /**
   * Returns null for a type with no registered enumeration.
   */
  XmlEnumerationTypeDataImpl getEnumerationForSchemaType(XmlSchemaType simpleType) {
    maybeIndex();
    return _enumerations.get(simpleType);
  }

  /**
   * The element lookup throws NotFoundException when nothing matches, before this method's own
   * check.
   */
  public XmlElementTypeDataImpl getTypeDataByXmlSchemaElementQName(QName qname) {
    XmlSchemaElement element = getXmlSchemaElementByQName(qname);
    if (element == null) {
      throw new NotFoundException("Element not found: " + qname);
    }

    return element.getTypeData();
  }

  /**
   * Replaces any enumeration already registered for the same type.
   */
  public void registerEnumeration(XmlSchemaType xmlSchemaObject, XmlEnumerationTypeDataImpl enumTypeData) {
    _enumerations.put(xmlSchemaObject, enumTypeData);
  }

  /**
   * Only the outer map is wrapped as unmodifiable; the sets in it are this index's own
   * LinkedHashSets.
   */
  public Map<String, LinkedHashSet<String>> getSchemaPackagesByXmlNamespace() {
    return Collections.unmodifiableMap(_schemaPackagesByXMLNamespace.get());
  }

  @Override
  public String toString() {
    return "schema resource " + getSchemaResource().getRelativeUri();
  }

  public XmlSchemaAccessImpl getXmlSchemaAccess() {
    maybeIndex();
    return _xmlSchemaAccess.get();
  }

  /**
   * The SHA-1 of the resource bytes without CR and LF; see _schemaDigest.
   */
  public byte[] getFingerprint() {
    return _schemaDigest.get();
  }

  /**
   * Reads the declared target namespace of the only schema and throws when the collection holds
   * zero or several schemas.
   */
  public String getTargetNamespaceAsDeclaredInSchema() {
    if (getXmlSchemaCollection().getXmlSchemas().size() != 1) {
      throw new UnsupportedOperationException("Only supported for single-schema indexes, such as those based on an XSD");
    }
    return getXmlSchemaCollection().getXmlSchemas().iterator().next().getDeclaredTargetNamespace();
  }

  /**
   * The flag is set before parsing, so a schema that fails validation is not validated again by a
   * later call.
   */
  public void validate(boolean verbose) {
    if (_validated) {
      return;
    }
    try {
      if(verbose) {
        CodegenContext.getMonitor().info("validating: [" + _schemaResource.getDescription() + "]");
      }
      _validated = true;

      // Parse without caching, so the parsed schemas are not kept after validation
      XmlSchemaUtil.parseSchemasButDoNotCache(Collections.<SchemaIndex>singletonList(this));
    } catch (Exception ex) {
      XmlException xe = new XmlException(ex, "Xml.Schema.Parse.Exception", _schemaResource.getDescription());
      xe.setPath(guessPath());
      throw xe;
    }
  }

  /**
   * Prefers the schema source's file path; without a source it tries the description as a path and
   * returns null when that is not a valid path.
   */
  private Path guessPath() {
    if (_schemaResource.getSchemaSource() != null) {
      return _schemaResource.getSchemaSource().getFilePath();
    } else {
      try {
        return Paths.get(_schemaResource.getDescription());
      } catch (Exception ignore) {
      }
    }
    return null;
  }

  /**
   * Indexes first, so the result includes every type registered during indexing.
   */
  public Collection<XmlTypeDataImpl> getAllTypeData() {
    maybeIndex();
    return _typeDataRegistry.getAllTypeData();
  }

  public XmlModule getModule() {
    return _module;
  }

  /**
   * The named package's index runs its own maybeIndex inside getTypeData.
   */
  public XmlTypeDataImpl findTypeData(String typeName, String schemaPackageName) {
    return getSchemaIndexForSchemaPackage(schemaPackageName).getTypeData(typeName);
  }

  public XmlSchemaCollection getXmlSchemaCollection() {
    return _collection.get();
  }

  /**
   * Each schema that is not empty maps its target namespace to mySchemaPackage. Each import is
   * resolved against its base URL; an import that resolves maps its namespace to the package of
   * the resolved resource, and an import that resolves to null is skipped.
   */
  private void addSchemasToNamespaceMappings(String mySchemaPackage, final LinkedHashSet<XmlSchema> schemas, final LinkedHashMap<String, LinkedHashSet<String>> schemaPackagesByXmlNamespace) {
    for (XmlSchema schema : schemas) {
      if(!schema.isEmpty()) {
        String targetNamespace = schema.getTargetNamespace();
        addSchemaPackageByXmlNamespace(schemaPackagesByXmlNamespace, targetNamespace, mySchemaPackage);
      }
      for (XmlSchemaImport imprt : schema.getImports()) {
        final String targetNamespace = imprt.getNamespaceURI();
        final String schemaLocation = imprt.getSchemaLocation();
        final SchemaResource url = (SchemaResource) XmlSchemaUtil.makeLocal(imprt.getBaseUrl(), schemaLocation, targetNamespace);
        if(url != null) {
          final String targetSchemaPackage = XmlSchemaUtil.getPackageName(url);
          // A resolved import must belong to a package; otherwise namespace mapping stops with an
          // exception.
          if(targetSchemaPackage == null) {
            throw new RuntimeException("Namespace not found for imported schema " + url);
          }

          addSchemaPackageByXmlNamespace(schemaPackagesByXmlNamespace, targetNamespace, targetSchemaPackage);
        }
      }
    }
  }

  /**
   * Creates the set for a new namespace on first use; adding a package already present changes
   * nothing, so {urn:a=[p]} stays the same when p is added again.
   */
  private void addSchemaPackageByXmlNamespace(final LinkedHashMap<String, LinkedHashSet<String>> schemaPackagesByXmlNamespace, final String xmlNamespace, final String packageName) {
    LinkedHashSet<String> nsList = schemaPackagesByXmlNamespace.get(xmlNamespace);
    if(nsList == null) {
      nsList = new LinkedHashSet<String>();
      schemaPackagesByXmlNamespace.put(xmlNamespace, nsList);
    }
    nsList.add(packageName);
  }



  /**
   * Always throws; the NotFoundException return type lets callers write throw
   * throwNotFoundException(...).
   */
  protected NotFoundException throwNotFoundException(String objectTypeDescription, QName qName) {
    throw new NotFoundException(objectTypeDescription + " " + qName + " not found in " + this);
  }

  /**
   * Default hook: false.
   */
  public boolean shouldKeepSchemaPackageRootEmpty() {
    return false;
  }

  /**
   * Indexes the object's own index first; returns null if no type data was registered for the
   * object.
   */
  public static XmlTypeDataImpl getTypeDataBySchemaObject(XmlSchemaObject schemaObject) {
    final SchemaIndex schemaIndex = schemaObject.getSchemaIndex();
    schemaIndex.maybeIndex();
    return schemaIndex._typesBySchemaObject.get(schemaObject);
  }

  public TypeDataRegistry getTypeDataRegistry() {
    return _typeDataRegistry;
  }

  /**
   * Locations of additional schemas, resolved against this schema resource, whose namespaces are added
   * to this index's namespace mappings.
   */
  public List<String> getAdditionalImports() {
    // The default has no additional imports, so the transitive walk adds nothing beyond this
    // index's own schemas.
    return Collections.emptyList();
  }

  /**
   * Default hook: the no-op generator.
   */
  public AdditionalCodeGenerator generateAdditionalCode(XmlTypeDataImpl xmlTypeData) {
    return AdditionalCodeGenerator.NO_OP;
  }

  /**
   * Deprecated overload that writes nothing by default.
   */
  @Deprecated
  public void generateAdditionalCode(XmlTypeDataImpl xmlTypeData, List<GeneratedFileInfo> generatedFiles,
                                     final CodegenWriter codegenWriter) throws IOException {
  }

  /**
   * Each concrete index supplies the XmlElement class used as its blueprint.
   */
  public abstract Class<? extends XmlElement> getBlueprintClass();

  /**
   * Default hook: false.
   */
  public boolean shouldPreservePropertyNamesAsCloselyAsPossible() {
    return false;
  }

  /**
   * Default hook: null, meaning this index supplies no serialization options.
   */
  public XmlSerializationOptions getDefaultSerializationOptions() {
    return null;
  }
}
