/*
 * Pins GenTarget behaviour: fromString ignores case and a leading gen, and falls back to all for
 * unmatched or null input. key gives the lowercase name, or empty for all. Inclusion is decided by
 * file extension, ignoring case. Handler lists share the same handler instance across targets.
 */
package gw.internal.xml;

import gw.internal.xml.ResourceHandler.GenTarget;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResourceHandlerTest {
  @Test
  public void fromStringAndKey() {
    assertSame(GenTarget.xsd, GenTarget.fromString("genXsd"));
    assertSame(GenTarget.wsdl, GenTarget.fromString("WSDL"));
    for (String s : new String[]{"gen", null, "foo"}) {
      assertSame(GenTarget.all, GenTarget.fromString(s));
    }
    assertEquals("xsd", GenTarget.xsd.key());
    assertEquals("", GenTarget.all.key());
  }

  @Test
  public void isIncluded() {
    assertTrue(GenTarget.xsd.isIncluded(Paths.get("a/B.XSD")));
    assertTrue(GenTarget.xsd.isIncluded(Paths.get("b.xsdi")));
    assertFalse(GenTarget.xsd.isIncluded(Paths.get("c.wsdl")));
    // The wsdl target also accepts the .gx extension, in any case.
    assertTrue(GenTarget.wsdl.isIncluded(Paths.get("d.Gx")));
    assertFalse(GenTarget.wsdl.isIncluded(Paths.get("e.xsd")));
    assertTrue(GenTarget.all.isIncluded(Paths.get("f.wsdl")));
    assertFalse(GenTarget.all.isIncluded(Paths.get("g.xml")));
  }

  @Test
  public void missingHandlersSkipped() {
    List<ResourceHandler> xsd = GenTarget.xsd.handlers();
    assertEquals(1, xsd.size());
    assertTrue(xsd.get(0) instanceof XmlSchemaResourceHandler);
    // wsdl ends up with a list equal to xsd's single schema handler.
    assertEquals(xsd, GenTarget.wsdl.handlers());
    assertSame(xsd.get(0), GenTarget.all.handlers().get(0));
  }
}
