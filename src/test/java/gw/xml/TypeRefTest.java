/*
 * Checks TypeRef parsing, printing and parameterizing, and the ClassDefinitionUtils helpers that
 * turn TypeRefs or classes into JVM descriptors, generic signatures and internal names.
 */
package gw.xml;

import org.junit.Test;

import static gw.internal.xml.codegen.bytecode.ClassDefinitionUtils.*;
import static org.junit.Assert.*;

public class TypeRefTest {
  @Test
  public void parseAndBuild() {
    String map = "java.util.Map<java.lang.String,java.util.List<a.B$C[]>>";
    // toString drops the space after a comma and keeps $ in nested class names.
    assertEquals(map, TypeRef.parse("java.util.Map<java.lang.String, java.util.List<a.B$C[]>>").toString());
    assertEquals("byte[][]", TypeRef.parse("byte[][]").toString());
    assertEquals(TypeRef.parse("java.lang.String[]"), TypeRef.STRING.getArrayType());
    TypeRef list = TypeRef.LIST.parameterize(TypeRef.STRING);
    assertEquals(TypeRef.parse("java.util.List<java.lang.String>"), list);
    // parameterize on an already parameterized List replaces its argument, so List<String> becomes
    // List<a.B>.
    assertEquals("java.util.List<a.B>", list.parameterize(TypeRef.parse("a.B")).toString());
  }

  @Test
  public void descriptorsAndSignatures() {
    TypeRef[] params = {TypeRef.parse("int"), TypeRef.parse("a.B$C[]"), TypeRef.parse("java.util.List<a.B>")};
    assertEquals("(I[La/B$C;Ljava/util/List;)V", getMethodDescriptor(TypeRef.pVOID, params));
    assertEquals("(I[La/B$C;Ljava/util/List<La/B;>;)V", getMethodSignatureOrNull(TypeRef.pVOID, params));
    // With no generic type among the return and parameter types the signature is null, while a
    // generic return type alone is enough for one.
    assertNull(getMethodSignatureOrNull(TypeRef.STRING, TypeRef.pBYTE.getArrayType()));
    assertEquals("()Ljava/util/List<[B>;", getMethodSignatureOrNull(TypeRef.LIST.parameterize(TypeRef.pBYTE.getArrayType())));
    assertEquals("(Ljava/lang/String;[I)V", getMethodDescriptor(void.class, String.class, int[].class));
    // Internal names drop type arguments, and array types keep their descriptor form.
    assertEquals("java/util/List", getInternalName(TypeRef.parse("java.util.List<a.B>")));
    assertEquals("[La/B;", getInternalName(TypeRef.parse("a.B[]")));
  }
}
