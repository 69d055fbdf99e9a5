/*
 * Converts between XML Schema lexical text and Java values for one value kind. forBuiltInType maps
 * a built-in type name to a kind through kindOf and shares one cached factory per kind.
 * forEnumeration builds an uncached factory that works by position in the enumeration's value
 * list. deserialize runs parse and keeps the given text, while makeSimpleValue makes the text with
 * print when the value is already of the kind's class. Calendar and duration kinds share one
 * lazily created DatatypeFactory.
 */
package gw.internal.xml.simplevaluefactory;

import gw.internal.xml.XmlDeserializationContext;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.xml.TypeRef;
import gw.xml.XmlException;
import gw.xml.XmlSimpleValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

/** Makes simple values of one value kind: converts between the Java value and its lexical form. */
public class XmlSimpleValueFactory {
  /**
   * Keyed by kind, not by schema name, so "unsignedInt" and "long" share one factory.
   */
  private static final Map<String, XmlSimpleValueFactory> CACHE = new ConcurrentHashMap<>();
  private static final String DECIMAL = "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)";
  /**
   * KINDS and CLASSES are parallel: the class at a kind's index is its Java value class. kindOf
   * relies on this order when it takes the entry just before a signed kind for an unsigned type.
   */
  private static final List<String> KINDS = Arrays.asList("string", "boolean", "decimal", "integer", "long", "int",
    "short", "byte", "float", "double", "base64Binary", "hexBinary", "QName", "duration");
  private static final Class<?>[] CLASSES = {String.class, Boolean.class, BigDecimal.class, BigInteger.class, Long.class,
    Integer.class, Short.class, Byte.class, Float.class, Double.class, byte[].class, byte[].class, QName.class, Duration.class};
  private static DatatypeFactory _datatypes;
  private final String _kind;
  private final Class<?> _class;
  private final XmlEnumerationTypeDataImpl _enum;

  private XmlSimpleValueFactory(String kind, Class<?> cls, XmlEnumerationTypeDataImpl enumeration) {
    _kind = kind;
    _class = cls;
    _enum = enumeration;
  }

  /** The factory for a built-in simple type, by its local name (list types keep the string). */
  public static XmlSimpleValueFactory forBuiltInType(String localName) {
    // kindOf returns only KINDS entries, calendar names or "string", so any kind missing from
    // KINDS is a calendar kind and maps to XMLGregorianCalendar.
    return CACHE.computeIfAbsent(kindOf(localName), k -> new XmlSimpleValueFactory(k,
      KINDS.contains(k) ? CLASSES[KINDS.indexOf(k)] : XMLGregorianCalendar.class, null));
  }

  /** The factory for an enumeration: values are the generated enum's constants, by position. */
  public static XmlSimpleValueFactory forEnumeration(XmlEnumerationTypeDataImpl enumeration) {
    return new XmlSimpleValueFactory(enumeration.getName(), Enum.class, enumeration);
  }

  private static String kindOf(String name) {
    // Names such as "nonNegativeInteger" or "unsignedLong" map to the unbounded BigInteger kind.
    if (name.matches("integer|\\w+Integer|unsignedLong")) {
      return "integer";
    }
    if (name.startsWith("unsigned")) { // unsignedInt, unsignedShort, unsignedByte: the next wider kind
      // Example: "unsignedShort" gives "short" at index 6, and index 5 is "int". Likewise
      // "unsignedInt" gives "long" and "unsignedByte" gives "short".
      return KINDS.get(KINDS.indexOf(name.substring(8).toLowerCase()) - 1);
    }
    // Calendar names such as "date" or "gYearMonth" keep their own kind; any other unknown name,
    // such as "token", becomes "string".
    return KINDS.contains(name) || name.matches("dateTime|time|date|g\\w+") ? name : "string";
  }

  public TypeRef getValueType() {
    return _enum != null ? TypeRef.parse(_enum.getName()) : TypeRef.of(_class);
  }

  /** A simple value from a Java value of the value type (a string is deserialized). */
  public XmlSimpleValue makeSimpleValue(Object value) {
    // Strings for a non-string kind, enumerations included, go through parse, so the stored text
    // is the caller's own text.
    if (value instanceof String && _class != String.class) {
      return deserialize(null, (String) value, false);
    }
    if (_class.isInstance(value)) {
      return new XmlSimpleValue(this, value, print(value));
    }
    // Other numbers are reparsed from their text, e.g. Integer 5 for the long kind gives Long 5.
    if (value instanceof Number && Number.class.isAssignableFrom(_class)) {
      return deserialize(null, value.toString(), false);
    }
    throw new IllegalArgumentException(value + " is not a " + getValueType());
  }

  /** A simple value from its lexical form; throws XmlException when the text is not valid for the kind. */
  public XmlSimpleValue deserialize(XmlDeserializationContext context, String text, boolean isDefault) {
    try {
      return new XmlSimpleValue(this, parse(context, text), text);
    } catch (Exception ex) {
      // Every failure inside parse, whether a number format error or another exception, surfaces
      // as one XmlException naming the text and the kind.
      throw new XmlException(ex, "Xml.Value.Invalid", text, _kind, ex.getMessage());
    }
  }

  private Object parse(XmlDeserializationContext context, String text) throws Exception {
    if (_enum != null) {
      int i = _enum.getValues().indexOf(text);
      if (i < 0) {
        throw new IllegalArgumentException("not one of " + _enum.getValues());
      }
      // The generated enum's constants must be in the same order as the values. Without a
      // generated class, the text itself is the value.
      return _enum.asClass() == null ? text : _enum.asClass().getEnumConstants()[i];
    }
    // This check runs first because BigDecimal and the Java float parsers accept forms outside the
    // schema syntax, such as "1e5" for decimal or "Infinity". Float and double also allow an
    // exponent, "INF", "-INF" and "NaN".
    if (_kind.matches("decimal|float|double") && !text.matches(_kind.equals("decimal") ? DECIMAL
        : DECIMAL + "([Ee][+-]?\\d+)?|-?INF|NaN")) {
      throw new NumberFormatException("not a " + _kind);
    }
    switch (_kind) {
      case "string": return text;
      case "boolean":
        // "1" is true and "0" is false; other spellings such as "TRUE" fail.
        if (text.matches("true|1|false|0")) {
          return text.matches("true|1");
        }
        throw new IllegalArgumentException("not a boolean");
      case "decimal": return new BigDecimal(text);
      case "integer": return new BigInteger(text);
      case "long": return Long.valueOf(text);
      case "int": return Integer.valueOf(text);
      case "short": return Short.valueOf(text);
      case "byte": return Byte.valueOf(text);
      case "float": return Float.valueOf(text.replace("INF", "Infinity"));
      case "double": return Double.valueOf(text.replace("INF", "Infinity"));
      case "base64Binary": return Base64.getDecoder().decode(text.replace(" ", ""));
      case "hexBinary":
        if (text.length() % 2 > 0) {
          throw new IllegalArgumentException("odd length");
        }
        // Example: "00FF" becomes 0x100FF, whose bytes are 01 00 FF. An even digit count keeps the
        // 01 alone in the first byte, which the next line drops.
        byte[] bytes = new BigInteger("1" + text, 16).toByteArray(); // the leading 1 keeps leading zero bytes
        return Arrays.copyOfRange(bytes, 1, bytes.length);
      case "QName":
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? "" : text.substring(0, colon);
        NamespaceContext nc = context == null ? null : context.getNamespaceContext();
        String ns = nc == null ? null : nc.getNamespaceURI(prefix);
        // Prefixes are checked only when a context supplies a NamespaceContext. A name without a
        // colon takes the default namespace, which may be null.
        if (nc != null && colon >= 0 && (ns == null || ns.isEmpty())) {
          throw new IllegalArgumentException("unbound prefix " + prefix);
        }
        return new QName(ns, text.substring(colon + 1), prefix);
    }
    if (_datatypes == null) {
      _datatypes = DatatypeFactory.newInstance();
    }
    if (_kind.equals("duration")) {
      return _datatypes.newDuration(text);
    }
    XMLGregorianCalendar calendar = _datatypes.newXMLGregorianCalendar(text);
    // The calendar parser accepts every date and time form, so the detected type must match the
    // kind. For example, "2001-10-26" fails for dateTime because it reads as a date.
    if (!calendar.getXMLSchemaType().getLocalPart().equals(_kind)) {
      throw new IllegalArgumentException("not a " + _kind);
    }
    return calendar;
  }

  private String print(Object value) {
    if (_enum != null) {
      return _enum.getValues().get(((Enum<?>) value).ordinal());
    }
    switch (_kind) {
      case "decimal": return ((BigDecimal) value).toPlainString();
      // Java prints "Infinity" and may use an exponent, e.g. "1.0E10", which parse accepts again.
      case "float": case "double": return value.toString().replace("Infinity", "INF");
      case "base64Binary": return Base64.getEncoder().encodeToString((byte[]) value);
      case "hexBinary":
        StringBuilder sb = new StringBuilder();
        for (byte b : (byte[]) value) {
          // Two uppercase hex digits per byte, negative bytes included, so bytes 0 and -1 give
          // "00FF".
          sb.append(String.format("%02X", b));
        }
        return sb.toString();
      case "QName":
        QName qname = (QName) value;
        // Only the prefix is printed, not the namespace URI, so reading the text back needs the
        // same prefix binding.
        return (qname.getPrefix().isEmpty() ? "" : qname.getPrefix() + ":") + qname.getLocalPart();
      default: return value.toString(); // calendars and durations print their lexical form
    }
  }
}
