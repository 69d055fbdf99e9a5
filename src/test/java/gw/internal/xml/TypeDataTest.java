/*
 * Tests the runtime schema type data. A RuntimeModule is built in memory from one XSD string, and
 * its SchemaIndex supplies element type data that parse documents and read and write properties by
 * name through XmlTypeInstanceTypeDataImpl. Other tests cover parsing the module config file, the
 * generated type names, whitespace handling and facet checks on simple values, the refusal of
 * clashing class names, refused writes that leave values unchanged, and error positions.
 */
package gw.internal.xml;

import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.module.RuntimeModule;
import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlTypeInstance;
import gw.xsd.config.xml.gwxmlmodule.Module;
import gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations_Schema;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class TypeDataTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Each construct in this schema maps to one expected name in allTypeData: a decimal, a token
   * list, a repeated element whose type extends Base, a pattern-restricted code, simple content
   * with an attribute, a bounded int attribute, an enumeration attribute, a normalizedString
   * attribute and a referenced global attribute.
   */
  private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='urn:t' targetNamespace='urn:t'"
    + " elementFormDefault='qualified'><xs:element name='root'><xs:complexType><xs:sequence>"
    + "<xs:element name='price' type='xs:decimal'/><xs:element name='tag' type='xs:token' maxOccurs='unbounded'/>"
    + "<xs:element name='item' type='Item' maxOccurs='unbounded'/><xs:element name='code'><xs:simpleType>"
    + "<xs:restriction base='xs:string'><xs:pattern value='[A-Z]\\d'/></xs:restriction></xs:simpleType></xs:element>"
    + "<xs:element name='amount'><xs:complexType><xs:simpleContent><xs:extension base='xs:decimal'>"
    + "<xs:attribute name='cur' type='xs:string'/></xs:extension></xs:simpleContent></xs:complexType></xs:element>"
    + "</xs:sequence><xs:attribute name='count' type='Qty'/><xs:attribute name='color' type='Color'/>"
    + "<xs:attribute name='note' type='xs:normalizedString'/><xs:attribute ref='lang'/></xs:complexType></xs:element>"
    + "<xs:complexType name='Base'><xs:sequence><xs:element name='id' type='xs:string'/></xs:sequence></xs:complexType>"
    + "<xs:complexType name='Item'><xs:complexContent><xs:extension base='Base'/></xs:complexContent></xs:complexType>"
    + "<xs:simpleType name='Color'><xs:restriction base='xs:string'><xs:enumeration value='red'/>"
    + "<xs:enumeration value='blue'/></xs:restriction></xs:simpleType><xs:simpleType name='Qty'>"
    + "<xs:restriction base='xs:int'><xs:maxInclusive value='9'/></xs:restriction></xs:simpleType>"
    + "<xs:attribute name='lang' type='xs:string'/></xs:schema>";

  /**
   * This schema has no target namespace. pct is a plural int capped at 100, ym is an optional
   * hyphenated numeric pattern, and cons uses XML Schema class subtraction, so [a-z-[aeiou]]+
   * matches only lowercase consonants.
   */
  private static final String FACETS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='r'><xs:complexType><xs:sequence>"
    + "<xs:element name='pct' maxOccurs='unbounded'><xs:simpleType><xs:restriction base='xs:int'><xs:maxInclusive value='100'/>"
    + "</xs:restriction></xs:simpleType></xs:element><xs:element name='ym' minOccurs='0'><xs:simpleType><xs:restriction base='xs:string'>"
    + "<xs:pattern value='[0-9]{4}-[0-9]{2}'/></xs:restriction></xs:simpleType></xs:element><xs:element name='cons' minOccurs='0'>"
    + "<xs:simpleType><xs:restriction base='xs:string'><xs:pattern value='[a-z-[aeiou]]+'/></xs:restriction></xs:simpleType></xs:element>"
    + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

  private static SchemaIndex index() {
    return index("t", XSD);
  }

  private static SchemaIndex index(String pkg, String xsd) {
    // The module has no source path and no dependencies, and the schema is registered as a runtime
    // resource under the package name, so the package "t" yields types named t.*.
    RuntimeModule module = new RuntimeModule("m", null, Collections.emptyList(), RuntimeModule.makeStringStringMap());
    module.addRuntimeResource(pkg, pkg + ".xsd", new ByteArrayBinaryDataProvider(xsd.getBytes()));
    return module.findResourceBySchemaPackage(pkg).getSchemaIndex();
  }

  private static XmlElement parseFacets(String xml) {
    return XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl) index("f", FACETS).getTypeData("f.R"), xml, null);
  }

  /**
   * Only an XmlException counts as a refusal, so any other exception still fails the calling test.
   */
  private static boolean accepted(XmlElement el, String property, Object value) {
    try {
      set(el, property, value);
      return true;
    } catch (XmlException ex) {
      return false;
    }
  }

  /**
   * Properties are addressed by generated names, for example "_Count" for the count attribute and
   * "Value" for simple content.
   */
  private static Object get(XmlElement el, String property) {
    XmlTypeInstance ti = el.get$TypeInstance();
    return ((XmlTypeInstanceTypeDataImpl) ti.get$TypeData()).getPropertyValue(ti, property);
  }

  private static void set(XmlElement el, String property, Object value) {
    XmlTypeInstance ti = el.get$TypeInstance();
    ((XmlTypeInstanceTypeDataImpl) ti.get$TypeData()).setPropertyValue(ti, property, value);
  }

  @Test
  public void moduleParse() throws Exception {
    File file = _tmp.newFile("gwxmlmodule.xml");
    Files.write(file.toPath(), ("<module xmlns='urn:xml-module' name='m'><includedOnly><pattern>a/*</pattern>"
      + "<pattern>b</pattern></includedOnly><schemaLocations><schema resourcePath='x.xsd' xmlNamespace='urn:x'>"
      + "<externalLocations>http://e/x.xsd</externalLocations></schema><schema resourcePath='y.xsd'/></schemaLocations>"
      + "<settings><setting name='generateXmlSources' value='true'/></settings></module>").getBytes());
    Module module = Module.parse(file.toPath());
    assertEquals("m", module.getName());
    assertEquals(asList("a/*", "b"), module.getIncludedOnly().getPattern());
    List<Module_SchemaLocations_Schema> schemas = module.getSchemaLocations().getSchema();
    assertEquals(2, schemas.size());
    assertEquals("x.xsd", schemas.get(0).getResourcePath());
    assertEquals("urn:x", schemas.get(0).getXmlNamespace());
    assertEquals(asList("http://e/x.xsd"), schemas.get(0).getExternalLocations());
    assertNull(schemas.get(1).getXmlNamespace());
    assertEquals("generateXmlSources", module.getSettings().getSetting().get(0).getName());
    assertEquals("true", module.getSettings().getSetting().get(0).getValue());
    Files.write(file.toPath(), "<module xmlns='urn:xml-module' name='m'>\n  <bad/></module>".getBytes());
    try {
      Module.parse(file.toPath());
      fail();
    } catch (XmlException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().matches("(?s).*line 2, column 9.*bad.*"));
    }
  }

  @Test
  public void allTypeData() {
    Set<String> names = new TreeSet<String>();
    for (XmlTypeDataImpl td : index().getAllTypeData()) {
      names.add(td.getName());
    }
    // The named global element gives t.Root plus its anonymous complex type, and each local
    // element gives anonymous.elements.Owner_Child. Anonymous simple or complex types go under
    // anonymous.types, and named types go under types.complex or types.simple. The Color
    // enumeration also gives t.enums.Color, the global attribute gives t.attributes.Lang, and the
    // package gives t.util.
    assertEquals(new TreeSet<String>(asList("t.Root", "t.anonymous.types.complex.Root", "t.anonymous.elements.Root_Price",
      "t.anonymous.elements.Root_Tag", "t.anonymous.elements.Root_Item", "t.anonymous.elements.Root_Code",
      "t.anonymous.types.simple.Root_Code", "t.anonymous.elements.Root_Amount", "t.anonymous.types.complex.Root_Amount",
      "t.types.complex.Base", "t.anonymous.elements.Base_Id", "t.types.complex.Item", "t.types.simple.Color",
      "t.enums.Color", "t.types.simple.Qty", "t.attributes.Lang", "t.util")), names);
  }

  @Test
  public void typedParse() {
    XmlElement root = XmlElementInternals.instance().cg_parse((XmlElementTypeDataImpl) index().getTypeData("t.Root"),
      "<root xmlns='urn:t' count='3' color='red'><price> 1.50 </price><tag> a  b\n</tag><tag>c</tag>"
      + "<item><id>i1</id></item><item><id>i2</id></item><code>A1</code><amount cur='EUR'>2.5</amount></root>", null);
    assertEquals(3, get(root, "_Count"));
    assertEquals("red", get(root, "_Color"));
    // The decimal's surrounding spaces are trimmed but its scale is kept. BigDecimal.equals
    // compares scale, so 1.50 must not become 1.5.
    assertEquals(new BigDecimal("1.50"), get(root, "_Price"));
    @SuppressWarnings("unchecked")
    List<Object> tags = (List<Object>) get(root, "_Tag");
    // The list is live: add, remove and clear go through to the element's tag children, as the
    // later reads show. The token type collapses whitespace, so " a  b\n" reads as "a b" and " d
    // \t e " is stored as "d e".
    assertTrue(tags instanceof SimpleValueList);
    assertEquals(asList("a b", "c"), tags);
    tags.add(" d \t e ");
    assertEquals(asList("a b", "c", "d e"), get(root, "_Tag"));
    assertEquals("a b", tags.remove(0));
    assertEquals(asList("c", "d e"), get(root, "_Tag"));
    tags.clear();
    assertEquals(asList(), get(root, "_Tag"));
    List<?> items = (List<?>) get(root, "_Item");
    assertEquals(2, items.size());
    assertEquals("i2", get((XmlElement) items.get(1), "_Id"));
    assertEquals(new BigDecimal("2.5"), get((XmlElement) get(root, "_Amount"), "Value"));
    set(root, "_Note", "a\tb\n");
    assertEquals("a b ", get(root, "_Note"));
    set(root, "_Count", 9);
    assertEquals(9, get(root, "_Count"));
    // Each pair breaks one facet. 10 exceeds Qty's maximum of 9, green is not a Color value, and
    // a1 starts with a lowercase letter where [A-Z]\d needs an uppercase one.
    for (Object[] bad : new Object[][]{{"_Count", 10}, {"_Color", "green"}, {"_Code", "a1"}}) {
      try {
        set(root, (String) bad[0], bad[1]);
        fail(bad[0].toString());
      } catch (XmlException expected) {
      }
    }
    assertEquals(9, get(root, "_Count"));
    assertEquals("red", get(root, "_Color"));
  }

  @Test
  public void clashingNamesAndMismatchedClassesRefused() {
    RuntimeModule module = new RuntimeModule("c", null, Collections.emptyList(), RuntimeModule.makeStringStringMap());
    // Elements a and A map to the same class name c.A, so building the type data must fail with a
    // message naming both elements.
    module.addRuntimeResource("c", "c.xsd", new ByteArrayBinaryDataProvider(
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a'/><xs:element name='A'/></xs:schema>".getBytes()));
    try {
      module.findResourceBySchemaPackage("c").getSchemaIndex().getAllTypeData();
      fail();
    } catch (XmlException ex) {
      // The exception chain's messages are combined so that detail held in a nested cause is
      // searched too.
      String message = DeprecatedCodegenUtil.getCombinedMessages(ex);
      assertTrue(message, message.contains("c.A is used by both") && message.contains("element a ") && message.contains("element A "));
    }
    XmlElementTypeDataImpl root = (XmlElementTypeDataImpl) index().getTypeData("t.Root");
    try {
      // An anonymous XmlElement subclass is paired with Root's type data, which expects a
      // different class, and construction must throw.
      new XmlElement(1, new XmlElementState(root.getQName(), root, null, null)) { };
      fail();
    } catch (XmlException expected) {
    }
  }

  @Test
  public void hyphenBeforeClassOutsideAClassIsNoSubtraction() {
    // In ym's pattern the hyphen stands outside any class, so it is literal and the slash form is
    // refused. In cons the vowels are subtracted, so "bcd" passes and "bad" fails on its a.
    XmlElement r = parseFacets("<r/>");
    assertTrue(accepted(r, "_Ym", "2024-05"));
    assertFalse(accepted(r, "_Ym", "2024/05"));
    assertTrue(accepted(r, "_Cons", "bcd"));
    assertFalse(accepted(r, "_Cons", "bad"));
  }

  @Test
  public void refusedAddOrSetLeavesPluralSimpleChildrenAsTheyWere() {
    XmlElement r = parseFacets("<r><pct>5</pct></r>");
    @SuppressWarnings("unchecked")
    List<Object> pct = (List<Object>) get(r, "_Pct");
    try {
      // 500 exceeds pct's maximum of 100, so adding through the live list throws.
      pct.add(500);
      fail();
    } catch (XmlException expected) {
    }
    assertEquals(asList(5), get(r, "_Pct"));
    // Setting the whole list fails on 500 even though 7 is valid, and the list stays [5] rather
    // than being partly replaced.
    assertFalse(accepted(r, "_Pct", asList(7, 500)));
    assertEquals(asList(5), get(r, "_Pct"));
  }

  @Test
  public void lineNumbersWithoutGrouping() {
    Locale old = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      parseFacets("<r>" + String.join("", Collections.nCopies(1200, "\n")) + "<bad/></r>");
      fail();
    } catch (XmlException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("line 1201, column 7"));
    } finally {
      Locale.setDefault(old);
    }
  }
}
