package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** Type data of a schema's util class, whose SchemaAccess field leads generated code to the schema index. */
public class XmlSchemaAccessTypeDataImpl extends XmlTypeDataImpl {
  public XmlSchemaAccessTypeDataImpl(String typeName, SchemaIndex schemaIndex) {
    // No schema object: the util class belongs to the whole schema, not to one declaration.
    super(schemaIndex, typeName, null);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    return Collections.singletonList(TypeDataBytecodeGenerator.generateSchemaAccess(this));
  }

  @Override
  public String describe() {
    // Named after the index, so a type name clash with it identifies the schema.
    return getName() + " (schema access of " + getSchemaIndex() + ")";
  }
}
