/*
 * Checks DeprecatedCodegenUtil helpers for quoting Java string literals, joining an exception
 * chain's messages, combining regexes, splitting path lists and collecting bean property names to
 * avoid.
 */
package gw.internal.xml.codegen.deprecated;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.junit.Test;

import static gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil.*;
import static org.junit.Assert.*;

public class DeprecatedCodegenUtilTest {
  interface P1 { int getA(); void setB(int b); void setD(int a, int b); }
  interface P2 { boolean isC(); int getE(int i); boolean isF(int i); void put(int i); }

  @Test
  public void stringLiterals() {
    // The quote and the backslash are escaped while the newline stays a raw character, and null
    // becomes the bare text null.
    assertEquals("\"a\\\"b\\\\c\n\"", stringLiteral("a\"b\\c\n"));
    assertEquals("null", stringLiteral(null));
  }

  @Test
  public void combinedMessages() {
    // A null message in the chain is skipped, and a period is added between messages unless the
    // previous one already ends with one. No messages at all give "".
    assertEquals("Bad input. eof", getCombinedMessages(new Exception("Bad input", new Exception(null, new Exception("eof")))));
    assertEquals("Done. x", getCombinedMessages(new Exception("Done.", new Exception("x"))));
    assertEquals("", getCombinedMessages(new Exception()));
  }

  @Test
  public void joinAndSplit() {
    Pattern p = joinPatterns(Arrays.asList("a+", "b"));
    // The joined pattern matches any one of the alternatives in full, so "ab" fails, and an empty
    // list matches only the empty string.
    assertTrue(p.matcher("aaa").matches() && p.matcher("b").matches() && !p.matcher("ab").matches());
    assertTrue(joinPatterns(Collections.<String>emptyList()).matcher("").matches());
    String s = File.pathSeparator;
    // The empty entry between two adjacent separators is dropped.
    assertEquals(Arrays.asList(Paths.get("a"), Paths.get("b/c")), pathStringToList("a" + s + s + "b/c"));
  }

  @Test
  public void propertiesToAvoid() {
    // Names come from getters, is-getters and one-argument setters only. getA, setB and isC give
    // A, B and C, while setD, getE, isF and put are ignored because of their parameter counts or
    // names. Object's getClass gives Class.
    assertEquals(new HashSet<>(Arrays.asList("A", "B", "C")), getPropertiesToAvoid(P1.class, P2.class));
    assertTrue(getPropertiesToAvoid(Object.class).contains("Class"));
  }
}
