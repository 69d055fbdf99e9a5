/*
 * Static helpers that write Java source text through a CodegenWriter for generated XML schema
 * classes: quoted string literals, class annotations, lazily resolved type-data fields, and QName
 * and namespace constants. The marker-annotation helpers write only when XmlDiagnosticOutput
 * reports debug mode, so normal output lacks those annotations. Other helpers collect bean
 * property names by reflection, merge exception messages, join regex alternatives and split path
 * lists. reportError walks an exception's cause chain for a file path and a SAX line and column
 * before passing them to a ProgressMonitor.
 */
package gw.internal.xml.codegen.deprecated;

import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.XmlDiagnosticOutput;
import gw.internal.xml.XmlSchemaAccessImpl;
import gw.internal.xml.XmlSchemaUtil;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;
import gw.internal.xml.util.StreamUtil;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlException;
import gw.xml.XmlNamespace;
import gw.xml.annotation.GwXmlApi;
import gw.xml.annotation.GwXmlExperimentalApi;
import gw.xml.annotation.RenamedTo;
import gw.xml.codegen.XmlCodeGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

import org.xml.sax.SAXParseException;

@Deprecated
public class DeprecatedCodegenUtil {

  /**
   * Escapes only double quotes and backslashes; newlines and other control characters pass through
   * unchanged. Example: a"b\ becomes "a\"b\\" including the surrounding quotes. A null input gives
   * the bare token null, which is a Java null literal in the generated code.
   */
  public static String stringLiteral(String text) {
    if (text == null) {
      return "null";
    }

    StringBuilder sb = new StringBuilder();
    sb.append('"');
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch == '"') {
        sb.append("\\\"");
      } else if (ch == '\\') {
        sb.append("\\\\");
      } else {
        sb.append(ch);
      }
    }
    sb.append('"');
    return sb.toString();
  }

  public static void addCommonClassAnnotations(CodegenWriter out) {
    out.append("@").appendClassRef(Generated.class).append("(" + stringLiteral(XmlCodeGenerator.class.getName()) + ")")
            .appendln();
    out.append("@").appendClassRef(SimplePropertyProcessing.class)
            .appendln();
  }

  /**
   * Writes a private static final anonymous LockingLazyVar whose init() casts the schema package's
   * util.SchemaAccess to XmlSchemaAccessImpl and looks the type data up by name. The lookup runs
   * on the first get(), not when the generated class loads.
   */
  public static void makeTypeStaticField(String schemaPackageName, XmlTypeDataImpl typeData, String fieldName,
                                         Class<? extends XmlTypeDataImpl> typeDataType, CodegenWriter out)
          throws IOException {
    out.append("  private static final ").appendClassRef(LockingLazyVar.class.getName()).append("<")
            .appendClassRef(typeDataType.getName()).append("> " + fieldName + " = new ")
            .appendClassRef(LockingLazyVar.class).append("<").appendClassRef(typeDataType.getName()).append(">() {")
            .appendln();
    out.append("    @").appendClassRef(Override.class).appendln();
    out.append("    public ").appendClassRef(typeDataType.getName()).append(" init() {").appendln();
    out.append("      return (").appendClassRef(typeDataType.getName()).append(") ( (")
            .appendClassRef(XmlSchemaAccessImpl.class).append(") ").appendClassRef(schemaPackageName + ".util")
            .append(".SchemaAccess").append(" ).getSchemaIndex().");
    // A type from the same schema package is found by name alone with getTypeData; a type from
    // another package uses findTypeData with that package name as the second argument.
    if (typeData.getSchemaIndex().getPackageName().equals(schemaPackageName)) {
      out.println("getTypeData( " + stringLiteral(typeData.getName()) + " );");
    } else {
      out.println("findTypeData( " + stringLiteral(typeData.getName()) + ", " + stringLiteral(
              typeData.getSchemaIndex().getPackageName()) + " );");
    }
    out.println("    }");
    out.println("  };");
  }

  public static void makeQNameStaticField(CodegenWriter out, String fieldName, QName qname) throws IOException {
    // Only $-prefixed names, PORT_QNAME and SERVICE_QNAME are expected. Any other name still gets
    // the field, but it also prints a stack trace to stderr and tags the line with the
    // xmlRefactorRemove marker.
    if (fieldName.startsWith("$") || "PORT_QNAME".equals(fieldName) || "SERVICE_QNAME".equals(fieldName)) {
      out.append("  public static final ").appendClassRef(QName.class).append(" " + fieldName + " = new ")
              .appendClassRef(QName.class).append("( " + stringLiteral(qname.getNamespaceURI()) + ", " + stringLiteral(
              qname.getLocalPart()) + ", " + stringLiteral(qname.getPrefix()) + " );").appendln();
    } else {
      // Unexpected field names are reported and marked for removal
      Exception e = new Exception("fieldName: " + fieldName + " qname: " + qname);
      e.printStackTrace(System.err);
      addDeprecated(out);
      out.append("  public static final ").appendClassRef(QName.class).append(" " + fieldName + " = new ")
              .appendClassRef(QName.class).append("( " + stringLiteral(qname.getNamespaceURI()) + ", " + stringLiteral(
              qname.getLocalPart()) + ", " + stringLiteral(qname.getPrefix()) + " ); // xmlRefactorRemove")
              .appendln();
    }
  }

  /**
   * Always emits a field named $NAMESPACE, so it can be called only once per generated class.
   */
  public static void makeNamespaceStaticField(CodegenWriter out, QName qname) throws IOException {
    addVerifiedApi(out);
    out.append("  public static final ").appendClassRef(XmlNamespace.class).append(" $NAMESPACE = new ")
            .appendClassRef(XmlNamespace.class.getName()).append("( " + stringLiteral(
            qname.getNamespaceURI()) + ", " + stringLiteral(qname.getPrefix()) + " );").appendln();
  }

  public static boolean isJavaKeyword(String part) {
    return XmlSchemaUtil._javaKeywords.contains(part);
  }

  /**
   * Returns the union of property names from the public methods of all the given classes,
   * inherited ones included. Duplicates collapse in the set, and an empty argument list gives an
   * empty set.
   */
  public static Set<String> getPropertiesToAvoid(Class<?>... classes) {
    Set<String> ret = new HashSet<String>();
    for (Class<?> clazz : classes) {
      addPropertiesFromClass(ret, clazz);
    }
    return ret;
  }

  private static void addPropertiesFromClass(Set<String> set, Class<?> clazz) {
    for (final Method method : clazz.getMethods()) {
      String propertyName = convertMethodNameToPropertyName(method);
      if (propertyName != null) {
        set.add(propertyName);
      }
    }
  }

  /**
   * Strips the prefix without decapitalizing: getFoo gives Foo, isBar gives Bar, and setX with one
   * parameter gives X. Matching is purely literal, so getClass yields Class and a method named
   * issue yields sue.
   */
  private static String convertMethodNameToPropertyName(Method method) {
    String methodName = method.getName();
    if (methodName.startsWith("set")) {
      if (method.getParameterTypes().length == 1) {
        return methodName.substring(3);
      }
    } else if (methodName.startsWith("get")) {
      if (method.getParameterTypes().length == 0) {
        return methodName.substring(3);
      }
    } else if (methodName.startsWith("is")) {
      if (method.getParameterTypes().length == 0) {
        return methodName.substring(2);
      }
    }
    return null;
  }

  @Deprecated
  public static void addBackwardsCompatibilityReference(CodegenWriter out, String newName) {
    // All of this is emitted only in debug mode; otherwise the generated member has neither
    // @Deprecated nor @RenamedTo.
    if (XmlDiagnosticOutput.isDEBUG()) {
      out.println("  /**");
      out.println("   * @deprecated Use " + newName + " instead");
      out.println("   */");
      out.append("  @").appendClassRef(Deprecated.class).appendln();
      // newName is placed inside quotes without escaping, so it must not contain quotes or
      // backslashes.
      out.append("  @").appendClassRef(RenamedTo.class).append("(\"" + newName + "\")").appendln();
    }
  }

  @Deprecated
  public static void addDeprecated(CodegenWriter out) {
    if (XmlDiagnosticOutput.isDEBUG()) {
      out.println("  @" + Deprecated.class.getName() + " // xmlRefactorRemove");
      // The stack trace printed to stderr shows which generation path requested the deprecation.
      Exception e = new Exception("Deprecated");
      e.printStackTrace(System.err);
    }
  }

  @Deprecated
  public static void addVerifiedApi(CodegenWriter out) {
    if (XmlDiagnosticOutput.isDEBUG()) {
      out.println("  @" + GwXmlApi.class.getName() + " // xmlRefactorRemove");
    }
  }

  @Deprecated
  public static void addExperimentalApi(CodegenWriter out) {
    if (XmlDiagnosticOutput.isDEBUG()) {
      out.println("  @" + GwXmlExperimentalApi.class.getName() + " // xmlRefactorRemove");
    }
  }

  public static String getStackTrace(Throwable e) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    e.printStackTrace(new PrintStream(baos));
    return StreamUtil.toString(baos.toByteArray());
  }

  /**
   * Joins the non-null messages along the cause chain with a space, and adds a period to the text
   * so far when it is non-blank and lacks one. Example: "Parse failed" with cause "bad token"
   * gives "Parse failed. bad token". Returns an empty string if no message is found.
   */
  public static String getCombinedMessages(Throwable e) {
    String msg = e.getMessage();
    while (e.getCause() != null) {
      e = e.getCause();
      String newMsg = e.getMessage();
      if (newMsg != null) {
        if (msg != null && msg.trim().length() != 0 && !msg.endsWith(".")) {
          msg = msg + ".";
        }
        msg = msg == null ? newMsg : msg + " " + newMsg;
      }
    }
    return msg != null ? msg.trim() : "";
  }

  /**
   * Patterns are joined as alternatives without grouping. An empty list compiles the empty
   * pattern, which matches the empty string.
   */
  public static Pattern joinPatterns(List<String> patterns) {
    StringJoiner stringJoiner = new StringJoiner("|");
    patterns.forEach(stringJoiner::add);
    return Pattern.compile(stringJoiner.toString());
  }


  /**
   * Mutable accumulator filled by collectInfo; valid becomes false when the chain contains a
   * cancellation rather than an error to report.
   */
  private static class ExceptionData {
    boolean valid = true;
    int line;
    int col;
    Path path;
    String msg;
  }

  /**
   * Recurses through the causes. The first XmlException path wins, while each deeper
   * SAXParseException overwrites line, column and message, so the deepest one wins. Cancellation
   * is detected by simple class name, so that exception class needs no import.
   */
  private static void collectInfo(Throwable t, ExceptionData data) {
    if (t == null) {
      return;
    }
    if (t instanceof XmlException) {
      if (data.path == null) {
        data.path = ((XmlException) t).getPath();
      }
    } else {
      if (t instanceof SAXParseException) {
        data.line = ((SAXParseException) t).getLineNumber();
        data.col = ((SAXParseException) t).getColumnNumber();
        // This replaces the message the caller passed to reportError.
        data.msg = ((SAXParseException) t).getMessage();
      } else if (t.getClass().getSimpleName().equals("ProcessCanceledException")) {
        data.valid = false;
      }
    }
    collectInfo(t.getCause(), data);
  }

  public static void reportError(ProgressMonitor monitor, String msg, Throwable ex) {
    ExceptionData exceptionData = new ExceptionData();
    exceptionData.msg = msg;
    collectInfo(ex, exceptionData);
    // A cancelled chain is rethrown wrapped in a RuntimeException instead of being reported.
    // Without a SAX or XmlException cause, line and col stay 0 and path stays null.
    if (exceptionData.valid) {
      monitor.error(exceptionData.path, exceptionData.line, exceptionData.col, exceptionData.msg, ex);
    } else {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Splits on the platform path separator. StringTokenizer skips empty segments, so on Unix "a::b"
   * gives two paths.
   */
  public static List<Path> pathStringToList(String path) {
    ArrayList<Path> result = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);
    while (tokenizer.hasMoreTokens()) {
      result.add(new File(tokenizer.nextToken()).toPath());
    }
    return result;
  }
}
