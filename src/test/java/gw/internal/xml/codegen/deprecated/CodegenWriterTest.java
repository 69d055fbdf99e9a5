/*
 * Checks that CodegenWriter.appendClassRef writes fully qualified names for classes, primitives,
 * arrays and generic types, drops the space after a comma in type arguments, and rejects an
 * unqualified name with IllegalArgumentException.
 */
package gw.internal.xml.codegen.deprecated;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class CodegenWriterTest {
  @Test
  public void classRefs() {
    CodegenWriter w = new CodegenWriter().appendClassRef(List.class).append(' ').appendClassRef(int.class).append(' ')
      .appendClassRef("int[][]").append(' ').appendClassRef("java.util.Map<java.lang.String, a.B[]>");
    assertEquals("java.util.List int int[][] java.util.Map<java.lang.String,a.B[]>", w.buildResult());
  }

  @Test(expected = IllegalArgumentException.class)
  public void simpleNameRefused() {
    new CodegenWriter().appendClassRef("Foo");
  }
}
