/*
 * Checks how SetterInfo derives a setter's parameter type, JVM descriptor and generic signature
 * for the plain, list and varargs shapes. It also checks that a setter flagged as both varargs and
 * list throws IllegalArgumentException from all three accessors.
 */
package gw.internal.xml;

import gw.internal.xml.SharedMethodsBytecodeGenerator.SetterInfo;
import gw.xml.TypeRef;

import org.junit.Test;

import static org.junit.Assert.*;

public class SharedMethodsBytecodeGeneratorTest {
  private static SetterInfo setter(boolean varargs, boolean list) {
    return new SetterInfo().setSingularPropertyTypeRef(TypeRef.parse("a.B")).setVarargs(varargs).setList(list);
  }

  @Test
  public void setterShapes() {
    SetterInfo plain = setter(false, false), list = setter(false, true), varargs = setter(true, false);
    assertEquals("a.B", plain.getParameterType().toString());
    assertEquals("(La/B;)V", plain.getDescription());
    // Only the list shape has a signature, because the descriptor erases List<a.B> to List; a.B
    // and a.B[] need nothing beyond the descriptor.
    assertNull(plain.getSignature());
    assertEquals("java.util.List<a.B>", list.getParameterType().toString());
    assertEquals("(Ljava/util/List;)V", list.getDescription());
    assertEquals("(Ljava/util/List<La/B;>;)V", list.getSignature());
    assertEquals("a.B[]", varargs.getParameterType().toString());
    assertEquals("([La/B;)V", varargs.getDescription());
    assertNull(varargs.getSignature());
  }

  @Test
  public void varargsListRefused() {
    SetterInfo both = setter(true, true);
    // Each accessor is run on its own, so one that fails to throw is caught even when another does
    // throw.
    for (Runnable r : new Runnable[]{both::getParameterType, both::getDescription, both::getSignature}) {
      try {
        r.run();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
