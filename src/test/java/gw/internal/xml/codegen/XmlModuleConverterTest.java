/*
 * Drives XmlModuleConverter.toXmlCodegenModule over module folders and jars written to a temporary
 * folder. A ProgressMonitor stub records each reported error message, plus the path when a cause
 * is given. Tests cover a missing or duplicated gwxmlmodule.xml, reuse of a shared dependency's
 * conversion, a jar source root, and the Studio and Gradle layouts where the module file sits
 * under src/main/resources and schemas under src/main/xsd. They also check whether a malformed
 * module file is reported or rethrown.
 */
package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.CodegenModule;
import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.xml.XmlException;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class XmlModuleConverterTest {
  private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'/>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Error counts are asserted per test, which relies on JUnit creating a new test instance, and so
   * new lists, for each test method.
   */
  private final List<String> _errors = new ArrayList<>();
  private final List<Path> _paths = new ArrayList<>();
  private final ProgressMonitor _monitor = new ProgressMonitor() {
    public void info(String message) {
    }

    public void warn(String message) {
    }

    public void checkCanceled() {
    }

    public void error(Path path, int line, int column, String message) {
      _errors.add(message);
    }

    // Only this overload records the path, and errorNamesTheModuleFile checks that path.
    public void error(Path path, int line, int column, String message, Throwable cause) {
      _errors.add(message);
      _paths.add(path);
    }
  };

  private static String moduleXml(String name) {
    return "<module xmlns='urn:xml-module' name='" + name + "'/>";
  }

  private static Path write(Path file, String text) throws Exception {
    Files.createDirectories(file.getParent());
    return Files.write(file, text.getBytes());
  }

  /**
   * A stub CodegenModule with a fixed name, source root and dependency list.
   */
  private static CodegenModule module(String name, Path root, CodegenModule... deps) {
    return new CodegenModule() {
      public String getName() {
        return name;
      }

      public Path getSourceRoot() {
        return root;
      }

      public List<CodegenModule> getDependencies() {
        return Arrays.asList(deps);
      }
    };
  }

  private XmlCodegenModule convert(boolean studio, boolean gradle, CodegenModule module, Path... extraRoots) throws Exception {
    // The two booleans select the Studio and Gradle layouts, the supplier yields null, and
    // GenTarget.all is passed. The extra roots are handed over as additional roots, and a module
    // file found there counts too, as moduleFileMissingOrTwice shows.
    return new XmlModuleConverter(false, _monitor, studio, gradle, () -> null, ResourceHandler.GenTarget.all).toXmlCodegenModule(module, Arrays.asList(extraRoots));
  }

  private static List<String> relativePaths(XmlCodegenModule module) throws Exception {
    List<String> paths = new ArrayList<>();
    for (ResourceDescriptor d : module.getFilteredSchemaResourceDescriptors()) {
      paths.add(d.relativePath.toString());
    }
    return paths;
  }

  @Test
  public void moduleFileMissingOrTwice() throws Exception {
    // A root without gwxmlmodule.xml converts to null rather than raising an error.
    assertNull(convert(false, false, module("m", tmp.newFolder().toPath())));
    Path a = tmp.newFolder().toPath(), b = tmp.newFolder().toPath();
    write(a.resolve("gwxmlmodule.xml"), moduleXml("a"));
    write(b.resolve("gwxmlmodule.xml"), moduleXml("b"));
    // Module files in both the source root and the extra root cause exactly one reported error,
    // followed by an IllegalArgumentException.
    try {
      convert(false, false, module("b", b), a);
      fail();
    } catch (IllegalArgumentException expected) {
      assertEquals(1, _errors.size());
    }
  }

  @Test
  public void sharedDependencyConvertedOnce() throws Exception {
    Path[] roots = new Path[3];
    for (int i = 0; i < 3; i++) {
      roots[i] = write(tmp.newFolder().toPath().resolve("gwxmlmodule.xml"), moduleXml("m" + i)).getParent();
    }
    CodegenModule shared = module("m0", roots[0]);
    // Both conversions use one converter, and the assertSame below shows the XmlCodegenModule for
    // m0 is made once and shared by m1 and m2.
    XmlModuleConverter converter = new XmlModuleConverter(false, _monitor, false, false, () -> null, ResourceHandler.GenTarget.all);
    XmlCodegenModule one = converter.toXmlCodegenModule(module("m1", roots[1], shared), Collections.emptyList());
    XmlCodegenModule two = converter.toXmlCodegenModule(module("m2", roots[2], shared), Collections.emptyList());
    assertEquals("m0", one.getDependencies().get(0).getName());
    assertSame(one.getDependencies().get(0), two.getDependencies().get(0));
  }

  @Test
  public void jarSourceRoot() throws Exception {
    Path jar = tmp.getRoot().toPath().resolve("m.jar");
    // The jar holds the module file at its root and one schema at p/s.xsd, which is then found
    // under the package p.s.
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
      out.putNextEntry(new ZipEntry("gwxmlmodule.xml"));
      out.write(moduleXml("j").getBytes());
      out.putNextEntry(new ZipEntry("p/s.xsd"));
      out.write(XSD.getBytes());
    }
    XmlCodegenModule module = convert(false, false, module("j", jar));
    assertEquals("j", module.getName());
    assertEquals(Collections.singletonList("p/s.xsd"), relativePaths(module));
    assertNotNull(module.findResourceBySchemaPackage("p.s"));
  }

  @Test
  public void studioAndGradleSourceRoots() throws Exception {
    Path root = tmp.getRoot().toPath();
    write(root.resolve("src/main/resources/gwxmlmodule.xml"), moduleXml("s"));
    write(root.resolve("src/main/xsd/q/x.xsd"), XSD);
    // root/java stands for a Gradle source root. With the Gradle flag, the converter still finds
    // the module file and schemas in root's src/main layout.
    Files.createDirectories(root.resolve("java"));
    assertEquals(Collections.singletonList("q/x.xsd"), relativePaths(convert(true, false, module("s", root))));
    assertEquals(Collections.singletonList("q/x.xsd"), relativePaths(convert(false, true, module("s", root.resolve("java")))));
    // With neither flag, the root itself holds no gwxmlmodule.xml, so the result is null.
    assertNull(convert(false, false, module("s", root)));
  }

  @Test
  public void xmlExceptionReportedInStudioElseRethrown() throws Exception {
    Path root = tmp.getRoot().toPath();
    write(root.resolve("src/main/resources/gwxmlmodule.xml"), "<module xmlns='urn:xml-module' name='x'><bogus/></module>");
    // In Studio mode the unknown child is reported and null is returned. Without it the
    // XmlException propagates, and it is reported first, as the second error count shows.
    assertNull(convert(true, false, module("x", root)));
    assertEquals(1, _errors.size());
    try {
      convert(false, false, module("x", root.resolve("src/main/resources")));
      fail();
    } catch (XmlException expected) {
      assertEquals(2, _errors.size());
    }
  }

  @Test
  public void errorNamesTheModuleFile() throws Exception {
    // The unclosed settings element makes the file malformed, and the reported error must carry
    // this file's path.
    Path root = tmp.getRoot().toPath(), file = write(root.resolve("src/main/resources/gwxmlmodule.xml"), "<module xmlns='urn:xml-module' name='x'>\n<settings>");
    assertNull(convert(true, false, module("x", root)));
    assertEquals(Collections.singletonList(file), _paths);
  }

  @Test
  public void relativeAdditionalRootIsTheModuleRoot() throws Exception {
    // The module sits in a temp folder under the relative target directory. The extra root is "."
    // resolved against that relative path, so it names the module root in relative form, and the
    // schema still appears as a single p/s.xsd.
    Path root = write(Files.createTempDirectory(Paths.get("target"), "m").resolve("gwxmlmodule.xml"), moduleXml("m")).getParent();
    write(root.resolve("p/s.xsd"), XSD);
    assertEquals(Collections.singletonList("p/s.xsd"), relativePaths(convert(false, false, module("m", root.toAbsolutePath()), Paths.get(".").resolve(root))));
  }
}
