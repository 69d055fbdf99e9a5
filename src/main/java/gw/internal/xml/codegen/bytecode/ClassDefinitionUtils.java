/*
 * Builds ASM names, descriptors and signatures by string assembly. Descriptors recurse into array
 * component types, and only primitives are resolved through a loaded class; every other type
 * becomes "L" plus its slash-separated raw name plus ";". Signatures reuse descriptors and add
 * type arguments only where a TypeRef has parameters.
 */
package gw.internal.xml.codegen.bytecode;

import gw.xml.TypeRef;

import org.objectweb.asm.Type;

/**
 * Turns TypeRefs, which may name classes not generated yet, into JVM names, descriptors and generic
 * signatures.
 */
public class ClassDefinitionUtils {
  public static String getInternalName(String className) {
    return className.replace('.', '/');
  }

  /** The internal name of the erased type; for an array, its descriptor. */
  public static String getInternalName(TypeRef type) {
    return type.isArray() ? getDescriptor(type) : getInternalName(type.getRawName());
  }

  public static String getDescriptor(TypeRef type) {
    if (type.isArray()) {
      // Each array level adds one '['; e.g. a two-dimensional String array gives
      // "[[Ljava/lang/String;".
      return "[" + getDescriptor(type.getComponentType());
    }
    if (type.isPrimitive()) {
      try {
        // A failing toClass is rethrown unchecked so that callers need not declare the exception.
        return Type.getDescriptor(type.toClass());
      } catch (ClassNotFoundException ex) {
        throw new IllegalStateException(ex);
      }
    }
    return "L" + getInternalName(type.getRawName()) + ";";
  }

  public static String getSignature(TypeRef type) {
    if (type.isArray()) {
      return "[" + getSignature(type.getComponentType());
    }
    // Without type arguments the signature is the descriptor, e.g. "Ljava/lang/String;".
    if (type.getParameters().isEmpty()) {
      return getDescriptor(type);
    }
    // e.g. java.util.List with parameter String gives "Ljava/util/List<Ljava/lang/String;>;"; the
    // arguments are appended with no separator, as the signature grammar requires.
    StringBuilder sb = new StringBuilder("L").append(getInternalName(type.getRawName())).append('<');
    for (TypeRef parameter : type.getParameters()) {
      sb.append(getSignature(parameter));
    }
    return sb.append(">;").toString();
  }

  public static String getMethodDescriptor(TypeRef returnType, TypeRef... parameterTypes) {
    StringBuilder sb = new StringBuilder("(");
    for (TypeRef parameterType : parameterTypes) {
      sb.append(getDescriptor(parameterType));
    }
    return sb.append(')').append(getDescriptor(returnType)).toString();
  }

  /**
   * e.g. (void.class, String.class) gives "(Ljava/lang/String;)V".
   */
  public static String getMethodDescriptor(Class<?> returnType, Class<?>... parameterTypes) {
    Type[] types = new Type[parameterTypes.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = Type.getType(parameterTypes[i]);
    }
    return Type.getMethodDescriptor(Type.getType(returnType), types);
  }

  /** The generic signature, or null when no type involved has type parameters. */
  public static String getMethodSignatureOrNull(TypeRef returnType, TypeRef... parameterTypes) {
    boolean generic = !returnType.getParameters().isEmpty();
    StringBuilder sb = new StringBuilder("(");
    for (TypeRef parameterType : parameterTypes) {
      // Signatures are built for every parameter but discarded unless some parameter or the return
      // type has parameters.
      generic |= !parameterType.getParameters().isEmpty();
      sb.append(getSignature(parameterType));
    }
    return generic ? sb.append(')').append(getSignature(returnType)).toString() : null;
  }
}
