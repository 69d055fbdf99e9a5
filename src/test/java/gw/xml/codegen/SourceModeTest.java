/*
 * Runs XmlCodeGenerator end to end on module folders written to a temporary folder. Any generated
 * Java sources are compiled with the system compiler, and the output is loaded through a
 * URLClassLoader so generated accessors can be called by reflection. The generateXmlSources
 * setting switches a module from bytecode classes to Java sources. Tests check that both modes
 * behave alike, that the hand-written gwxmlmodule classes match the generated ones, that
 * includedOnly schemas are registered without classes, and that generated code links to classes of
 * dependency modules.
 */
package gw.xml.codegen;

import gw.internal.xml.module.XmlModule;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;
import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

public class SourceModeTest {
  private static final String SRC = "<settings><setting name='generateXmlSources' value='true'/></settings>";
  /**
   * Ends just after targetNamespace=, so callers append the quoted namespace and the rest of the
   * schema.
   */
  private static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' elementFormDefault='qualified' targetNamespace=";
  /**
   * Root r has a repeated string n, a child c of a simple-content decimal type with attribute u,
   * an int attribute i and an enumeration attribute s with values a and b.
   */
  private static final String T = XS + "'urn:t' xmlns='urn:t'><xs:element name='r'><xs:complexType><xs:sequence>"
    + "<xs:element name='n' type='xs:string' maxOccurs='unbounded'/><xs:element name='c' type='c'/></xs:sequence>"
    + "<xs:attribute name='i' type='xs:int'/><xs:attribute name='s' type='e'/></xs:complexType></xs:element>"
    + "<xs:complexType name='c'><xs:simpleContent><xs:extension base='xs:decimal'><xs:attribute name='u' type='xs:string'/>"
    + "</xs:extension></xs:simpleContent></xs:complexType><xs:simpleType name='e'><xs:restriction base='xs:string'>"
    + "<xs:enumeration value='a'/><xs:enumeration value='b'/></xs:restriction></xs:simpleType></xs:schema>";

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /** A module folder: its name, the content of its gwxmlmodule.xml, then pairs of relative path and text. */
  private Path module(String name, String body, String... files) throws Exception {
    Path root = _tmp.newFolder(name).toPath();
    Files.write(root.resolve("gwxmlmodule.xml"), ("<module xmlns='urn:xml-module' name='" + name + "'>" + body + "</module>").getBytes(UTF_8));
    for (int i = 0; i < files.length; i += 2) {
      // Parent folders are created first so nested paths such as p/a.xsd can be written.
      Files.createDirectories(root.resolve(files[i]).getParent());
      Files.write(root.resolve(files[i]), files[i + 1].getBytes(UTF_8));
    }
    return root;
  }

  /** Generates into out/c (classes) and out/s (sources). */
  private static void gen(Path out, String... args) {
    // -copyResources always comes first and the class and source output folders always come last.
    // A nonzero exit code fails the test.
    List<String> all = new ArrayList<>(Collections.singletonList("-copyResources"));
    Collections.addAll(all, args);
    Collections.addAll(all, out.resolve("c").toString(), out.resolve("s").toString());
    assertEquals(0, XmlCodeGenerator.run(all.toArray(new String[0])));
  }

  /** Compiles the sources under out/s into out/c and loads both. */
  private static ClassLoader load(Path out) throws Exception {
    List<String> args = new ArrayList<>();
    // out/c is on the class path so sources can compile against classes generated as bytecode, and
    // the compiled classes go into the same folder.
    Collections.addAll(args, "-cp", System.getProperty("java.class.path") + File.pathSeparator + out.resolve("c"), "-d", out.resolve("c").toString());
    try (Stream<Path> s = Files.walk(out.resolve("s"))) {
      s.map(Path::toString).filter(p -> p.endsWith(".java")).forEach(args::add);
    }
    // Exactly four arguments means no .java file was found, so the compiler is skipped and counted
    // as success.
    assertEquals(0, args.size() == 4 ? 0 : ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    // The test's own loader is the parent, so runtime library classes such as XmlModule are shared
    // and the casts below work.
    return new URLClassLoader(new URL[]{out.resolve("c").toUri().toURL(), out.resolve("s").toUri().toURL()}, SourceModeTest.class.getClassLoader());
  }

  private static Object call(Object o, String name, Object... args) throws Exception {
    // Takes the first public method with a matching name and argument count, without checking
    // parameter types.
    for (Method m : o.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        return m.invoke(o, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  private static Object parse(ClassLoader cl, String cls, String xml) throws Exception {
    // The cast to Object passes the byte array as the single argument rather than spreading it as
    // varargs.
    return cl.loadClass(cls).getMethod("parse", byte[].class).invoke(null, (Object) xml.getBytes(UTF_8));
  }

  private static String read(Object r) throws Exception {
    Object c = call(r, "getC");
    return call(r, "getI") + " " + call(r, "getS") + " " + call(r, "getN") + " " + call(c, "getValue") + " " + call(c, "getU");
  }

  @Test
  public void sourcesCompileAndWorkLikeBytecode() throws Exception {
    // The first pass runs in source mode and the second, with an empty body, generates bytecode.
    // Distinct module names keep the two newFolder calls from clashing.
    for (String mode : new String[]{SRC, ""}) {
      Path out = _tmp.newFolder().toPath();
      gen(out, module(mode.isEmpty() ? "bytes" : "sources", mode, "t.xsd", T).toString());
      assertEquals(!mode.isEmpty(), Files.exists(out.resolve("s/t/R.java")));
      ClassLoader cl = load(out);
      Object r = parse(cl, "t.R", "<r xmlns='urn:t' i='4' s='b'><n>x</n><n>y</n><c u='k'>1.5</c></r>");
      String before = read(r);
      call(r, "setI", 7);
      // The constants print as A and B, and index 0 is A.
      call(r, "setS", cl.loadClass("t.enums.E").getEnumConstants()[0]);
      ((List<Object>) call(r, "getN")).add("z");
      call(call(r, "getC"), "setValue", new BigDecimal("2"));
      // The values read before the writes are i 4, s B, n [x, y], value 1.5 and u k. The writes
      // then set i to 7 and s to A, append z to n and set the value to 2.
      assertEquals(mode, "4 B [x, y] 1.5 k|7 A [x, y, z] 2 k", before + "|" + read(r));
    }
  }

  @Test
  public void handWrittenGwxmlmoduleClassesMatchGeneratedSources() throws Exception {
    String xsd = "gw/xsd/config/xml/gwxmlmodule.xsd";
    Path out = _tmp.newFolder().toPath();
    // The module's schema is regenerated in source mode, so the generated files land at the same
    // relative paths as the hand-written classes under src/main/java.
    gen(out, module("gwcopy", SRC, xsd, new String(Files.readAllBytes(Paths.get("src/main/resources", xsd)), UTF_8)).toString());
    List<String> missing = new ArrayList<>();
    for (String c : "Module IncludedOnly SchemaLocations SchemaLocations_Schema Settings Settings_Setting".split(" ")) {
      // Module is top level, and the other classes are anonymous elements named Module_ plus their
      // path.
      String f = "gw/xsd/config/xml/gwxmlmodule/" + (c.equals("Module") ? "" : "anonymous/elements/Module_") + c + ".java";
      List<String> hand = lines(Paths.get("src/main/java", f)), generated = lines(out.resolve("s").resolve(f));
      int from = 0;
      // Starts at the first class declaration so that package and import lines are not compared.
      while (!hand.get(from).contains(" class ")) {
        from++;
      }
      for (String l : hand.subList(from, hand.size())) {
        // Each trimmed hand-written line other than a lone brace or a line comment must occur
        // somewhere in the generated file. Line order is not checked.
        if (!l.matches("[{}]|//.*") && !generated.contains(l)) {
          missing.add(f + ": " + l);
        }
      }
    }
    assertEquals(Collections.emptyList(), missing);
  }

  private static List<String> lines(Path p) throws Exception {
    return Files.readAllLines(p).stream().map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
  }

  @Test
  public void includedOnlySchemaHasNoClassesButIsRegistered() throws Exception {
    Path out = _tmp.newFolder().toPath();
    // The pattern is a regex, so a\.xsd matches only a.xsd. That schema gets no classes, while
    // b.xsd gets b.Y.
    gen(out, module("inc", "<includedOnly><pattern>a\\.xsd</pattern></includedOnly>" + SRC,
      "a.xsd", XS + "'urn:a'><xs:element name='x' type='xs:int'/></xs:schema>",
      "b.xsd", XS + "'urn:b'><xs:element name='y' type='xs:int'/></xs:schema>").toString());
    ClassLoader cl = load(out);
    try (Stream<Path> s = Files.walk(out)) {
      assertFalse(s.anyMatch(p -> Files.isRegularFile(p) && out.relativize(p).toString().matches("[cs]/a/.*")));
    }
    cl.loadClass("b.Y");
    // The generated module class exposes a static INSTANCE, and a's element x is still found
    // through its schema index.
    XmlModule m = (XmlModule) cl.loadClass("gw.xml.modules.Inc").getField("INSTANCE").get(null);
    assertNotNull(m.findResourceBySchemaPackage("a").getSchemaIndex().getXmlSchemaElementByQName(new QName("urn:a", "x")));
  }

  @Test
  public void dependencyModule() throws Exception {
    Path out = _tmp.newFolder().toPath();
    Path dep = module("dep", "<schemaLocations><schema resourcePath='d.xsd' xmlNamespace='urn:d'/></schemaLocations>",
      "d.xsd", XS + "'urn:d'><xs:element name='item'><xs:complexType><xs:attribute name='v' type='xs:int'/></xs:complexType></xs:element></xs:schema>");
    // The dependency is generated first into the same output. app is then generated with -deps
    // naming it, so app refers to d.Item instead of making its own class.
    gen(out, dep.toString());
    gen(out, "-deps", dep.toString(), module("app", SRC, "p/a.xsd", XS + "'urn:a' xmlns:d='urn:d'><xs:import namespace='urn:d'/>"
      + "<xs:element name='a'><xs:complexType><xs:sequence><xs:element ref='d:item'/></xs:sequence></xs:complexType></xs:element></xs:schema>").toString());
    ClassLoader cl = load(out);
    Object item = call(parse(cl, "p.a.A", "<a xmlns='urn:a'><item xmlns='urn:d' v='3'/></a>"), "getItem");
    // Both the accessor's declared type and the parsed child's class are the dependency's d.Item.
    assertSame(cl.loadClass("d.Item"), cl.loadClass("p.a.A").getMethod("getItem").getReturnType());
    assertSame(cl.loadClass("d.Item"), item.getClass());
    assertEquals(3, call(item, "getV"));
    XmlModule app = (XmlModule) cl.loadClass("gw.xml.modules.App").getField("INSTANCE").get(null);
    // App's module lists Dep's INSTANCE as its first dependency.
    assertSame(cl.loadClass("gw.xml.modules.Dep").getField("INSTANCE").get(null), app.getDependencies().get(0));
  }

  @Test
  public void elementOfABytecodeDependencyTypeHasItsAccessors() throws Exception {
    Path out = _tmp.newFolder().toPath();
    Path common = module("common", "<schemaLocations><schema resourcePath='c.xsd' xmlNamespace='urn:c'/></schemaLocations>",
      "c.xsd", XS + "'urn:c'><xs:complexType name='address'><xs:sequence><xs:element name='city' type='xs:string'/></xs:sequence>"
      + "<xs:attribute name='country' type='xs:string'/></xs:complexType></xs:schema>");
    // common is generated as bytecode while rich uses source mode, and rich's owner element takes
    // common's address type.
    gen(out, common.toString());
    gen(out, "-deps", common.toString(), module("rich", SRC, "r.xsd", XS + "'urn:r' xmlns:c='urn:c'><xs:import namespace='urn:c'/>"
      + "<xs:element name='owner' type='c:address'/></xs:schema>").toString());
    Object owner = parse(load(out), "r.Owner", "<owner xmlns='urn:r' country='UK'><city xmlns='urn:c'>Leeds</city></owner>");
    call(owner, "setCity", "York");
    // The element gets accessors for the city element and the country attribute it inherits, plus
    // a static $ELEMENT_city field holding city's QName in common's namespace.
    assertEquals("York UK", call(owner, "getCity") + " " + call(owner, "getCountry"));
    assertEquals(new QName("urn:c", "city"), owner.getClass().getField("$ELEMENT_city").get(null));
  }
}
