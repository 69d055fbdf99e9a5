/*
 * Emits, through ASM, getter and setter methods on a generated class. Each method delegates to the
 * type-data object held in a static LockingLazyVar field of that class. Callers describe accessors
 * with GetterInfo and SetterInfo, register them through the chainable add methods, then call
 * generate, which writes all setters before all getters to the shared ClassVisitor. A primary
 * accessor is emitted only for the property names "_Class" and "Value". Optional deprecated
 * compatibility accessors can also be emitted, named with the leading character dropped or with a
 * dollar sign.
 */
package gw.internal.xml;

import gw.internal.xml.codegen.bytecode.AnnotationUtils;
import gw.internal.xml.codegen.bytecode.ClassDefinitionUtils;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.xml.TypeRef;
import gw.xml.XmlTypeInstance;
import gw.xml.annotation.GwXmlApi;
import gw.xml.annotation.RenamedTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import static org.objectweb.asm.Opcodes.*;

public class SharedMethodsBytecodeGenerator {
  private final ClassVisitor cw;
  /**
   * Name of the class being generated; it is converted to an internal name to reach its static
   * type-data field and its accessor methods.
   */
  private final String name;
  /**
   * Parsed into the return type of the accessor method that turns this into the XmlTypeInstance
   * handed to the type data.
   */
  private final String defaultTypeInstanceType;
  /**
   * Descriptions accumulate here until generate; they are never cleared, so a second generate call
   * visits every method again.
   */
  private final List<GetterInfo> getterInfos = new ArrayList<GetterInfo>();
  private final List<SetterInfo> setterInfos = new ArrayList<SetterInfo>();

  public SharedMethodsBytecodeGenerator(ClassVisitor cw, String name, String defaultTypeInstanceType) {
    this.cw = cw;
    this.name = name;
    this.defaultTypeInstanceType = defaultTypeInstanceType;
  }

  public SharedMethodsBytecodeGenerator addGetterInfo(GetterInfo getterInfo) {
    this.getterInfos.add(getterInfo);
    return this;
  }

  public SharedMethodsBytecodeGenerator addSetterInfo(SetterInfo setterInfo) {
    this.setterInfos.add(setterInfo);
    return this;
  }

  public SharedMethodsBytecodeGenerator addSetterInfos(SetterInfo... setterInfo) {
    this.setterInfos.addAll(Arrays.asList(setterInfo));
    return this;
  }

  public void generate() {
    this.generateSetters();
    this.generateGetters();
  }

  /**
   * For overloaded name "_Class" with both flags set, this emits set_Class, setClass and
   * set$_Class. The primary setter passes "_Class" to the runtime, while both compatibility
   * setters pass originalPropertyName.
   */
  private void generateSetters() {
    for (SetterInfo setterInfo : this.setterInfos) {
      if (this.shouldCreate(setterInfo.overloadedPropertyName)) {
        this.generateSetter(setterInfo, false, "set" + setterInfo.overloadedPropertyName, setterInfo.overloadedPropertyName);
      }

      if (setterInfo.makeCompatibilitySetterWithoutUnderscore) {
        // Drops the first character whatever it is, so the overloaded name must be non-empty.
        String propertyNameWithoutUnderscore = setterInfo.overloadedPropertyName.substring(1);
        this.generateSetter(setterInfo, true, "set" + propertyNameWithoutUnderscore, setterInfo.originalPropertyName);
      }

      if (setterInfo.makeCompatibilitySetterWithDollarSign) {
        this.generateSetter(setterInfo, true, "set$" + setterInfo.overloadedPropertyName, setterInfo.originalPropertyName);
      }
    }

  }

  /**
   * Pushes the operands of setPropertyValue in parameter order: first the type data fetched from
   * the static field and cast, then the XmlTypeInstance (this, or the result of the accessor),
   * then the property name, and finally the argument.
   */
  private void generateSetter(SetterInfo setterInfo, boolean isCompatibilitySetter, String setterName, String propertyName) {
    // The varargs flag makes a varargs setter declared as Type... rather than Type[].
    int modifiers = ACC_PUBLIC | ACC_FINAL;
    if (setterInfo.varargs) {
      modifiers += ACC_VARARGS;
    }

    MethodVisitor mv = this.cw.visitMethod(modifiers, setterName, setterInfo.getDescription(), setterInfo.getSignature(), null);
    // Each compatibility setter is marked deprecated and carries a RenamedTo naming its primary
    // setter, e.g. setClass points to set_Class.
    if (isCompatibilitySetter) {
      AnnotationUtils.defineAnnotationIfDebug(mv, Deprecated.class);
      AnnotationUtils.defineAnnotationIfDebug(mv, GwXmlApi.class);
      AnnotationUtils.defineAnnotationIfDebug(mv, RenamedTo.class, "set" + setterInfo.overloadedPropertyName);
    }

    mv.visitCode();
    mv.visitFieldInsn(GETSTATIC, ClassDefinitionUtils.getInternalName(this.name), setterInfo.cgField_TYPE, Type.getDescriptor(LockingLazyVar.class));
    mv.visitMethodInsn(INVOKEVIRTUAL, Type.getInternalName(LockingLazyVar.class), "get", ClassDefinitionUtils.getMethodDescriptor(TypeRef.OBJECT), false);
    mv.visitTypeInsn(CHECKCAST, Type.getInternalName(XmlTypeInstanceTypeDataImpl.class));
    mv.visitVarInsn(ALOAD, 0);
    // Without an accessor, this itself is passed where setPropertyValue expects an
    // XmlTypeInstance, so the generated class must be one.
    if (setterInfo.cgExpr_xmlTypeInstanceAccessor != null) {
      mv.visitMethodInsn(INVOKEVIRTUAL, ClassDefinitionUtils.getInternalName(this.name), setterInfo.cgExpr_xmlTypeInstanceAccessor, ClassDefinitionUtils.getMethodDescriptor(TypeRef.parse(this.defaultTypeInstanceType)), false);
    }

    mv.visitLdcInsn(propertyName);
    mv.visitVarInsn(ALOAD, 1);
    // The varargs parameter arrives as an array; Arrays.asList wraps it into a List before it is
    // passed on as the Object value.
    if (setterInfo.varargs) {
      mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(Arrays.class), "asList", ClassDefinitionUtils.getMethodDescriptor(TypeRef.LIST, TypeRef.OBJECT.getArrayType()), false);
    }

    mv.visitMethodInsn(INVOKEVIRTUAL, Type.getInternalName(XmlTypeInstanceTypeDataImpl.class), "setPropertyValue", ClassDefinitionUtils.getMethodDescriptor(Void.TYPE, XmlTypeInstance.class, String.class, Object.class), false);
    mv.visitInsn(RETURN);
    mv.visitMaxs(-1, -1);
    mv.visitEnd();
  }

  /**
   * Mirrors generateSetters: a primary getter only for the two names that shouldCreate accepts,
   * plus optional compatibility getters that read originalPropertyName.
   */
  private void generateGetters() {
    for (GetterInfo getterInfo : this.getterInfos) {
      if (this.shouldCreate(getterInfo.overloadedPropertyName)) {
        String getterName = "get" + getterInfo.overloadedPropertyName;
        String propertyName = getterInfo.overloadedPropertyName;
        this.generateGetter(getterInfo, getterName, propertyName, false);
      }

      if (getterInfo.makeCompatibilityGetterWithoutUnderscore) {
        String getterName = "get" + getterInfo.overloadedPropertyName.substring(1);
        this.generateGetter(getterInfo, getterName, getterInfo.originalPropertyName, true);
      }

      if (getterInfo.makeCompatibilityGetterWithDollarSign) {
        String getterName = "get$" + getterInfo.overloadedPropertyName;
        this.generateGetter(getterInfo, getterName, getterInfo.originalPropertyName, true);
      }
    }

  }

  /**
   * Every getter carries a runtime-visible Autocreate annotation, whose value is the Callable
   * type, and an Autoinsert annotation. The body builds the same receiver and instance operands as
   * a setter, calls getPropertyValue, and casts the returned Object.
   */
  private void generateGetter(GetterInfo getterInfo, String getterName, String propertyName, boolean isCompatibilityGetter) {
    MethodVisitor mv = this.cw.visitMethod(ACC_PUBLIC | ACC_FINAL, getterName, getterInfo.getMethodDescriptor(), getterInfo.getMethodSignature(), null);
    AnnotationVisitor autocreate = mv.visitAnnotation(Type.getDescriptor(Autocreate.class), true);
    autocreate.visit("value", Type.getType(Callable.class));
    autocreate.visitEnd();
    AnnotationVisitor autoinsert = mv.visitAnnotation(Type.getDescriptor(Autoinsert.class), true);
    autoinsert.visitEnd();
    if (isCompatibilityGetter) {
      AnnotationUtils.defineAnnotationIfDebug(mv, Deprecated.class);
      AnnotationUtils.defineAnnotationIfDebug(mv, GwXmlApi.class);
      AnnotationUtils.defineAnnotationIfDebug(mv, RenamedTo.class, "get" + getterInfo.overloadedPropertyName);
    }

    mv.visitCode();
    mv.visitFieldInsn(GETSTATIC, ClassDefinitionUtils.getInternalName(this.name), getterInfo.cgField_TYPE, Type.getDescriptor(LockingLazyVar.class));
    mv.visitMethodInsn(INVOKEVIRTUAL, Type.getInternalName(LockingLazyVar.class), "get", ClassDefinitionUtils.getMethodDescriptor(Object.class), false);
    mv.visitTypeInsn(CHECKCAST, Type.getInternalName(XmlTypeInstanceTypeDataImpl.class));
    mv.visitVarInsn(ALOAD, 0);
    if (getterInfo.cgExpr_xmlTypeInstanceAccessor != null) {
      mv.visitMethodInsn(INVOKEVIRTUAL, ClassDefinitionUtils.getInternalName(this.name), getterInfo.cgExpr_xmlTypeInstanceAccessor, ClassDefinitionUtils.getMethodDescriptor(TypeRef.parse(this.defaultTypeInstanceType)), false);
    }

    mv.visitLdcInsn(propertyName);
    mv.visitMethodInsn(INVOKEVIRTUAL, Type.getInternalName(XmlTypeInstanceTypeDataImpl.class), "getPropertyValue", ClassDefinitionUtils.getMethodDescriptor(Object.class, XmlTypeInstance.class, String.class), false);
    // The cast gives the returned reference the property type, so it matches the type declared in
    // the getter's descriptor before ARETURN.
    mv.visitTypeInsn(CHECKCAST, ClassDefinitionUtils.getInternalName(getterInfo.getPropertyType()));
    mv.visitInsn(ARETURN);
    mv.visitMaxs(-1, -1);
    mv.visitEnd();
  }

  /**
   * Every other property gets only the compatibility accessors whose flags are set, and possibly
   * none at all.
   */
  private boolean shouldCreate(String propertyName) {
    return "_Class".equals(propertyName) || "Value".equals(propertyName);
  }

  /**
   * Chainable description of one property's setters; the generator reads the package-private
   * fields directly.
   */
  public static class SetterInfo {
    /**
     * Name of the static LockingLazyVar field on the generated class that holds the type data.
     */
    String cgField_TYPE;
    /**
     * Name of a no-arg method on the generated class returning the XmlTypeInstance; null means
     * this is used.
     */
    String cgExpr_xmlTypeInstanceAccessor;
    String originalPropertyName;
    String overloadedPropertyName;
    TypeRef singularPropertyTypeRef;
    /**
     * varargs and list are mutually exclusive; with both set, every type method below throws
     * IllegalArgumentException.
     */
    boolean varargs;
    boolean list;
    boolean makeCompatibilitySetterWithoutUnderscore;
    boolean makeCompatibilitySetterWithDollarSign;

    public SetterInfo setCgField_TYPE(String cgField_TYPE) {
      this.cgField_TYPE = cgField_TYPE;
      return this;
    }

    public SetterInfo setCgExpr_xmlTypeInstanceAccessor(String cgExpr_xmlTypeInstanceAccessor) {
      this.cgExpr_xmlTypeInstanceAccessor = cgExpr_xmlTypeInstanceAccessor;
      return this;
    }

    public SetterInfo setOriginalPropertyName(String originalPropertyName) {
      this.originalPropertyName = originalPropertyName;
      return this;
    }

    public SetterInfo setOverloadedPropertyName(String overloadedPropertyName) {
      this.overloadedPropertyName = overloadedPropertyName;
      return this;
    }

    public SetterInfo setSingularPropertyTypeRef(TypeRef singularPropertyTypeRef) {
      this.singularPropertyTypeRef = singularPropertyTypeRef;
      return this;
    }

    public SetterInfo setVarargs(boolean varargs) {
      this.varargs = varargs;
      return this;
    }

    public SetterInfo setList(boolean list) {
      this.list = list;
      return this;
    }

    public SetterInfo setMakeCompatibilitySetterWithoutUnderscore(boolean makeCompatibilitySetterWithoutUnderscore) {
      this.makeCompatibilitySetterWithoutUnderscore = makeCompatibilitySetterWithoutUnderscore;
      return this;
    }

    public SetterInfo setMakeCompatibilitySetterWithDollarSign(boolean makeCompatibilitySetterWithDollarSign) {
      this.makeCompatibilitySetterWithDollarSign = makeCompatibilitySetterWithDollarSign;
      return this;
    }

    /**
     * For a singular type String this gives String, List<String> when list is set, or String[]
     * when varargs is set.
     */
    public TypeRef getParameterType() {
      if (!this.varargs && !this.list) {
        return this.singularPropertyTypeRef;
      } else if (!this.varargs && this.list) {
        return TypeRef.LIST.parameterize(this.singularPropertyTypeRef);
      } else if (this.varargs && !this.list) {
        return this.singularPropertyTypeRef.getArrayType();
      } else {
        throw new IllegalArgumentException();
      }
    }

    /**
     * A list setter's descriptor takes the raw TypeRef.LIST, so its element type is carried only
     * by getSignature.
     */
    public String getDescription() {
      if (!this.varargs && !this.list) {
        return ClassDefinitionUtils.getMethodDescriptor(TypeRef.pVOID, this.singularPropertyTypeRef);
      } else if (!this.varargs && this.list) {
        return ClassDefinitionUtils.getMethodDescriptor(TypeRef.pVOID, TypeRef.LIST);
      } else if (this.varargs && !this.list) {
        return ClassDefinitionUtils.getMethodDescriptor(TypeRef.pVOID, this.singularPropertyTypeRef.getArrayType());
      } else {
        throw new IllegalArgumentException();
      }
    }

    /**
     * A varargs setter gets no generic signature because its parameter is a plain array.
     */
    public String getSignature() {
      if (!this.varargs && !this.list) {
        return ClassDefinitionUtils.getMethodSignatureOrNull(TypeRef.pVOID, this.singularPropertyTypeRef);
      } else if (!this.varargs && this.list) {
        return ClassDefinitionUtils.getMethodSignatureOrNull(TypeRef.pVOID, TypeRef.LIST.parameterize(this.singularPropertyTypeRef));
      } else if (this.varargs && !this.list) {
        return null;
      } else {
        throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Chainable description of one property's getters, read directly by the generator.
   */
  public static class GetterInfo {
    String cgField_TYPE;
    String cgExpr_xmlTypeInstanceAccessor;
    String overloadedPropertyName;
    String originalPropertyName;
    /**
     * Chooses between returning List of the singular type and the singular type itself.
     */
    boolean isPlural;
    TypeRef singularPropertyTypeRef;
    boolean makeCompatibilityGetterWithoutUnderscore;
    boolean makeCompatibilityGetterWithDollarSign;

    public GetterInfo setCgField_TYPE(String cgField_TYPE) {
      this.cgField_TYPE = cgField_TYPE;
      return this;
    }

    public GetterInfo setCgExpr_xmlTypeInstanceAccessor(String cgExpr_xmlTypeInstanceAccessor) {
      this.cgExpr_xmlTypeInstanceAccessor = cgExpr_xmlTypeInstanceAccessor;
      return this;
    }

    public GetterInfo setOverloadedPropertyName(String overloadedPropertyName) {
      this.overloadedPropertyName = overloadedPropertyName;
      return this;
    }

    public GetterInfo setOriginalPropertyName(String originalPropertyName) {
      this.originalPropertyName = originalPropertyName;
      return this;
    }

    public GetterInfo setPlural(boolean plural) {
      this.isPlural = plural;
      return this;
    }

    public GetterInfo setSingularPropertyTypeRef(TypeRef singularPropertyTypeRef) {
      this.singularPropertyTypeRef = singularPropertyTypeRef;
      return this;
    }

    public GetterInfo setMakeCompatibilityGetterWithoutUnderscore(boolean makeCompatibilityGetterWithoutUnderscore) {
      this.makeCompatibilityGetterWithoutUnderscore = makeCompatibilityGetterWithoutUnderscore;
      return this;
    }

    public GetterInfo setMakeCompatibilityGetterWithDollarSign(boolean makeCompatibilityGetterWithDollarSign) {
      this.makeCompatibilityGetterWithDollarSign = makeCompatibilityGetterWithDollarSign;
      return this;
    }

    public TypeRef getPropertyType() {
      return this.isPlural ? TypeRef.LIST.parameterize(this.singularPropertyTypeRef) : this.singularPropertyTypeRef;
    }

    /**
     * A plural getter's descriptor returns the raw List class; getMethodSignature supplies the
     * parameterized type.
     */
    public String getMethodDescriptor() {
      return this.isPlural ? ClassDefinitionUtils.getMethodDescriptor(List.class) : ClassDefinitionUtils.getMethodDescriptor(this.singularPropertyTypeRef);
    }

    public String getMethodSignature() {
      TypeRef propertyType = this.getPropertyType();
      return ClassDefinitionUtils.getMethodSignatureOrNull(propertyType);
    }
  }
}
