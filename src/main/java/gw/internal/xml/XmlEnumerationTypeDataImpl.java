package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator;
import gw.internal.xml.schema.XmlSchemaSimpleType;

import java.io.IOException;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/** Type data of the Java enum generated for a simple type with enumeration facets. */
public class XmlEnumerationTypeDataImpl extends XmlTypeDataImpl {
  private final XmlSchemaSimpleType _xsdType;

  public XmlEnumerationTypeDataImpl(SchemaIndex schemaIndex, String typeName, XmlSchemaSimpleType xsdType) {
    // There is no schema object; the index finds this type data through the registration below.
    super(schemaIndex, typeName, null);
    _xsdType = xsdType;
    // Registers during construction, so creating the type data is all the index needs to find it
    // by its simple type.
    schemaIndex.registerEnumeration(xsdType, this);
  }

  public XmlSchemaSimpleType getXsdType() {
    return _xsdType;
  }

  /** The enumeration's lexical values, in declaration order. */
  public List<String> getValues() {
    return _xsdType.getFacet("enumeration");
  }

  /** The enum constant names, one for each value. */
  public List<String> getConstantNames() {
    List<String> names = new ArrayList<String>();
    for (String value : getValues()) {
      // Values that cannot start an identifier get a leading underscore and no capital: "1st"
      // gives "_1st", "" gives "_", "red" gives "Red".
      String name = value.isEmpty() || !Character.isJavaIdentifierStart(value.charAt(0)) ? XmlSchemaUtil.makeJavaName("_" + value, false) : XmlSchemaUtil.makeJavaName(value, true);
      // Clashes get trailing underscores: "a-b" and "a_b" both give "A_b", so the second becomes
      // "A_b_".
      while (names.contains(name)) {
        name += "_";
      }
      names.add(name);
    }
    return names;
  }

  /** The generated enum, or null when it is not on the module's class path. */
  public Class<?> asClass() {
    return asClass(null);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    return Collections.singletonList(TypeDataBytecodeGenerator.generateEnumeration(this));
  }

  @Override
  public String describe() {
    return getName() + " (enumeration of " + _xsdType + ")";
  }
}
