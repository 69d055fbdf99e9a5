/*
 * Generates the Java source of a final, non-instantiable class for one schema attribute.
 * generateCode writes the package, the common annotations, $QNAME and $NAMESPACE constants, a
 * lazily resolved TYPE field for this attribute's type data, a private constructor, and static set
 * and createSimpleValue methods that delegate to TYPE.get(). The result is a single UTF-8 source
 * file whose path is derived from the type name.
 */
package gw.internal.xml.deprecated;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.util.ClassUtil;
import gw.xml.TypeRef;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SourceCodeGeneratingXmlAttributeTypeDataImpl extends XmlAttributeTypeDataImpl {

  public SourceCodeGeneratingXmlAttributeTypeDataImpl(String typeName, XmlSchemaAttribute xsdAttribute, String defaultValue) {
    super(typeName, xsdAttribute, defaultValue);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    CodegenWriter out = new CodegenWriter();

    String typeFullName = getName();
    String packageName = ClassUtil.getPackage(typeFullName);
    String nameNoPackage = ClassUtil.getNameNoPackage(typeFullName);

    out.println("package " + packageName + ";");
    out.println();
    DeprecatedCodegenUtil.addCommonClassAnnotations(out);
    out.println("public final class " + nameNoPackage + " {");
    out.println();

    // The verified-API marker, written only in debug mode, applies to $QNAME;
    // makeNamespaceStaticField adds its own marker for $NAMESPACE.
    DeprecatedCodegenUtil.addVerifiedApi(out);
    DeprecatedCodegenUtil.makeQNameStaticField(out, "$QNAME", getQName());
    DeprecatedCodegenUtil.makeNamespaceStaticField(out, getQName());

    DeprecatedCodegenUtil.addVerifiedApi(out);
    // TYPE is declared as XmlAttributeTypeDataImpl, not this subclass; its init resolves the data
    // by name from the schema index.
    DeprecatedCodegenUtil.makeTypeStaticField(getSchemaIndex().getPackageName(), this, "TYPE", XmlAttributeTypeDataImpl.class, out);

    out.println();
    out.println("  // disable public constructor");
    out.println("  private " + nameNoPackage + "() {");
    out.println("  }");

    TypeRef valueType = getSimpleValueFactory().getValueType();
    out.println();
    DeprecatedCodegenUtil.addVerifiedApi(out);
    out.println("  public static void set( " + XmlTypeInstance.class.getName() + " typeInstance, " + valueType + " value ) {");
    out.println("    TYPE.get().set( typeInstance, value );");
    out.println("  }");

    // Reads the same value type as the first setter, so both set overloads and createSimpleValue
    // take an identical parameter type.
    TypeRef elementValueType = getSimpleValueFactory().getValueType();
    out.println();
    DeprecatedCodegenUtil.addVerifiedApi(out);
    out.println("  public static void set( " + XmlElement.class.getName() + " element, " + elementValueType + " value ) {");
    out.println("    TYPE.get().set( element, value );");
    out.println("  }");

    TypeRef simpleValueType = getSimpleValueFactory().getValueType();
    out.println();
    DeprecatedCodegenUtil.addVerifiedApi(out);
    out.println("  public static " + XmlSimpleValue.class.getName() + " createSimpleValue( " + simpleValueType + " value ) {");
    out.println("    return TYPE.get().createSimpleValue( value );");
    out.println("  }");

    out.println();
    out.println("}");

    // The builder's text is encoded as UTF-8 and returned in a single-element list.
    byte[] bytes = out.buildResult().getBytes("UTF-8");
    return Collections.singletonList(new GeneratedFileInfo(bytes, CodegenRuntimeSupport.generateClassFilePath(getName(), "java"), GeneratedFileInfo.Type.SOURCE));
  }

}
