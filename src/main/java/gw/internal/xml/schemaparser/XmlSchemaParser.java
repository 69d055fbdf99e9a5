/*
 * Walks the children of an untyped xs:schema element once, turning each top-level declaration into
 * model objects stored by QName in an XmlSchema. parseSchema makes one parser per document,
 * records its resource in the shared parse context and runs parse. An include recurses through
 * parseSchema with the same context and the includer's XmlSchema, so included declarations land in
 * one schema and a resource already seen is skipped. References (ref, type, base,
 * substitutionGroup, itemType, memberTypes) become QNames through the element's namespace
 * bindings; nothing is looked up while parsing.
 */
package gw.internal.xml.schemaparser;

import gw.internal.xml.NotFoundException;
import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlSchemaUtil;
import gw.internal.xml.module.Resource;
import gw.internal.xml.schema.XmlSchema;
import gw.internal.xml.schema.XmlSchemaAny;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaAttributeGroup;
import gw.internal.xml.schema.XmlSchemaComplexType;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaGroup;
import gw.internal.xml.schema.XmlSchemaGroupRef;
import gw.internal.xml.schema.XmlSchemaImport;
import gw.internal.xml.schema.XmlSchemaModelGroup;
import gw.internal.xml.schema.XmlSchemaParticle;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.util.ExceptionUtil;
import gw.xml.XmlElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.namespace.QName;

/** Builds the schema model from an untyped schema document. */
public class XmlSchemaParser {
  private final SchemaIndex _index;
  private final Resource _resource;
  private final XmlSchemaParseContext _context;
  private final XmlSchema _schema;
  /**
   * Namespace of qualified names: the declared targetNamespace, else the chameleon namespace, else
   * "".
   */
  private final String _tns;
  /**
   * The includer's namespace when this included document declares none; resolve moves no-namespace
   * references into it.
   */
  private final String _chameleon;
  private final boolean _elementQualified;
  private final boolean _attributeQualified;

  private XmlSchemaParser(SchemaIndex index, XmlElement xml, String chameleon, Resource resource, XmlSchemaParseContext context, XmlSchema into) {
    String declared = xml.get$AttributeValue("targetNamespace");
    _index = index;
    _resource = resource;
    _context = context;
    // For an included document this is the includer's schema, so this document's own
    // targetNamespace is not recorded on it.
    _schema = into != null ? into : new XmlSchema(resource, declared);
    _chameleon = chameleon;
    // Example: an included document with no targetNamespace, included from one with "urn:a", gets
    // _tns "urn:a".
    _tns = declared != null ? declared : chameleon != null ? chameleon : "";
    _elementQualified = "qualified".equals(xml.get$AttributeValue("elementFormDefault"));
    _attributeQualified = "qualified".equals(xml.get$AttributeValue("attributeFormDefault"));
  }

  /**
   * Parses a schema document (or, with into set, an included one into its includer's schema).
   *
   * @param chameleonNamespace the includer's target namespace for an included schema without one, else null
   * @param included true when schemaXml is an included document
   * @param into the includer's schema for an included document, else null (a new schema is made)
   */
  public static XmlSchema parseSchema(SchemaIndex schemaIndex, XmlElement schemaXml, String chameleonNamespace, Resource resource, XmlSchemaParseContext context, boolean included, XmlSchema into) {
    XmlSchemaParser p = new XmlSchemaParser(schemaIndex, schemaXml, chameleonNamespace, resource, context, into);
    // Recorded before parsing so an include that cycles back to this resource is found by
    // include's add check and skipped.
    context.includedResources.add(resource.getRelativeUri());
    // Only the top document sets the schema's form flags; an included document's defaults still
    // apply to its own local names through _elementQualified and _attributeQualified.
    if (!included) {
      p._schema.elementFormQualified = p._elementQualified;
      p._schema.attributeFormQualified = p._attributeQualified;
    }
    p.parse(schemaXml);
    return p._schema;
  }

  /** The local name of an XSD element, "" for any other. */
  private static String kind(XmlElement x) {
    QName q = x.get$QName();
    // Elements outside the XSD namespace map to "", which matches no case in the switches, so they
    // are ignored.
    return XmlSchemaUtil.XSD_NAMESPACE.equals(q.getNamespaceURI()) ? q.getLocalPart() : "";
  }

  private static boolean flag(XmlElement x, String name) {
    String v = x.get$AttributeValue(name);
    // Only "true" and "1" count as true; an absent attribute or any other value is false.
    return "true".equals(v) || "1".equals(v);
  }

  private QName name(XmlElement x, boolean qualified) {
    return new QName(qualified ? _tns : "", x.get$AttributeValue("name"));
  }

  /** The name of a declaration, null for a reference. */
  private QName declName(XmlElement x, boolean top, boolean qualifiedByDefault) {
    String form = x.get$AttributeValue("form");
    // Top-level declarations are always qualified; a local one follows its form attribute, else
    // the schema default. Example: a local element with no form under
    // elementFormDefault="qualified" gets QName(_tns, name).
    return x.get$AttributeValue("ref") != null ? null : name(x, top || (form != null ? form.equals("qualified") : qualifiedByDefault));
  }

  private QName ref(XmlElement x, String attr) {
    String v = x.get$AttributeValue(attr);
    return v == null ? null : resolve(x, v);
  }

  private QName resolve(XmlElement x, String v) {
    QName q = x.get$ResolvedQName(v.trim());
    // Example: in a chameleon include, a reference that resolves to no namespace, such as
    // type="foo", becomes {includer namespace}foo, while one resolving to the XSD namespace keeps
    // it.
    return new QName(q.getNamespaceURI().isEmpty() && _chameleon != null ? _chameleon : q.getNamespaceURI(), q.getLocalPart());
  }

  private void parse(XmlElement xml) {
    for (XmlElement c : xml.get$Children()) {
      switch (kind(c)) {
        case "import":
          // Imports are only recorded here, not loaded or parsed.
          _schema.getImports().add(new XmlSchemaImport(c.get$AttributeValue("namespace"), c.get$AttributeValue("schemaLocation"), _resource));
          break;
        case "include":
          // The included document is parsed at once, so its declarations enter the maps at this
          // point in document order.
          include(c.get$AttributeValue("schemaLocation"));
          break;
        case "element":
          _schema.getElements().put(name(c, true), element(c, true));
          break;
        case "attribute":
          _schema.getAttributes().put(name(c, true), attribute(c, true));
          break;
        case "complexType":
        case "simpleType":
          // Simple and complex types share one map; type() picks the builder from the element
          // kind.
          _schema.getTypes().put(name(c, true), type(c, name(c, true)));
          break;
        case "group":
          XmlSchemaGroup g = new XmlSchemaGroup(_index, name(c, true));
          // A group definition reuses content() on a throwaway anonymous complex type and keeps
          // only the parsed compositor.
          g.particle = (XmlSchemaModelGroup) content(c, new XmlSchemaComplexType(_index, null)).particle;
          _schema.getGroups().put(g.name, g);
          break;
        case "attributeGroup":
          XmlSchemaAttributeGroup ag = new XmlSchemaAttributeGroup(_index, name(c, true));
          // Same throwaway trick for an attribute group: its attributes, nested group refs and
          // anyAttribute are copied over.
          XmlSchemaComplexType t = content(c, new XmlSchemaComplexType(_index, null));
          ag.attributes.addAll(t.attributes);
          ag.attributeGroupRefs.addAll(t.attributeGroupRefs);
          ag.anyAttribute = t.anyAttribute;
          _schema.getAttributeGroups().put(ag.name, ag);
          break;
      }
    }
  }

  private void include(String location) {
    // The location is resolved against the current resource; an unresolvable one throws
    // NotFoundException.
    Resource r = XmlSchemaUtil.makeLocal(_resource, location, null);
    if (r == null) {
      throw new NotFoundException("Included schema " + location + " not found from " + _resource);
    }
    // add returns false for a resource already seen, so a repeated or cyclic include is parsed
    // once.
    if (_context.includedResources.add(r.getRelativeUri())) {
      XmlElement xml;
      try {
        xml = XmlElementInternals.instance().parseUntyped(r.getRawBytes());
      } catch (IOException ex) {
        throw ExceptionUtil.forceThrow(ex);
      }
      // An included document with no targetNamespace takes this document's _tns as chameleon
      // namespace; one that declares its own gets null.
      parseSchema(_index, xml, xml.get$AttributeValue("targetNamespace") == null ? _tns : null, r, _context, true, _schema);
    }
  }

  private XmlSchemaType type(XmlElement x, QName name) {
    if (!kind(x).equals("complexType")) {
      // Any other kind, such as annotation, gives null, which element() skips.
      return kind(x).equals("simpleType") ? simpleType(x, name) : null;
    }
    XmlSchemaComplexType t = new XmlSchemaComplexType(_index, name);
    t.mixed = flag(x, "mixed");
    // Every complex type but xs:anyType itself defaults to base anyType; a restriction or
    // extension met later in content() replaces it.
    if (!XmlSchemaUtil.ANY_TYPE_QNAME.equals(name)) {
      t.baseTypeName = XmlSchemaUtil.ANY_TYPE_QNAME;
    }
    return content(x, t);
  }

  /** The content model and attributes of a complex type, its complexContent/simpleContent or an attributeGroup. */
  private XmlSchemaComplexType content(XmlElement x, XmlSchemaComplexType t) {
    for (XmlElement c : x.get$Children()) {
      switch (kind(c)) {
        case "sequence":
        case "choice":
        case "all":
        case "group":
          // A later particle child replaces an earlier one.
          t.particle = particle(c);
          break;
        case "attribute":
          t.attributes.add(attribute(c, false));
          break;
        case "attributeGroup":
          t.attributeGroupRefs.add(ref(c, "ref"));
          break;
        case "anyAttribute":
          t.anyAttribute = true;
          break;
        case "simpleContent":
          t.simpleContent = true;
          // Recursing with the same type puts the nested restriction or extension's base, particle
          // and attributes on it.
          content(c, t);
          break;
        case "complexContent":
          // mixed may sit on complexType or complexContent; OR keeps either.
          t.mixed |= flag(c, "mixed");
          content(c, t);
          break;
        case "extension":
          // Extension sets its flag, then shares the restriction handling of base and nested
          // content.
          t.extension = true;
          // fall through
        case "restriction":
          t.baseTypeName = ref(c, "base");
          content(c, t);
          break;
      }
    }
    return t;
  }

  private XmlSchemaParticle particle(XmlElement x) {
    XmlSchemaParticle p;
    switch (kind(x)) {
      case "element":
        p = element(x, false);
        break;
      case "any":
        p = new XmlSchemaAny(_index);
        break;
      case "group":
        p = new XmlSchemaGroupRef(_index, ref(x, "ref"));
        break;
      case "sequence":
      case "choice":
      case "all":
        // Locale.ROOT keeps the uppercasing locale-independent, so "choice" always maps to CHOICE.
        XmlSchemaModelGroup g = new XmlSchemaModelGroup(_index, XmlSchemaModelGroup.Kind.valueOf(kind(x).toUpperCase(Locale.ROOT)));
        for (XmlElement c : x.get$Children()) {
          XmlSchemaParticle item = particle(c);
          // Non-particle children, for which particle() returns null, are dropped.
          if (item != null) {
            g.items.add(item);
          }
        }
        p = g;
        break;
      default:
        return null;
    }
    String min = x.get$AttributeValue("minOccurs");
    String max = x.get$AttributeValue("maxOccurs");
    if (min != null) {
      p.minOccurs = Integer.parseInt(min);
    }
    if (max != null) {
      // Absent occurs stay 1; "unbounded" becomes Integer.MAX_VALUE and other values go through
      // parseInt. Example: maxOccurs="3" gives 3.
      p.maxOccurs = max.equals("unbounded") ? Integer.MAX_VALUE : Integer.parseInt(max);
    }
    return p;
  }

  private XmlSchemaElement element(XmlElement x, boolean top) {
    // declName gives null for a ref element, whose name then comes from the referenced global.
    XmlSchemaElement e = new XmlSchemaElement(_index, declName(x, top, _elementQualified), top);
    e.refName = ref(x, "ref");
    e.typeName = ref(x, "type");
    e.substitutionGroup = ref(x, "substitutionGroup");
    e.defaultValue = x.get$AttributeValue("default");
    e.fixedValue = x.get$AttributeValue("fixed");
    e.isAbstract = flag(x, "abstract");
    // The last simpleType or complexType child becomes the inline type.
    for (XmlElement c : x.get$Children()) {
      XmlSchemaType t = type(c, null);
      if (t != null) {
        e.inlineType = t;
      }
    }
    return e;
  }

  private XmlSchemaAttribute attribute(XmlElement x, boolean top) {
    XmlSchemaAttribute a = new XmlSchemaAttribute(_index, declName(x, top, _attributeQualified), top);
    a.refName = ref(x, "ref");
    a.typeName = ref(x, "type");
    if (x.get$AttributeValue("use") != null) {
      a.use = x.get$AttributeValue("use");
    }
    a.defaultValue = x.get$AttributeValue("default");
    a.fixedValue = x.get$AttributeValue("fixed");
    for (XmlElement c : x.get$Children()) {
      if (kind(c).equals("simpleType")) {
        a.inlineType = simpleType(c, null);
      }
    }
    // With no ref, type or inline type, the attribute gets anySimpleType, so getType always has a
    // name to look up.
    if (a.refName == null && a.typeName == null && a.inlineType == null) {
      a.typeName = XmlSchemaUtil.ANY_SIMPLE_TYPE_QNAME;
    }
    return a;
  }

  private XmlSchemaSimpleType simpleType(XmlElement x, QName name) {
    XmlSchemaSimpleType t = new XmlSchemaSimpleType(_index, name);
    for (XmlElement c : x.get$Children()) {
      String k = kind(c);
      if (k.equals("restriction")) {
        // base is null when the restriction has an inline simpleType child, which then becomes
        // inlineBaseType below.
        t.baseTypeName = ref(c, "base");
      } else if (k.equals("list") || k.equals("union")) {
        t.variety = XmlSchemaSimpleType.Variety.valueOf(k.toUpperCase(Locale.ROOT));
        // A list or union is set to derive from anySimpleType.
        t.baseTypeName = XmlSchemaUtil.ANY_SIMPLE_TYPE_QNAME;
        t.itemTypeName = ref(c, "itemType");
        String members = c.get$AttributeValue("memberTypes");
        // memberTypes is trimmed and split on whitespace; absent gives no names. Example: "a:x
        // b:y" yields two QNames resolved against c's bindings.
        for (String m : members == null ? new String[0] : members.trim().split("\\s+")) {
          t.memberTypeNames.add(resolve(c, m));
        }
      }
      // variety is already set from c itself, so an inline simpleType child goes to union members,
      // the list item type or the restriction base accordingly.
      for (XmlElement f : c.get$Children()) {
        String facet = kind(f);
        String value = f.get$AttributeValue("value");
        if (facet.equals("simpleType")) {
          XmlSchemaSimpleType inline = simpleType(f, null);
          if (t.variety == XmlSchemaSimpleType.Variety.UNION) {
            t.inlineMemberTypes.add(inline);
          } else if (t.variety == XmlSchemaSimpleType.Variety.LIST) {
            t.inlineItemType = inline;
          } else {
            t.inlineBaseType = inline;
          }
        } else if (!facet.isEmpty() && value != null) {
          // Repeated facets accumulate in document order; example: three enumeration children give
          // a list of three values. Children without a value attribute are skipped.
          t.facets.computeIfAbsent(facet, n -> new ArrayList<String>()).add(value);
        }
      }
    }
    return t;
  }
}
