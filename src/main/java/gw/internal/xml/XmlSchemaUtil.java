/*
 * Shared schema helpers: constants for the XML Schema namespace and its built-in datatypes,
 * conversion of schema names into Java package names and identifiers, and resolution of referenced
 * schemas to module resources. parseSchemasButDoNotCache parses schemas only to surface their
 * errors and keeps no result. The name helpers feed each other: getPackageName runs each path
 * segment through makeJavaName and then marks Java keywords with a trailing underscore.
 */
package gw.internal.xml;

import gw.internal.xml.module.Resource;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;
import gw.internal.xml.schemaparser.XmlSchemaParseContext;
import gw.internal.xml.schemaparser.XmlSchemaParser;
import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.Schema;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class XmlSchemaUtil {
  public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
  public static final QName ANY_TYPE_QNAME = new QName(XSD_NAMESPACE, "anyType");
  public static final QName ANY_SIMPLE_TYPE_QNAME = new QName(XSD_NAMESPACE, "anySimpleType");

  /**
   * Reserved words plus the literals true, false and null, none usable as identifiers; matched
   * case-sensitively.
   */
  public static final Set<String> _javaKeywords = new HashSet<String>(Arrays.asList(
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default",
    "do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import",
    "instanceof", "int", "interface", "long", "native", "new", "package", "private", "protected", "public", "return",
    "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
    "void", "volatile", "while", "true", "false", "null"));

  /**
   * Local names only; isBuiltInDatatype also checks the namespace, so a same-named type in another
   * namespace is not built in.
   */
  public static final Set<String> BUILT_IN_DATATYPES = new HashSet<String>(Arrays.asList(
    "anyType", "anySimpleType", "string", "normalizedString", "token", "language", "Name", "NCName", "ID", "IDREF",
    "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS", "anyURI", "QName", "NOTATION", "boolean", "decimal",
    "integer", "nonPositiveInteger", "negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger",
    "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte", "positiveInteger", "float", "double", "duration",
    "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary"));

  public static void checkExpectedQName(XmlElement element, QName expected) {
    // QName equality compares namespace URI and local part and ignores the prefix.
    if (!expected.equals(element.get$QName())) {
      throw new IllegalArgumentException("Expected element " + expected + ", found " + element.get$QName());
    }
  }

  /**
   * The resource a schemaLocation (resolved against the base resource) or, failing that, a namespace
   * leads to, in the base's module or its dependencies; null when neither does.
   */
  public static Resource makeLocal(Resource base, String location, String namespace) {
    XmlModule module = base.getXmlModule();
    Resource resource = null;
    if (location != null) {
      // URI.create throws IllegalArgumentException on a malformed location instead of returning
      // null.
      URI uri = URI.create(location);
      // An absolute location is looked up as is; a relative one is resolved against the base's
      // URI, so "../c/d.xsd" from "a/b/x.xsd" gives "a/c/d.xsd".
      resource = uri.isAbsolute() ? module.findResourceByExternalLocation(location) : module.findResourceByRelativeUri(base.getRelativeUri().resolve(uri));
    }
    // The namespace is tried only when there is no location or the location found nothing.
    if (resource == null && namespace != null) {
      resource = module.findResourceByXmlNamespace(namespace);
    }
    return resource;
  }

  public static String getPackageName(SchemaResource resource) {
    return resource.getSchemaIndex().getPackageName();
  }

  /** The schema package of a resource path: "a/b/orders.xsd" gives "a.b.orders". */
  public static String getPackageName(String relativePath) {
    // Drops the part from the last dot on; with no dot, lastIndexOf returns -1 and substring
    // throws.
    String path = relativePath.substring(0, relativePath.lastIndexOf('.'));
    StringBuilder sb = new StringBuilder();
    // Example: "a/class/x-y.xsd" gives segments a, class and x-y; x-y becomes x_y and class gets
    // an underscore, so the result is "a.class_.x_y".
    for (String segment : path.split("/")) {
      String identifier = makeJavaName(segment, false);
      sb.append(sb.length() > 0 ? "." : "").append(identifier).append(_javaKeywords.contains(identifier) ? "_" : "");
    }
    return sb.toString();
  }

  /** The name as a Java identifier: disallowed characters become '_', the first letter upper-cased if asked. */
  public static String makeJavaName(String name, boolean capitalize) {
    StringBuilder sb = new StringBuilder(name);
    for (int i = 0; i < sb.length(); i++) {
      // Only the first character must be a valid identifier start, so a leading digit also becomes
      // '_': "1abc" gives "_abc".
      if (!(i == 0 ? Character.isJavaIdentifierStart(sb.charAt(i)) : Character.isJavaIdentifierPart(sb.charAt(i)))) {
        sb.setCharAt(i, '_');
      }
    }
    if (capitalize && sb.length() > 0) {
      // Capitalizing after replacement leaves a leading '_' unchanged.
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    }
    return sb.toString();
  }

  public static boolean isBuiltInDatatype(QName qname) {
    return XSD_NAMESPACE.equals(qname.getNamespaceURI()) && BUILT_IN_DATATYPES.contains(qname.getLocalPart());
  }

  /** Parses the indexes' schemas afresh, keeping nothing: fails as their first use would. */
  public static void parseSchemasButDoNotCache(List<SchemaIndex> schemaIndexes) throws IOException {
    // Each schema document is checked for the xs:schema root before it is parsed; the first wrong
    // root or parse failure throws and ends the loop.
    for (SchemaIndex schemaIndex : schemaIndexes) {
      SchemaResource resource = schemaIndex.getSchemaResource();
      for (XmlElement schemaXml : resource.getSchemaSource().getSchemas()) {
        checkExpectedQName(schemaXml, Schema.$QNAME);
        XmlSchemaParser.parseSchema(schemaIndex, schemaXml, null, resource, new XmlSchemaParseContext(), false, null);
      }
    }
  }
}
