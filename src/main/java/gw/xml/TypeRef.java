/*
 * parse and of build a small tree: a plain node holds a raw name and its type parameters, and an
 * array node holds only its component. No class is loaded until toClass, exists or
 * isAssignableFrom resolves the erased class through the thread's context class loader. toString
 * reprints the tree in the syntax parse reads, and equals and hashCode compare that printed text.
 * getArrayType and parameterize build new refs rather than altering this one.
 */
package gw.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Names a Java type that may not exist yet (a class still to be generated): a class or primitive
 * name (nested classes with '$'), an array of a type, or a class with type parameters.
 */
public final class TypeRef {
  public static final TypeRef OBJECT = parse("java.lang.Object");
  public static final TypeRef LIST = parse("java.util.List");
  public static final TypeRef STRING = parse("java.lang.String");
  public static final TypeRef FILE = parse("java.io.File");
  public static final TypeRef INPUTSTREAM = parse("java.io.InputStream");
  public static final TypeRef READER = parse("java.io.Reader");
  public static final TypeRef URL = parse("java.net.URL");
  public static final TypeRef PATH = parse("java.nio.file.Path");
  public static final TypeRef pVOID = parse("void");
  public static final TypeRef pBYTE = parse("byte");

  private final String _name;
  /**
   * Non-null only for an array; the name is then null and the parameter list empty.
   */
  private final TypeRef _component;
  private final List<TypeRef> _parameters;

  private TypeRef(String name, TypeRef component, List<TypeRef> parameters) {
    _name = name;
    _component = component;
    _parameters = parameters;
  }

  public static TypeRef of(Class<?> cls) {
    // Arrays recurse on the component, so byte[].class gives an array of "byte" rather than the
    // name "[B".
    return cls.isArray() ? of(cls.getComponentType()).getArrayType() : parse(cls.getName());
  }

  /** Parses "a.B", "byte[]" or "java.util.List&lt;a.B&gt;". */
  public static TypeRef parse(String text) {
    text = text.trim();
    // Trailing "[]" pairs come off one at a time, so "int[][]" is an array of an array of int.
    if (text.endsWith("[]")) {
      return parse(text.substring(0, text.length() - 2)).getArrayType();
    }
    int lt = text.indexOf('<');
    if (lt < 0) {
      return new TypeRef(text, null, Collections.<TypeRef>emptyList());
    }
    List<TypeRef> parameters = new ArrayList<TypeRef>();
    int depth = 0;
    int start = lt + 1;
    // The scan runs between the first '<' and the last character, which is taken to be the closing
    // '>'. Only commas at depth 0 split, so "Map<K,List<A,B>>" yields K and List<A,B>.
    for (int i = start; i < text.length() - 1; i++) {
      char ch = text.charAt(i);
      if (ch == '<') {
        depth++;
      } else if (ch == '>') {
        depth--;
      } else if (ch == ',' && depth == 0) {
        parameters.add(parse(text.substring(start, i)));
        start = i + 1;
      }
    }
    parameters.add(parse(text.substring(start, text.length() - 1)));
    return new TypeRef(text.substring(0, lt).trim(), null, Collections.unmodifiableList(parameters));
  }

  public TypeRef getArrayType() {
    return new TypeRef(null, this, Collections.<TypeRef>emptyList());
  }

  public TypeRef parameterize(TypeRef... parameters) {
    return new TypeRef(getRawName(), null, Collections.unmodifiableList(Arrays.asList(parameters)));
  }

  public boolean isArray() {
    return _component != null;
  }

  public TypeRef getComponentType() {
    return _component;
  }

  /** The class or primitive name without type parameters (null for an array). */
  public String getRawName() {
    return _name;
  }

  public List<TypeRef> getParameters() {
    return _parameters;
  }

  public boolean isPrimitive() {
    // Any name without a dot that starts in lower case counts, e.g. "int" or "void".
    return _name != null && _name.indexOf('.') < 0 && Character.isLowerCase(_name.charAt(0));
  }

  public boolean exists() {
    try {
      toClass();
      return true;
    } catch (ClassNotFoundException ex) {
      return false;
    }
  }

  public boolean isAssignableFrom(TypeRef other) {
    try {
      return toClass().isAssignableFrom(other.toClass());
    } catch (ClassNotFoundException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** The erased class, loaded through the context class loader. */
  public Class<?> toClass() throws ClassNotFoundException {
    if (isArray()) {
      // Creating an empty array gives the array class, primitive components included, e.g. int[].
      return java.lang.reflect.Array.newInstance(_component.toClass(), 0).getClass();
    }
    switch (_name) {
      case "void": return void.class;
      case "boolean": return boolean.class;
      case "byte": return byte.class;
      case "char": return char.class;
      case "short": return short.class;
      case "int": return int.class;
      case "long": return long.class;
      case "float": return float.class;
      case "double": return double.class;
      default:
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Loads without running static initializers, and falls back to this class's loader when
        // the thread has none.
        return Class.forName(_name, false, loader != null ? loader : TypeRef.class.getClassLoader());
    }
  }

  @Override
  public String toString() {
    if (isArray()) {
      return _component + "[]";
    }
    if (_parameters.isEmpty()) {
      return _name;
    }
    StringBuilder sb = new StringBuilder(_name).append('<');
    for (int i = 0; i < _parameters.size(); i++) {
      // Parameters are joined with a bare comma and each was trimmed when parsed, so "Map< K , V
      // >" prints "Map<K,V>".
      sb.append(i > 0 ? "," : "").append(_parameters.get(i));
    }
    return sb.append('>').toString();
  }

  @Override
  public boolean equals(Object o) {
    // Two refs are equal when they print alike, so spacing in the parsed text does not matter.
    return o instanceof TypeRef && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }
}
