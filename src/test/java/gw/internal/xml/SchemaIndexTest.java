/*
 * Exercises SchemaIndex over in-memory modules. Each schema is wrapped in a root element bound to
 * the XSD namespace, and its index is fetched back by package. The tests cover lookups across
 * imports, chameleon includes and dependency modules, and fingerprints that ignore line endings.
 * They also cover validation errors that carry the file path, the xsd handler, lookups blocking
 * during indexing, and locking against a locked dependency.
 */
package gw.internal.xml;

import com.guidewire.pl.codegen.api.ProgressMonitor;
import gw.internal.xml.ResourceHandler.GenTarget;
import gw.internal.xml.codegen.CodegenContext;
import gw.internal.xml.module.Resource;
import gw.internal.xml.module.RuntimeModule;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.schema.XmlSchemaType;
import gw.xml.XmlException;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class SchemaIndexTest {
  /**
   * S leaves the root tag open, so each body must start with the rest of the tag: attributes, then
   * '>' or '/>'.
   */
  private static final String S = "<s:schema xmlns:s='" + XmlSchemaUtil.XSD_NAMESPACE + "' ";
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private static RuntimeModule module(String name, XmlModule... deps) {
    return new RuntimeModule(name, null, Arrays.asList(deps), RuntimeModule.makeStringStringMap());
  }

  /** Adds a schema (rest of the root tag and content) at path; its index, null for an .xsdi. */
  private static SchemaIndex add(RuntimeModule m, String path, String body) {
    // Any path ending in i, such as c.xsdi, gets no package; it is added without one and no index
    // is looked up for it.
    String pkg = path.endsWith("i") ? null : XmlSchemaUtil.getPackageName(path);
    m.addRuntimeResource(pkg, path, new ByteArrayBinaryDataProvider((S + body + "</s:schema>").getBytes()));
    return pkg == null ? null : m.findResourceBySchemaPackage(pkg).getSchemaIndex();
  }

  private static QName q(String ns, String local) {
    return new QName(ns, local);
  }

  @Test
  public void lookupsAcrossImportsIncludesAndModules() {
    RuntimeModule dep = module("dep");
    SchemaIndex d = add(dep, "dep/d.xsd", "targetNamespace='urn:d'><s:element name='D'/><s:complexType name='T'/>"
      + "<s:attribute name='t' type='s:int'/><s:group name='G'><s:sequence/></s:group><s:attributeGroup name='AG'/>");
    // Maps urn:d to d.xsd in the dependency module, so an import that gives only a namespace can
    // find it.
    dep.putLocalResourcePathByXmlNamespace("urn:d", URI.create("dep/d.xsd"));
    RuntimeModule main = module("main", dep);
    SchemaIndex a = add(main, "a/a.xsd", "xmlns:a='urn:a' targetNamespace='urn:a'><s:import namespace='urn:b' schemaLocation='sub/b.xsd'/>"
      + "<s:include schemaLocation='c.xsdi'/><s:element name='A' type='a:C'/>");
    // b reaches urn:d in the dependency module by namespace alone; a finds it through b
    add(main, "a/sub/b.xsd", "targetNamespace='urn:b'><s:import namespace='urn:d'/><s:element name='B' type='s:string'/>");
    add(main, "a/c.xsdi", "><s:complexType name='C'/><s:element name='E' type='C'/>");

    // Only namespaces that a declares or imports directly are listed; urn:d, reached through b, is
    // absent here yet still resolves below.
    assertEquals("{urn:a=[a.a], urn:b=[a.sub.b]}", a.getSchemaPackagesByXmlNamespace().toString());
    assertEquals(Collections.singleton("dep.d"), a.getSchemaPackageByXmlNamespace("urn:d"));
    assertTrue(a.getSchemaPackageByXmlNamespace("urn:x").isEmpty());
    assertEquals(Collections.singleton(d), a.getSchemaIndexesForXmlNamespace("urn:d"));
    assertEquals("urn:a", a.getTargetNamespaceAsDeclaredInSchema());

    // Each component kind in urn:d resolves to a declaration owned by the dependency's index d.
    assertSame(d, a.getXmlSchemaElementByQName(q("urn:d", "D")).getSchemaIndex());
    assertSame(d, a.getXmlSchemaTypeByQName(q("urn:d", "T")).getSchemaIndex());
    assertSame(d, a.getXmlSchemaGroupByQName(q("urn:d", "G")).getSchemaIndex());
    assertSame(d, a.getXmlSchemaAttributeGroupByQName(q("urn:d", "AG")).getSchemaIndex());
    // built-ins resolve from the dependency module and from main
    QName xsInt = q(XmlSchemaUtil.XSD_NAMESPACE, "int");
    assertEquals(xsInt, a.getXmlSchemaAttributeByQName(q("urn:d", "t")).getType().getQName());
    assertEquals("string", a.getXmlSchemaElementByQName(q("urn:b", "B")).getType().getName());
    // xs:int found through a and through d is the same object.
    assertSame(d.getXmlSchemaTypeByQName(xsInt), a.getXmlSchemaTypeByQName(xsInt));
    // chameleon: the include's declarations and references take urn:a
    XmlSchemaType c = a.getXmlSchemaTypeByQName(q("urn:a", "C"));
    // The included type belongs to a's index, not to a separate index for c.xsdi.
    assertSame(a, c.getSchemaIndex());
    assertSame(c, a.getXmlSchemaElementByQName(q("urn:a", "A")).getType());
    // E's unprefixed reference to C also resolves in urn:a.
    assertSame(c, a.getXmlSchemaElementByQName(q("urn:a", "E")).getType());
    a.validate(false);

    QName x = q("urn:d", "X");
    // Each of the five lookup kinds must throw NotFoundException naming both the QName and the
    // schema path.
    for (Runnable r : new Runnable[]{() -> a.getXmlSchemaElementByQName(x), () -> a.getXmlSchemaTypeByQName(x),
      () -> a.getXmlSchemaAttributeByQName(x), () -> a.getXmlSchemaGroupByQName(x), () -> a.getXmlSchemaAttributeGroupByQName(x)}) {
      try {
        r.run();
        fail();
      } catch (NotFoundException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(x + " not found in schema resource a/a.xsd"));
      }
    }
  }

  @Test
  public void fingerprintIgnoresLineEndings() {
    RuntimeModule m = module("m");
    SchemaIndex crlf = add(m, "x.xsd", ">\r\n<s:element name='X'/>\r\n");
    SchemaIndex lf = add(m, "y.xsd", ">\n<s:element name='X'/>\n");
    // CRLF and LF copies give equal fingerprints, while different content gives a different one.
    assertArrayEquals(crlf.getFingerprint(), lf.getFingerprint());
    assertFalse(Arrays.equals(lf.getFingerprint(), add(m, "z.xsd", ">\n<s:element name='Z'/>\n").getFingerprint()));
    // With no targetNamespace attribute the result is null, not an empty string.
    assertNull(lf.getTargetNamespaceAsDeclaredInSchema());
  }

  @Test
  public void validateOfMalformedSchemaNamesFile() throws Exception {
    Path f = _tmp.newFile("bad.xsd").toPath();
    // The element tag is never closed, so parsing fails.
    Files.write(f, (S + "><s:element>").getBytes());
    RuntimeModule m = module("m");
    m.addRuntimeResource("bad", "bad.xsd", new PathBinaryDataProvider(f));
    List<Object> log = new ArrayList<Object>();
    ProgressMonitor old = CodegenContext.getMonitor();
    // The proxy monitor records the first argument of every call, in order.
    CodegenContext.setMonitor((ProgressMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[]{ProgressMonitor.class}, (p, method, args) -> log.add(args[0])));
    try {
      m.findResourceBySchemaPackage("bad").getSchemaIndex().validate(true);
      fail();
    } catch (XmlException e) {
      assertEquals(f, e.getPath());
      // Exactly one message, the validating line, is logged before the failure.
      assertEquals(Collections.singletonList("validating: [m:bad.xsd]"), log);
    } finally {
      // The monitor is shared static state, so the old one is restored even when the test fails.
      CodegenContext.setMonitor(old);
    }
  }

  @Test
  public void handlerMakesSchemaResourcesOfXsdOnly() throws Exception {
    RuntimeModule m = module("m");
    ResourceHandler h = GenTarget.xsd.handlers().get(0);
    BinaryDataProvider bdp = new ByteArrayBinaryDataProvider((S + "/>").getBytes());
    SchemaResource r = (SchemaResource) h.processResource("a-b/class.xsd", bdp, "m", m);
    // The hyphen becomes an underscore and the reserved word class gains a trailing underscore.
    assertEquals("a_b.class_", r.getSchemaIndex().getPackageName());
    assertTrue(GenTarget.xsd.isApplicable(r));
    assertFalse(GenTarget.wsdl.isApplicable(r));
    // An .xsdi becomes a plain Resource; a non-schema .xml gives null.
    assertEquals(Resource.class, h.processResource("a/c.xsdi", bdp, "m", m).getClass());
    assertNull(h.processResource("a/n.xml", bdp, "m", m));
  }

  @Test
  public void lookupOnAnotherThreadWaitsForIndexing() throws Exception {
    CountDownLatch reading = new CountDownLatch(1);
    Semaphore release = new Semaphore(0);
    RuntimeModule m = module("m");
    // The provider signals that reading has started, then blocks until released, which holds
    // indexing open.
    m.addRuntimeResource("e", "e.xsd", () -> {
      reading.countDown();
      release.acquireUninterruptibly();
      return (S + "><s:element name='E'/></s:schema>").getBytes();
    });
    SchemaIndex e = m.findResourceBySchemaPackage("e").getSchemaIndex();
    Thread indexer = new Thread(() -> e.getTypeData("e.E"));
    indexer.start();
    reading.await();
    Object[] seen = new Object[1];
    Thread reader = new Thread(() -> seen[0] = e.getTypeData("e.E"));
    reader.start();
    // Lets the reader reach its lookup while indexing is still blocked; after release, both
    // threads finish and the reader must have seen the type data.
    reader.join(200);
    release.release();
    indexer.join();
    reader.join();
    assertNotNull(seen[0]);
  }

  @Test
  public void failedLockOnLockedDependencyLeavesModuleUnlocked() throws Exception {
    RuntimeModule dep = module("dep");
    SchemaIndex d = add(dep, "d.xsd", ">");
    SchemaIndex a = add(module("main", dep), "a.xsd", ">");
    XmlModuleLockType type = new XmlModuleLockType("T");
    // While dep holds a lock of type T, locking main with T must fail and name dep.
    try (XmlModuleLock held = d.lockXmlModule(type)) {
      a.lockXmlModule(type);
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Dependency, dep, locked"));
    }
    // main can then lock and unlock, so the failed attempt left no partial lock.
    a.lockXmlModule(type).close();
  }
}
