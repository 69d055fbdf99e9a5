/*
 * Generates the Java source for the class that represents one schema element. generateCode writes
 * a SuperTypeData annotation and a class extending either a built-in simple-type class or
 * XmlElement. It then writes static fields, constructors, type accessors and, for named elements,
 * parse overloads. The type instance's type data supplies shared fields and methods, and the
 * schema index may append extra code and extra files. The element's own source file is added to
 * the returned list last.
 */
package gw.internal.xml.deprecated;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlSchemaProperty;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.util.ClassUtil;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.TypeRef;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SourceCodeGeneratingXmlElementTypeDataImpl extends XmlElementTypeDataImpl {

  public SourceCodeGeneratingXmlElementTypeDataImpl(String typeName, XmlSchemaType xsdType, XmlSchemaElement xsdElement, boolean anonymousElement, SchemaIndex schemaIndex, LockingLazyVar<XmlElementTypeDataImpl> overrideSuperTypeHack) {
    super(typeName, xsdType, xsdElement, anonymousElement, schemaIndex, overrideSuperTypeHack);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    String typeFullName = getName();
    String typeRelativeName = ClassUtil.getNameNoPackage(typeFullName);
    XmlTypeInstanceTypeDataImpl xmlSchemaTypeInstanceTypeData = getXsdType().getTypeData();

    // Setup the writer
    CodegenWriter out = new CodegenWriter();
    String packageName = ClassUtil.getPackage(getName());
    String nameNoPackage = ClassUtil.getNameNoPackage(getName());
    out.appendPackage(packageName);
    DeprecatedCodegenUtil.addCommonClassAnnotations(out);

    // Lists the supertype data as class literals separated by commas; an empty list produces
    // @SuperTypeData({ }).
    out.append("@").appendClassRef(SuperTypeData.class).append("({ ");
    if (!getSuperTypeData().isEmpty()) {
      for (int i = 0; i < getSuperTypeData().size(); i++) {
        if (i > 0) {
          out.print(", ");
        }
        out.print(getSuperTypeData().get(i).getName());
        out.print(".class");
      }
      out.print(' ');
    }
    out.println("})");
    // For a simple-type extension, the superclass is looked up in BUILT_IN_SIMPLE_TYPES by the XSD
    // type's type-data name; otherwise it is XmlElement.
    Class superClass = isSimpleTypeExtension() ? BUILT_IN_SIMPLE_TYPES.get(getXsdType().getTypeData().getName()) : XmlElement.class;
    out.append("public final class ").appendThisClassName(nameNoPackage).append(" extends ").appendClassRef(superClass).append(" {").appendln();
    DeprecatedCodegenUtil.addVerifiedApi(out);
    DeprecatedCodegenUtil.makeQNameStaticField(out, "$QNAME", getQName());
    DeprecatedCodegenUtil.makeNamespaceStaticField(out, getQName());

    // The type instance's shared fields go between $NAMESPACE and TYPE.
    xmlSchemaTypeInstanceTypeData.addSharedFields(out);

    DeprecatedCodegenUtil.addVerifiedApi(out);
    DeprecatedCodegenUtil.makeTypeStaticField(getSchemaIndex().getPackageName(), this, "TYPE", XmlElementTypeDataImpl.class, out);
    if (!isSimpleTypeExtension()) {
      DeprecatedCodegenUtil.addVerifiedApi(out);
      DeprecatedCodegenUtil.makeTypeStaticField(getSchemaIndex().getPackageName(), xmlSchemaTypeInstanceTypeData, "TYPEINSTANCETYPE", XmlTypeInstanceTypeDataImpl.class, out);
    }

    // Write the constructors
    String defaultTypeInstanceType = xmlSchemaTypeInstanceTypeData.getName();
    out.println();
    out.println("  public " + typeRelativeName + "() {");
    // Each generated constructor passes the full type name's hashCode as an int literal computed
    // at generation time, followed by $QNAME and the two type data. The no-argument constructor
    // also creates a fresh instance of the default type-instance class.
    out.println("    super( " + typeFullName.hashCode() + ", $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), new " + defaultTypeInstanceType + "() );");
    out.println("  }");

    out.println();
    out.println("  public " + typeRelativeName + "( " + defaultTypeInstanceType + " typeInstance ) {");
    out.println("    super( " + typeFullName.hashCode() + ", $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance );");
    out.println("  }");

    out.println();
    out.println("  private " + typeRelativeName + "( " + XmlElementState.class.getName() + " state ) {");
    out.println("    super( " + typeFullName.hashCode() + ", state );");
    out.println("  }");

    // A value constructor is emitted only when the type instance has a property named Value.
    // Replacing $ with . turns a nested binary name such as Outer$Inner into the source form
    // Outer.Inner.
    XmlSchemaProperty valueProperty = xmlSchemaTypeInstanceTypeData.getPropertyByName("Value");
    if (valueProperty != null) {
      out.println();
      String propertyTypeToOutput = valueProperty.getPropertyType().toString().
              replace('$', '.');
      out.println("  public " + typeRelativeName + "( " + propertyTypeToOutput + " value ) {");
      out.println("    this();");
      out.println("    set$Value( value );");
      out.println("  }");
    }

    out.println();
    out.append("  public static ").appendClassRef(XmlElementTypeData.class).append(" asTypeData() {").appendln();
    out.println("    return TYPE.get();");
    out.println("  }");

    if (!isSimpleTypeExtension()) {
      out.println();
      out.append("  public static ").appendClassRef(XmlTypeInstanceTypeData.class).append(" getDefaultTypeInstanceTypeData() {").appendln();
      out.println("    return TYPEINSTANCETYPE.get();");
      out.println("  }");
    }

    out.println();
    // The deprecation and rename annotations appear only in debug mode.
    DeprecatedCodegenUtil.addBackwardsCompatibilityReference(out, "getClass");
    DeprecatedCodegenUtil.addVerifiedApi(out);
    out.append("  @").appendClassRef(Override.class).appendln();
    out.append("  public final ").appendClassRef(Class.class).append("<? extends ").appendClassRef(typeFullName).append("> get$Class() {").appendln();
    out.println("    return getClass();");
    out.println("  }");

    if (!isSimpleTypeExtension()) {
      out.println();
      DeprecatedCodegenUtil.addBackwardsCompatibilityReference(out, "getTypeInstance");
      DeprecatedCodegenUtil.addVerifiedApi(out);
      out.append("  @").appendClassRef(Override.class).appendln();
      out.append("  public final ").appendClassRef(defaultTypeInstanceType).append(" get$TypeInstance() {").appendln();
      // Narrows the inherited type instance to the default type-instance class, so callers receive
      // the generated type.
      out.append("    return super.get$TypeInstance().cast( ").appendClassRef(defaultTypeInstanceType).append(".class );").appendln();
      out.println("  }");

      out.println();
      DeprecatedCodegenUtil.addBackwardsCompatibilityReference(out, "setTypeInstance");
      DeprecatedCodegenUtil.addVerifiedApi(out);
      out.append("  public final void set$TypeInstance( ").appendClassRef(defaultTypeInstanceType).append(" typeInstance ) {").appendln();
      // The setter writes straight to the inherited _state field.
      out.println("    _state.setTypeInstance( typeInstance );");
      out.println("  }");
    }

    // Anonymous elements get no parse methods. Named ones get two overloads for each of the seven
    // input types, fourteen methods in all.
    if (!isAnonymous()) {
      makeParseMethods("bytes", TypeRef.pBYTE.getArrayType(), out);
      makeParseMethods("file", TypeRef.FILE, out);
      makeParseMethods("stream", TypeRef.INPUTSTREAM, out);
      makeParseMethods("reader", TypeRef.READER, out);
      makeParseMethods("xmlString", TypeRef.STRING, out);
      makeParseMethods("url", TypeRef.URL, out);
      makeParseMethods("path", TypeRef.PATH, out);
    }

    if (!isSimpleTypeExtension()) {
      // Shared methods reach type-instance data through get$TypeInstance() and the
      // TYPEINSTANCETYPE field.
      xmlSchemaTypeInstanceTypeData.addSharedMethods(typeFullName, out, "TYPEINSTANCETYPE", "get$TypeInstance()", false);
    }

    List<GeneratedFileInfo> generatedFiles = new ArrayList<>();
    // The schema index may write more members into out before the closing brace and add extra
    // files to generatedFiles.
    getSchemaIndex().generateAdditionalCode(this, generatedFiles, out);

    out.println("}");

    byte[] bytes = out.buildResult().getBytes("UTF-8");
    generatedFiles.add(new GeneratedFileInfo(bytes, CodegenRuntimeSupport.generateClassFilePath(getName(), "java"), GeneratedFileInfo.Type.SOURCE));
    return generatedFiles;
  }

  private void makeParseMethods(String parameterName, TypeRef type, CodegenWriter out) throws IOException {
    makeParseMethod(parameterName, type, out, false);
    makeParseMethod(parameterName, type, out, true);
  }

  /**
   * The Path overloads carry the experimental marker and the others the verified one, both only in
   * debug mode. The generated body calls cg_parse with TYPE.get(), the input, and either options
   * or null, then casts the result to this class.
   */
  private void makeParseMethod(String parameterName, TypeRef type, CodegenWriter out, boolean includeParseOptionsParameter) throws IOException {
    out.println();
    if (type == TypeRef.PATH) {
      DeprecatedCodegenUtil.addExperimentalApi(out);
    } else {
      DeprecatedCodegenUtil.addVerifiedApi(out);
    }
    out.append("  public static ").appendClassRef(getName()).append(" parse( ").appendClassRef(type.toString()).append(" " + parameterName);
    if (includeParseOptionsParameter) {
      out.append(", ").appendClassRef(XmlParseOptions.class).append(" options");
    }
    out.println(" ) {");
    out.append("    return ").appendClassRef(XmlElementInternals.class).append(".instance().cg_parse( TYPE.get(), " + parameterName + ", ");
    out.print(includeParseOptionsParameter ? "options" : "null");
    out.append(" ).cast( ").appendClassRef(getName()).append(".class );").appendln();

    out.println("  }");
  }

}
