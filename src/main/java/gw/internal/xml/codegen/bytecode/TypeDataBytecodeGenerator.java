package gw.internal.xml.codegen.bytecode;

import gw.internal.xml.SharedMethodsBytecodeGenerator;
import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.XmlSchemaAccessTypeDataImpl;
import gw.internal.xml.XmlSchemaProperty;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodeGeneratorInternal;
import gw.internal.xml.util.ClassUtil;
import gw.lang.SimplePropertyProcessing;
import gw.xml.TypeRef;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import static gw.internal.xml.codegen.bytecode.ClassDefinitionUtils.*;
import static org.objectweb.asm.Opcodes.*;

/** The classes the source generators write, as bytecode (code without branches: no frames to merge). */
public class TypeDataBytecodeGenerator {
  private static final String LLV = "gw/internal/xml/util/LockingLazyVar", LLV_D = "L" + LLV + ";", S = "Ljava/lang/String;", O = "Ljava/lang/Object;";
  private static final String ETD = "gw/internal/xml/XmlElementTypeDataImpl", TTD = "gw/internal/xml/XmlTypeInstanceTypeDataImpl";
  private static final String QN_D = "Ljavax/xml/namespace/QName;", XSA_D = "Lgw/internal/xml/XmlSchemaAccessImpl;";
  private static final String XE = "gw/xml/XmlElement", XTI = "gw/xml/XmlTypeInstance", XTI_D = "L" + XTI + ";";
  private static final String ES = "gw/internal/xml/XmlElementState", XEI = "gw/internal/xml/XmlElementInternals";
  private static final String CRS = "gw/internal/xml/codegen/CodegenRuntimeSupport", OBJ = "java/lang/Object";
  private static final int PSF = ACC_PUBLIC | ACC_STATIC | ACC_FINAL, BRIDGE = ACC_PUBLIC | ACC_BRIDGE | ACC_SYNTHETIC;
  private static final String[] PARSE_INPUTS = "[B Ljava/io/File; Ljava/io/InputStream; Ljava/io/Reader; Ljava/lang/String; Ljava/net/URL; Ljava/nio/file/Path;".split(" ");

  public static GeneratedFileInfo generateElement(XmlElementTypeDataImpl td) {
    String name = td.getName(), cls = getInternalName(name);
    XmlTypeInstanceTypeDataImpl ti = td.getXmlTypeInstanceTypeData();
    boolean simple = td.isSimpleTypeExtension();
    String sup = simple ? Type.getInternalName(XmlElementTypeDataImpl.BUILT_IN_SIMPLE_TYPES.get(ti.getName())) : XE;
    String dti = getInternalName(ti.getName()), dtiD = "L" + dti + ";";
    ClassWriter cw = newClass(ACC_PUBLIC | ACC_FINAL, name, null, sup);
    staticFields(cw, cls, td.getSuperTypeData(), td.getQName(), ti.getQNameFieldsByName(), td, simple ? null : ti);
    int magic = name.hashCode();
    MethodVisitor mv;
    for (int i = 0; i < 2; i++) {
      mv = method(cw, ACC_PUBLIC, "<init>", i == 0 ? "()V" : "(" + dtiD + ")V", null);
      load(mv, 0);
      push(mv, magic);
      mv.visitFieldInsn(GETSTATIC, cls, "$QNAME", QN_D);
      lazy(mv, cls, "TYPE", ETD);
      lazy(mv, cls, "TYPEINSTANCETYPE", TTD);
      if (i == 0) {
        newObject(mv, dti, "()V");
      } else {
        load(mv, 1);
      }
      call(mv, INVOKESPECIAL, sup, "<init>", "(I" + QN_D + "L" + ETD + ";L" + TTD + ";" + XTI_D + ")V");
      end(mv, RETURN);
    }
    superConstructor(cw, ACC_PRIVATE, sup, magic, "L" + ES + ";");
    valueConstructor(cw, ACC_PUBLIC, cls, ti, simple ? sup : cls, "set$Value");
    staticGetter(cw, cls, "asTypeData", "TYPE", "gw/xml/XmlElementTypeData");
    if (!simple) {
      staticGetter(cw, cls, "getDefaultTypeInstanceTypeData", "TYPEINSTANCETYPE", "gw/xml/XmlTypeInstanceTypeData");
    }
    getClassMethod(cw, ACC_PUBLIC | ACC_FINAL, cls);
    if (!simple) {
      thisCall(cw, ACC_PUBLIC | ACC_FINAL, "get$TypeInstance", dti, INVOKESPECIAL, XE, XTI);
      thisCall(cw, BRIDGE, "get$TypeInstance", XTI, INVOKEVIRTUAL, cls, dti);
      mv = method(cw, ACC_PUBLIC | ACC_FINAL, "set$TypeInstance", "(" + dtiD + ")V", null);
      load(mv, 0);
      mv.visitFieldInsn(GETFIELD, XE, "_state", "L" + ES + ";");
      load(mv, 1);
      call(mv, INVOKEVIRTUAL, ES, "setTypeInstance", "(" + XTI_D + ")V");
      end(mv, RETURN);
    }
    for (int i = 0; !td.isAnonymous() && i < 2 * PARSE_INPUTS.length; i++) {
      String options = i % 2 == 0 ? "" : "Lgw/xml/XmlParseOptions;";
      mv = method(cw, ACC_PUBLIC | ACC_STATIC, "parse", "(" + PARSE_INPUTS[i / 2] + options + ")L" + cls + ";", null);
      call(mv, INVOKESTATIC, XEI, "instance", "()L" + XEI + ";");
      lazy(mv, cls, "TYPE", ETD);
      load(mv, 0);
      if (i % 2 == 0) {
        mv.visitInsn(ACONST_NULL);
      } else {
        load(mv, 1);
      }
      call(mv, INVOKEVIRTUAL, XEI, "cg_parse", "(L" + ETD + ";" + O + "Lgw/xml/XmlParseOptions;)L" + XE + ";");
      mv.visitTypeInsn(CHECKCAST, cls);
      end(mv, ARETURN);
    }
    if (!simple) {
      accessors(cw, name, ti, true);
    }
    td.getSchemaIndex().generateAdditionalCode(td).generate(cw);
    return done(cw, name);
  }

  public static GeneratedFileInfo generateTypeInstance(XmlTypeInstanceTypeDataImpl td) {
    String name = td.getName(), cls = getInternalName(name), clsD = "L" + cls + ";", stateD = "Lgw/internal/xml/XmlTypeInstanceState;";
    XmlTypeInstanceTypeDataImpl superTd = td.getSuperTypeData();
    boolean simple = td.isSimpleTypeDescendent();
    String sup = superTd != null && !simple ? getInternalName(superTd.getName()) : XTI;
    ClassWriter cw = newClass(ACC_PUBLIC, name, null, sup);
    staticFields(cw, cls, superTd == null ? Collections.emptyList() : Collections.singletonList(superTd), td.getXsdType().getQName(), td.getQNameFieldsByName(), td, null);
    int access = String.valueOf(td.getXsdType().getName()).startsWith("::redefine") ? ACC_PROTECTED : ACC_PUBLIC, magic = name.hashCode();
    MethodVisitor mv = method(cw, access, "<init>", "()V", null);
    load(mv, 0);
    push(mv, magic);
    if (XmlElementInternals.instance().isAnyType(td)) {
      mv.visitInsn(ACONST_NULL);
    } else {
      lazy(mv, cls, "TYPE", TTD);
    }
    call(mv, INVOKESPECIAL, sup, "<init>", "(IL" + TTD + ";)V");
    end(mv, RETURN);
    valueConstructor(cw, access, cls, td, cls, "setValue");
    superConstructor(cw, ACC_PRIVATE, sup, magic, stateD);
    if (!simple) {
      superConstructor(cw, ACC_PROTECTED, sup, null, "L" + TTD + ";");
      superConstructor(cw, ACC_PROTECTED, sup, null, stateD);
    }
    staticGetter(cw, cls, "asTypeData", "TYPE", "gw/xml/XmlTypeInstanceTypeData");
    getClassMethod(cw, ACC_PUBLIC, cls);
    mv = method(cw, ACC_PUBLIC, "get$TypeInstance", "()" + clsD, null);
    load(mv, 0);
    end(mv, ARETURN);
    // javac's bridges for get$TypeInstance of each superclass
    for (XmlTypeInstanceTypeDataImpl s = simple ? null : superTd; s != null; s = s.isSimpleTypeDescendent() ? null : s.getSuperTypeData()) {
      thisCall(cw, BRIDGE, "get$TypeInstance", getInternalName(s.getName()), INVOKEVIRTUAL, cls, cls);
    }
    thisCall(cw, BRIDGE, "get$TypeInstance", XTI, INVOKEVIRTUAL, cls, cls);
    accessors(cw, name, td, false);
    return done(cw, name);
  }

  public static GeneratedFileInfo generateAttribute(XmlAttributeTypeDataImpl td) {
    String name = td.getName(), cls = getInternalName(name), atd = "gw/internal/xml/XmlAttributeTypeDataImpl";
    ClassWriter cw = newClass(ACC_PUBLIC | ACC_FINAL, name, null, OBJ);
    staticFields(cw, cls, null, td.getQName(), Collections.emptyMap(), td, null);
    privateConstructor(cw);
    TypeRef v = td.getSimpleValueFactory().getValueType();
    MethodVisitor mv;
    // set(XmlTypeInstance, V), set(XmlElement, V), createSimpleValue(V)
    for (String target : new String[] {XTI, XE, null}) {
      TypeRef[] params = target == null ? new TypeRef[] {v} : new TypeRef[] {TypeRef.parse(target.replace('/', '.')), v};
      TypeRef ret = target == null ? TypeRef.parse("gw.xml.XmlSimpleValue") : TypeRef.pVOID;
      String method = target == null ? "createSimpleValue" : "set";
      mv = method(cw, ACC_PUBLIC | ACC_STATIC, method, getMethodDescriptor(ret, params), getMethodSignatureOrNull(ret, params));
      lazy(mv, cls, "TYPE", atd);
      load(mv, 0);
      if (target != null) {
        load(mv, 1);
      }
      call(mv, INVOKEVIRTUAL, atd, method, "(" + (target == null ? "" : "L" + target + ";") + O + ")" + getDescriptor(ret));
      end(mv, target == null ? ARETURN : RETURN);
    }
    return done(cw, name);
  }

  public static GeneratedFileInfo generateEnumeration(XmlEnumerationTypeDataImpl td) {
    String name = td.getName(), cls = getInternalName(name), clsD = "L" + cls + ";", arrayD = "[" + clsD;
    ClassWriter cw = newClass(ACC_PUBLIC | ACC_FINAL | ACC_ENUM, name, "Ljava/lang/Enum<" + clsD + ">;", "java/lang/Enum");
    MethodVisitor mv = clinit(cw);
    List<String> constants = td.getConstantNames();
    push(mv, constants.size());
    mv.visitTypeInsn(ANEWARRAY, cls);
    for (int i = 0; i < constants.size(); i++) {
      // $VALUES[i] = CONSTANT = new E(name, i)
      mv.visitInsn(DUP);
      push(mv, i);
      newObject(mv, cls, "(" + S + "I)V", constants.get(i), i);
      mv.visitInsn(DUP_X2);
      mv.visitInsn(AASTORE);
      putStatic(cw, mv, cls, PSF | ACC_ENUM, constants.get(i), clsD);
    }
    putStatic(cw, mv, cls, ACC_PRIVATE | ACC_STATIC | ACC_FINAL | ACC_SYNTHETIC, "$VALUES", arrayD);
    end(mv, RETURN);
    mv = method(cw, ACC_PUBLIC | ACC_STATIC, "values", "()" + arrayD, null);
    mv.visitFieldInsn(GETSTATIC, cls, "$VALUES", arrayD);
    call(mv, INVOKEVIRTUAL, arrayD, "clone", "()" + O);
    mv.visitTypeInsn(CHECKCAST, arrayD);
    end(mv, ARETURN);
    mv = method(cw, ACC_PUBLIC | ACC_STATIC, "valueOf", "(" + S + ")" + clsD, null);
    push(mv, Type.getObjectType(cls));
    load(mv, 0);
    call(mv, INVOKESTATIC, "java/lang/Enum", "valueOf", "(Ljava/lang/Class;" + S + ")Ljava/lang/Enum;");
    mv.visitTypeInsn(CHECKCAST, cls);
    end(mv, ARETURN);
    mv = method(cw, ACC_PRIVATE, "<init>", "(" + S + "I)V", null);
    load(mv, 0, 1);
    mv.visitVarInsn(ILOAD, 2);
    call(mv, INVOKESPECIAL, "java/lang/Enum", "<init>", "(" + S + "I)V");
    end(mv, RETURN);
    return done(cw, name);
  }

  public static GeneratedFileInfo generateSchemaAccess(XmlSchemaAccessTypeDataImpl td) {
    String name = td.getName(), module = getInternalName(XmlCodeGeneratorInternal.getXmlModuleClassName(td.getSchemaIndex().getModule().getName()));
    ClassWriter cw = newClass(ACC_PUBLIC | ACC_FINAL, name, null, OBJ);
    MethodVisitor mv = clinit(cw);
    mv.visitFieldInsn(GETSTATIC, module, "INSTANCE", "L" + module + ";");
    push(mv, td.getSchemaIndex().getPackageName());
    call(mv, INVOKESTATIC, CRS, "makeSchemaAccess", "(Lgw/internal/xml/module/XmlModule;" + S + ")" + XSA_D);
    putStatic(cw, mv, getInternalName(name), PSF, "SchemaAccess", XSA_D);
    end(mv, RETURN);
    privateConstructor(cw);
    return done(cw, name);
  }

  /** Accessors as the source generator's addSharedMethods writes them. */
  private static void accessors(ClassWriter cw, String name, XmlTypeInstanceTypeDataImpl ti, boolean element) {
    SharedMethodsBytecodeGenerator gen = new SharedMethodsBytecodeGenerator(cw, name, ti.getName());
    String field = element ? "TYPEINSTANCETYPE" : "TYPE", accessor = element ? "get$TypeInstance" : null;
    Map<String, XmlSchemaProperty> properties = ti.getSchemaBasedProperties();
    XmlTypeInstanceTypeDataImpl superTd = ti.getSuperTypeData();
    for (XmlSchemaProperty property : properties.values()) {
      String original = property.getPropertyName(), overloaded = original;
      TypeRef t = property.getPropertyType();
      XmlSchemaProperty superProperty = !element && superTd != null && !ti.isSimpleTypeDescendent() ? superTd.getSchemaBasedProperties().get(original) : null;
      if (superProperty != null) {
        // inherited when compatible, else mangled
        TypeRef s = superProperty.getPropertyType();
        if (property.isPlural() == superProperty.isPlural() && (t.exists() && s.exists() ? t.isAssignableFrom(s) : t.equals(s))) {
          continue;
        }
        overloaded = original + "_" + ClassUtil.getNameNoPackage(ti.getName());
      }
      boolean underscore = overloaded.startsWith("_");
      String bare = overloaded.substring(1);
      boolean withoutUnderscore = underscore && !XmlTypeInstanceTypeDataImpl.getPropertiesToAvoid().contains(bare) && !properties.containsKey(bare);
      gen.addGetterInfo(new SharedMethodsBytecodeGenerator.GetterInfo().setCgField_TYPE(field).setCgExpr_xmlTypeInstanceAccessor(accessor)
        .setOverloadedPropertyName(overloaded).setOriginalPropertyName(original).setPlural(property.isPlural()).setSingularPropertyTypeRef(t)
        .setMakeCompatibilityGetterWithoutUnderscore(withoutUnderscore).setMakeCompatibilityGetterWithDollarSign(!underscore));
      for (int i : property.isPlural() ? new int[] {0, 1} : new int[] {2}) {
        // 0: List setter, 1: varargs setter, 2: plain setter
        gen.addSetterInfo(new SharedMethodsBytecodeGenerator.SetterInfo().setCgField_TYPE(field).setCgExpr_xmlTypeInstanceAccessor(accessor)
          .setOverloadedPropertyName(overloaded).setOriginalPropertyName(original).setSingularPropertyTypeRef(t).setList(i == 0).setVarargs(i == 1)
          .setMakeCompatibilitySetterWithoutUnderscore(i != 1 && withoutUnderscore).setMakeCompatibilitySetterWithDollarSign(i != 1 && !underscore));
      }
    }
    gen.generate();
  }

  /** Adds @SuperTypeData (given supers), then &lt;clinit&gt; setting the QName fields, TYPE and (given ti) TYPEINSTANCETYPE. */
  private static void staticFields(ClassWriter cw, String cls, List<? extends XmlTypeDataImpl> supers, QName qname, Map<String, QName> qnames, XmlTypeDataImpl td, XmlTypeDataImpl ti) {
    if (supers != null) {
      AnnotationVisitor av = cw.visitAnnotation("Lgw/xml/annotation/SuperTypeData;", true), array = av.visitArray("value");
      for (XmlTypeDataImpl s : supers) {
        array.visit(null, Type.getObjectType(getInternalName(s.getName())));
      }
      array.visitEnd();
      av.visitEnd();
    }
    MethodVisitor mv = clinit(cw);
    Map<String, QName> fields = new LinkedHashMap<String, QName>();
    if (qname != null) {
      fields.put("QNAME", qname);
      newObject(mv, "gw/xml/XmlNamespace", "(" + S + S + ")V", qname.getNamespaceURI(), qname.getPrefix());
      putStatic(cw, mv, cls, PSF, "$NAMESPACE", "Lgw/xml/XmlNamespace;");
    }
    fields.putAll(qnames);
    for (Map.Entry<String, QName> field : fields.entrySet()) {
      QName q = field.getValue();
      newObject(mv, "javax/xml/namespace/QName", "(" + S + S + S + ")V", q.getNamespaceURI(), q.getLocalPart(), q.getPrefix());
      putStatic(cw, mv, cls, PSF, "$" + field.getKey(), QN_D);
    }
    String pkg = td.getSchemaIndex().getPackageName();
    typeField(cw, mv, cls, "TYPE", td, pkg);
    if (ti != null) {
      typeField(cw, mv, cls, "TYPEINSTANCETYPE", ti, pkg);
    }
    end(mv, RETURN);
  }

  /** As makeTypeStaticField: found in another schema package when not in the own one. */
  private static void typeField(ClassWriter cw, MethodVisitor clinit, String cls, String field, XmlTypeDataImpl td, String schemaPackage) {
    clinit.visitFieldInsn(GETSTATIC, getInternalName(schemaPackage + ".util"), "SchemaAccess", XSA_D);
    String otherPackage = td.getSchemaIndex().getPackageName();
    push(clinit, td.getName());
    push(clinit, otherPackage.equals(schemaPackage) ? null : otherPackage);
    call(clinit, INVOKESTATIC, CRS, "lazyTypeData", "(" + XSA_D + S + S + ")" + LLV_D);
    putStatic(cw, clinit, cls, ACC_PRIVATE | ACC_STATIC | ACC_FINAL, field, LLV_D);
  }

  /** (arg) passing the magic on, or (int magic, arg). */
  private static void superConstructor(ClassWriter cw, int access, String sup, Integer magic, String argD) {
    MethodVisitor mv = method(cw, access, "<init>", "(" + (magic == null ? "I" : "") + argD + ")V", null);
    load(mv, 0);
    if (magic == null) {
      mv.visitVarInsn(ILOAD, 1);
    } else {
      push(mv, magic);
    }
    load(mv, magic == null ? 2 : 1);
    call(mv, INVOKESPECIAL, sup, "<init>", "(I" + argD + ")V");
    end(mv, RETURN);
  }

  /** (Value): this(), then the setter. */
  private static void valueConstructor(ClassWriter cw, int access, String cls, XmlTypeInstanceTypeDataImpl ti, String owner, String setter) {
    XmlSchemaProperty value = ti.getPropertyByName("Value");
    if (value != null) {
      TypeRef v = value.getPropertyType();
      String desc = getMethodDescriptor(TypeRef.pVOID, v);
      MethodVisitor mv = method(cw, access, "<init>", desc, null);
      load(mv, 0);
      call(mv, INVOKESPECIAL, cls, "<init>", "()V");
      load(mv, 0, 1);
      call(mv, INVOKEVIRTUAL, owner, setter, owner.equals(cls) ? desc : "(" + O + ")V");
      end(mv, RETURN);
    }
  }

  private static void privateConstructor(ClassWriter cw) {
    MethodVisitor mv = method(cw, ACC_PRIVATE, "<init>", "()V", null);
    load(mv, 0);
    call(mv, INVOKESPECIAL, OBJ, "<init>", "()V");
    end(mv, RETURN);
  }

  private static void staticGetter(ClassWriter cw, String cls, String method, String field, String type) {
    MethodVisitor mv = method(cw, ACC_PUBLIC | ACC_STATIC, method, "()L" + type + ";", null);
    lazy(mv, cls, field, type);
    end(mv, ARETURN);
  }

  private static void getClassMethod(ClassWriter cw, int access, String cls) {
    MethodVisitor mv = method(cw, access, "get$Class", "()Ljava/lang/Class;", "()Ljava/lang/Class<+L" + cls + ";>;");
    load(mv, 0);
    call(mv, INVOKEVIRTUAL, OBJ, "getClass", "()Ljava/lang/Class;");
    end(mv, ARETURN);
  }

  /** Returns (type) this.name() of owner, which returns targetType. */
  private static void thisCall(ClassWriter cw, int access, String name, String type, int opcode, String owner, String targetType) {
    MethodVisitor mv = method(cw, access, name, "()L" + type + ";", null);
    load(mv, 0);
    call(mv, opcode, owner, name, "()L" + targetType + ";");
    mv.visitTypeInsn(CHECKCAST, type);
    end(mv, ARETURN);
  }

  /** Pushes (type) cls.field.get(). */
  private static void lazy(MethodVisitor mv, String cls, String field, String type) {
    mv.visitFieldInsn(GETSTATIC, cls, field, LLV_D);
    call(mv, INVOKEVIRTUAL, LLV, "get", "()" + O);
    mv.visitTypeInsn(CHECKCAST, type);
  }

  public static void newObject(MethodVisitor mv, String type, String desc, Object... args) {
    mv.visitTypeInsn(NEW, type);
    mv.visitInsn(DUP);
    for (Object arg : args) {
      push(mv, arg);
    }
    call(mv, INVOKESPECIAL, type, "<init>", desc);
  }

  /** Declares the field and stores the value on the stack into it. */
  public static void putStatic(ClassWriter cw, MethodVisitor clinit, String cls, int access, String field, String desc) {
    cw.visitField(access, field, desc, null, null).visitEnd();
    clinit.visitFieldInsn(PUTSTATIC, cls, field, desc);
  }

  /** LDC of a String, Integer or Type; null as ACONST_NULL. */
  public static void push(MethodVisitor mv, Object value) {
    if (value == null) {
      mv.visitInsn(ACONST_NULL);
    } else {
      mv.visitLdcInsn(value);
    }
  }

  public static void load(MethodVisitor mv, int... slots) {
    for (int slot : slots) {
      mv.visitVarInsn(ALOAD, slot);
    }
  }

  public static void call(MethodVisitor mv, int opcode, String owner, String name, String desc) {
    mv.visitMethodInsn(opcode, owner, name, desc, false);
  }

  /** A class (version 1.8) annotated @Generated and @SimplePropertyProcessing. */
  public static ClassWriter newClass(int access, String name, String signature, String superName) {
    ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
    cw.visit(V1_8, access | ACC_SUPER, getInternalName(name), signature, superName, null);
    AnnotationUtils.defineGeneratedAnnotation(cw);
    AnnotationUtils.defineAnnotation(cw, SimplePropertyProcessing.class);
    return cw;
  }

  public static MethodVisitor clinit(ClassWriter cw) {
    return method(cw, ACC_STATIC, "<clinit>", "()V", null);
  }

  public static MethodVisitor method(ClassWriter cw, int access, String name, String desc, String signature) {
    MethodVisitor mv = cw.visitMethod(access, name, desc, signature, null);
    mv.visitCode();
    return mv;
  }

  public static void end(MethodVisitor mv, int returnOpcode) {
    mv.visitInsn(returnOpcode);
    mv.visitMaxs(0, 0);
    mv.visitEnd();
  }

  public static GeneratedFileInfo done(ClassWriter cw, String name) {
    cw.visitEnd();
    return new GeneratedFileInfo(cw.toByteArray(), CodegenRuntimeSupport.generateClassFilePath(name, "class"), GeneratedFileInfo.Type.CLASS);
  }
}
