package gw.internal.xml.codegen;

import gw.internal.xml.BinaryDataProvider;
import gw.internal.xml.ByteArrayBinaryDataProvider;
import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlSchemaAccessImpl;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.util.LockingLazyVar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Static helpers that generated classes call. */
public class CodegenRuntimeSupport {
  /** The bytes of a schema on the class path of the module class. */
  public static BinaryDataProvider loadSchema(Class<?> moduleClass, String relativePath) {
    // The path is resolved against the class loader's root, so it takes no leading "/".
    try (InputStream in = moduleClass.getClassLoader().getResourceAsStream(relativePath)) {
      if (in == null) {
        throw new IllegalStateException("Schema " + relativePath + " of " + moduleClass.getName() + " not found on the class path");
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // For this non-empty buffer, read returns at least one byte or -1, so the loop ends only at
      // end of stream.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return new ByteArrayBinaryDataProvider(out.toByteArray());
    } catch (IOException ex) {
      // Made unchecked so the generated constructor that calls this needs no throws clause.
      throw new IllegalStateException(ex);
    }
  }

  /** "a.b.C" with "java" gives "a/b/C.java". */
  public static String generateClassFilePath(String typeName, String extension) {
    return typeName.replace('.', '/') + "." + extension;
  }

  /** The SchemaAccess of a util class: the schema index of the package in the module. */
  public static XmlSchemaAccessImpl<SchemaIndex> makeSchemaAccess(final XmlModule module, final String schemaPackage) {
    // The schema index is looked up on first use, not when the util class loads.
    return new XmlSchemaAccessImpl<SchemaIndex>(new LockingLazyVar<SchemaIndex>() {
      @Override
      protected SchemaIndex init() {
        return module.findResourceBySchemaPackage(schemaPackage).getSchemaIndex();
      }
    });
  }

  /**
   * A TYPE field's lazy type data, looked up through a util class's SchemaAccess: by name in its
   * own schema, or in another schema package when one is given.
   */
  public static LockingLazyVar<XmlTypeDataImpl> lazyTypeData(final XmlSchemaAccessImpl<?> schemaAccess, final String typeName, final String otherSchemaPackage) {
    return new LockingLazyVar<XmlTypeDataImpl>() {
      @Override
      protected XmlTypeDataImpl init() {
        SchemaIndex schemaIndex = schemaAccess.getSchemaIndex();
        // With no other package, the type is looked up by name in the access's own schema index.
        return otherSchemaPackage == null ? schemaIndex.getTypeData(typeName) : schemaIndex.findTypeData(typeName, otherSchemaPackage);
      }
    };
  }
}
