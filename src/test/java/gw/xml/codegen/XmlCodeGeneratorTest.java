/*
 * Tests a schema-to-Java code generator end to end: generate() writes a module descriptor and an
 * XSD into a temporary folder, runs the generator, and loads its output through a fresh class
 * loader. Each test calls generate() itself, so each gets its own folders. The generated types are
 * unknown at compile time, so members are reached by reflection through call(). One test parses a
 * sample document seven ways and exercises accessors, live lists, enums, inheritance and module
 * lookups; the other checks that a system property changes what is generated.
 */
package gw.xml.codegen;

import gw.internal.xml.module.XmlModule;
import gw.xml.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class XmlCodeGeneratorTest {
  /**
   * The schema covers a repeated string element, repeated items with int simple content and an
   * enumerated attribute, a complex type extending another, an int attribute on the root, and a
   * standalone string element.
   */
  private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='urn:t' targetNamespace='urn:t' elementFormDefault='qualified'>"
    + "<xs:element name='root'><xs:complexType><xs:sequence><xs:element name='tag' type='xs:string' maxOccurs='unbounded'/>"
    + "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:simpleContent><xs:extension base='xs:int'>"
    + "<xs:attribute name='color' type='color'/></xs:extension></xs:simpleContent></xs:complexType></xs:element>"
    + "<xs:element name='d' type='derived'/></xs:sequence><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
    + "<xs:element name='label' type='xs:string'/><xs:complexType name='base'><xs:attribute name='a' type='xs:string'/></xs:complexType>"
    + "<xs:complexType name='derived'><xs:complexContent><xs:extension base='base'><xs:attribute name='b' type='xs:boolean'/></xs:extension></xs:complexContent></xs:complexType>"
    + "<xs:simpleType name='color'><xs:restriction base='xs:string'><xs:enumeration value='red'/><xs:enumeration value='blue'/></xs:restriction></xs:simpleType></xs:schema>";
  /**
   * Matches XSD; the root's id of 7 is checked after every parse, and the second item leaves out
   * color so its getter can return null.
   */
  private static final String DOC = "<root xmlns='urn:t' id='7'><tag>x</tag><tag>y</tag><item color='red'>3</item><item>4</item><d a='s' b='true'/></root>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private ClassLoader generate() throws Exception {
    Path root = tmp.newFolder().toPath(), classes = tmp.newFolder().toPath();
    Files.write(root.resolve("gwxmlmodule.xml"), ("<module xmlns='urn:xml-module' name='tmod'><schemaLocations><schema resourcePath='a/t.xsd' xmlNamespace='urn:t'>"
      + "<externalLocations>http://x/t.xsd</externalLocations></schema></schemaLocations></module>").getBytes());
    Files.createDirectories(root.resolve("a"));
    Files.write(root.resolve("a/t.xsd"), XSD.getBytes());
    // The generator gets the schema root, a class output folder and a third scratch folder, and
    // must return 0.
    assertEquals(0, XmlCodeGenerator.run(new String[]{root.toString(), classes.toString(), tmp.newFolder().toString()}));
    // Class output comes before the source root, and the parent is the test's own loader, so
    // XmlElement and XmlModule resolve to one class and the casts below succeed.
    return new URLClassLoader(new URL[]{classes.toUri().toURL(), root.toUri().toURL()}, getClass().getClassLoader());
  }

  /**
   * Takes the first public method whose name and parameter count match, so same-arity overloads
   * are not told apart; invoke unboxes arguments such as 8 to int.
   */
  private static Object call(Object o, String name, Object... args) throws Exception {
    for (Method m : o.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        return m.invoke(o, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void generatedClassesWork() throws Exception {
    ClassLoader loader = generate();
    Class<?> rootClass = loader.loadClass("a.t.Root"), itemClass = loader.loadClass("a.t.anonymous.elements.Root_Item");
    File file = tmp.newFile();
    Files.write(file.toPath(), DOC.getBytes());
    // Parallel arrays: kinds[i] picks the parse overload and inputs[i] is a value of that type;
    // the stream and reader are each read once.
    Class<?>[] kinds = {byte[].class, File.class, InputStream.class, Reader.class, String.class, URL.class, Path.class};
    Object[] inputs = {DOC.getBytes(), file, new ByteArrayInputStream(DOC.getBytes()), new StringReader(DOC), DOC, file.toURI().toURL(), file.toPath()};
    Object root = null;
    for (int i = 0; i < kinds.length; i++) {
      root = rootClass.getMethod("parse", kinds[i]).invoke(null, inputs[i]);
      // The failure message names the input kind that broke.
      assertEquals(kinds[i].getName(), 7, call(root, "getId"));
    }
    // root is whichever object the last parse, from the Path input, produced.
    call(root, "setId", 8);
    assertEquals(8, call(root, "getId"));
    List<Object> tags = (List<Object>) call(root, "getTag");
    assertEquals(Arrays.asList("x", "y"), tags);
    // The returned list is live, so adding z shows up in the next getTag call.
    tags.add("z");
    assertEquals(Arrays.asList("x", "y", "z"), call(root, "getTag"));

    List<Object> items = (List<Object>) call(root, "getItem");
    assertEquals(3, call(items.get(0), "getValue"));
    // Enum constants are capitalized, so the value red becomes the constant Red.
    assertEquals("Red", ((Enum<?>) call(items.get(0), "getColor")).name());
    assertNull(call(items.get(1), "getColor"));
    // The raw Class cast satisfies Enum.valueOf's generic bound.
    call(items.get(1), "setColor", Enum.valueOf((Class) loader.loadClass("a.t.enums.Color"), "Blue"));
    assertEquals("Blue", ((Enum<?>) call(items.get(1), "getColor")).name());
    Object item = itemClass.newInstance();
    call(item, "setValue", 5);
    items.add(item);
    List<Object> now = (List<Object>) call(root, "getItem");
    assertEquals(3, now.size());
    assertEquals(5, call(now.get(2), "getValue"));
    // Without the debug property get$Value is not deprecated; debugMode checks the opposite.
    assertFalse(itemClass.getMethod("get$Value").isAnnotationPresent(Deprecated.class));

    Object d = call(root, "getD");
    assertEquals("s", call(d, "getA"));
    assertEquals(true, call(d, "getB"));
    // Schema extension of base by derived becomes a Java superclass.
    assertSame(loader.loadClass("a.t.types.complex.Base"), loader.loadClass("a.t.types.complex.Derived").getSuperclass());

    XmlElement label = (XmlElement) loader.loadClass("a.t.Label").newInstance();
    call(label, "set$Value", "hi");
    assertEquals("hi", label.get$SimpleValue().getValue());

    // The generated module class exposes its singleton in a public static INSTANCE field; lookups
    // by package, namespace and external location all reach the same schema resource.
    XmlModule module = (XmlModule) loader.loadClass("gw.xml.modules.Tmod").getField("INSTANCE").get(null);
    assertEquals("tmod", module.getName());
    assertNotNull(module.findResourceBySchemaPackage("a.t"));
    assertEquals(URI.create("a/t.xsd"), module.findResourceByXmlNamespace("urn:t").getRelativeUri());
    assertEquals(URI.create("a/t.xsd"), module.findResourceByExternalLocation("http://x/t.xsd").getRelativeUri());
  }

  @Test
  public void debugMode() throws Exception {
    // Set before generate() so it is in effect while generating; the previous value is restored in
    // finally so later tests are unaffected.
    String old = System.setProperty("gw.xml.debug", "true");
    try {
      Class<?> item = generate().loadClass("a.t.anonymous.elements.Root_Item");
      assertTrue(item.getMethod("get$Value").isAnnotationPresent(Deprecated.class));
    } finally {
      if (old == null) {
        System.clearProperty("gw.xml.debug");
      } else {
        System.setProperty("gw.xml.debug", old);
      }
    }
  }
}
