package gw.internal.xml.validator;

import gw.internal.xml.XmlSimpleValueValidationContext;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.XmlException;
import gw.xml.XmlSimpleValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/** The whitespace rule and facets of a simple type, its base types' included. */
public class XmlSimpleValueValidator {
  private static final String[] LENGTHS = {"length", "minLength", "maxLength"};
  private static final String[] RANGES = {"minInclusive", "maxInclusive", "minExclusive", "maxExclusive"};
  private String _whiteSpace;
  private boolean _list;
  private List<String> _enumeration;
  /** One pattern per derivation step: all must match. */
  private List<Pattern> _patterns = new ArrayList<Pattern>();
  /**
   * Each entry is -1 for no limit, indexed as in LENGTHS.
   */
  private int[] _lengths = {-1, -1, -1};
  /** In RANGES order, parsed by the factory of the type that declares them. */
  private XmlSimpleValue[] _ranges = new XmlSimpleValue[RANGES.length];

  /** The base's rules (for a built-in type, base null: whitespace by its name), then the type's own facets. */
  public XmlSimpleValueValidator(XmlSimpleValueValidator base, XmlSchemaSimpleType type, XmlSimpleValueFactory factory) {
    // valueOf turns a null name into "null" instead of throwing.
    String name = String.valueOf(type.getName());
    if (base != null) {
      _whiteSpace = base._whiteSpace;
      _list = base._list;
      _enumeration = base._enumeration;
      _patterns.addAll(base._patterns);
      // Cloned so that a derived type's facets never change its base's arrays.
      _lengths = base._lengths.clone();
      _ranges = base._ranges.clone();
    } else {
      // For example, normalizedString replaces whitespace, token collapses it, and string
      // preserves it.
      _whiteSpace = name.matches("string|anySimpleType") ? "preserve" : name.equals("normalizedString") ? "replace" : "collapse";
    }
    _list |= type.variety == XmlSchemaSimpleType.Variety.LIST || name.matches("IDREFS|ENTITIES|NMTOKENS");
    // When the facet repeats, the last value wins.
    for (String value : type.getFacet("whiteSpace")) {
      _whiteSpace = value;
    }
    // A derived type's enumeration replaces the base's list instead of adding to it.
    if (type.facets.containsKey("enumeration")) {
      _enumeration = type.getFacet("enumeration");
    }
    List<String> patterns = type.getFacet("pattern");
    // Patterns of one type are alternatives joined with "|". Patterns from different derivation
    // steps are each required.
    if (!patterns.isEmpty()) {
      // Java syntax for class subtraction (a "-[" inside a class), \i, \c and block escapes
      _patterns.add(Pattern.compile(String.join("|", patterns).replaceAll("((?<!\\\\)\\[[^\\[\\]]*)-\\[", "$1&&[^").replace("\\i", "[_:A-Za-z]")
        .replace("\\c", "[-.:\\w]").replace("\\p{Is", "\\p{In")));
    }
    for (int i = 0; i < LENGTHS.length; i++) {
      for (String value : type.getFacet(LENGTHS[i])) {
        // When the facet repeats, the last value wins. A non-number throws NumberFormatException.
        _lengths[i] = Integer.parseInt(value.trim());
      }
    }
    for (int i = 0; i < RANGES.length; i++) {
      for (String value : type.getFacet(RANGES[i])) {
        // Parsed without a context, so a prefixed QName limit keeps no namespace. An invalid limit
        // throws XmlException here.
        _ranges[i] = factory.deserialize(null, value.trim(), false);
      }
    }
  }

  /** Applies the whitespace rule (preserve, replace or collapse). */
  public String collapseWhitespace(String text, XmlSimpleValueValidationContext context) {
    // Never null, because it is either copied from the base or derived from a built-in name.
    if (_whiteSpace.equals("preserve")) {
      return text;
    }
    text = text.replaceAll("[\t\r\n]", " ");
    // For example, "\ta  b\n" collapses to "a b".
    return _whiteSpace.equals("replace") ? text : text.replaceAll(" +", " ").trim();
  }

  /** Throws XmlException when the value breaks a facet. */
  public void validate(XmlSimpleValue value, XmlSimpleValueValidationContext context) {
    String text = value.getStringValue();
    Object v = value.getValue();
    if (_enumeration != null && !_enumeration.contains(text)) {
      fail(text, "enumeration " + _enumeration, "not one of the values");
    }
    for (Pattern pattern : _patterns) {
      if (!pattern.matcher(text).matches()) {
        fail(text, "pattern " + pattern, "does not match");
      }
    }
    // A list counts items separated by single spaces. Binary counts bytes. Anything else counts
    // code points, so a surrogate pair counts as one.
    int length = _list ? text.isEmpty() ? 0 : text.split(" ").length
      : v instanceof byte[] ? ((byte[]) v).length : text.codePointCount(0, text.length());
    for (int i = 0; i < LENGTHS.length; i++) {
      int limit = _lengths[i];
      // Index 0 requires the exact length, index 1 a minimum, and index 2 a maximum.
      if (limit >= 0 && (i == 0 ? length != limit : i == 1 ? length < limit : length > limit)) {
        fail(text, LENGTHS[i] + " " + limit, "length is " + length);
      }
    }
    for (int i = 0; i < RANGES.length; i++) {
      XmlSimpleValue limit = _ranges[i];
      if (limit != null) {
        XmlSimpleValueFactory factory = limit.getFactory();
        // A limit declared by a base type may use another factory. The text is reparsed with it so
        // both sides are of one kind.
        int c = compare(factory == value.getFactory() ? v : factory.deserialize(null, text, false).getValue(), limit.getValue());
        // min: greater (or equal when inclusive); max: less (or equal when inclusive)
        if (c != (i % 2 == 0 ? 1 : -1) && (c != 0 || i > 1)) {
          fail(text, RANGES[i] + " " + limit, "out of range");
        }
      }
    }
  }

  /** -1, 0 or 1; 2 when the values have no order. Both values are of one kind. */
  @SuppressWarnings("unchecked")
  private static int compare(Object a, Object b) {
    if (a instanceof Duration) {
      // Duration and calendar comparisons return 2 (INDETERMINATE) when the order is only partial.
      return ((Duration) a).compare((Duration) b);
    }
    if (a instanceof XMLGregorianCalendar) {
      return ((XMLGregorianCalendar) a).compare((XMLGregorianCalendar) b);
    }
    // Double.compareTo treats NaN as ordered, hence the explicit check. signum maps any compareTo
    // result to -1, 0 or 1.
    return a instanceof Number && Double.isNaN(((Number) a).doubleValue()) ? 2 : Integer.signum(((Comparable<Object>) a).compareTo(b));
  }

  private static void fail(String text, String facet, String why) {
    throw new XmlException("Xml.Value.Invalid", text, facet, why);
  }
}
