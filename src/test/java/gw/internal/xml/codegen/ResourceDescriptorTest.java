/*
 * Checks that ResourceDescriptor equality, hash code and ordering depend only on the relative
 * path. Two descriptors with different files and packages but the same p/b.xsd are equal, so the
 * TreeSet keeps one of them and orders entries by relative path.
 */
package gw.internal.xml.codegen;

import java.net.URI;
import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResourceDescriptorTest {
  private static ResourceDescriptor rd(String file, String rel, String pkg) {
    return new ResourceDescriptor(Paths.get(file), URI.create(rel), pkg);
  }

  @Test
  public void identityAndOrderByRelativePath() {
    ResourceDescriptor b1 = rd("x/b.xsd", "p/b.xsd", "p"), b2 = rd("y/c.xsd", "p/b.xsd", "q");
    assertEquals(b1, b2);
    assertEquals(b1.hashCode(), b2.hashCode());
    assertNotEquals(b1, rd("x/b.xsd", "p/c.xsd", "p"));
    TreeSet<ResourceDescriptor> set = new TreeSet<>();
    set.add(b1);
    set.add(rd("z.xsd", "a.xsd", "p"));
    set.add(b2);
    assertEquals("[a.xsd, p/b.xsd]", set.toString());
  }
}
