package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XmlSchemaSimpleType extends XmlSchemaType {
  public enum Variety {
    ATOMIC, LIST, UNION
  }

  /**
   * The parser sets LIST or UNION. A restriction keeps ATOMIC.
   */
  public Variety variety = Variety.ATOMIC;
  /** An anonymous base type of a restriction, else null (the base is then baseTypeName). */
  public XmlSchemaSimpleType inlineBaseType;
  /** The facets of a restriction by facet name (enumeration, pattern, whiteSpace, length, minInclusive...), values in order. */
  public final Map<String, List<String>> facets = new LinkedHashMap<String, List<String>>();
  /**
   * The named item type of a list. An anonymous item type goes in inlineItemType.
   */
  public QName itemTypeName;
  public XmlSchemaSimpleType inlineItemType;
  public final List<QName> memberTypeNames = new ArrayList<QName>();
  /**
   * Anonymous union members in document order. The indexer names them Member1, Member2 and so on.
   */
  public final List<XmlSchemaSimpleType> inlineMemberTypes = new ArrayList<XmlSchemaSimpleType>();

  public XmlSchemaSimpleType(SchemaIndex schemaIndex, QName qname) {
    super(schemaIndex, qname);
  }

  @Override
  public XmlSchemaType getBaseType() {
    return inlineBaseType != null ? inlineBaseType : super.getBaseType();
  }

  public List<String> getFacet(String name) {
    List<String> values = facets.get(name);
    // A missing facet gives a new empty list, so callers need no null check. Adding to that list
    // stores nothing.
    return values != null ? values : new ArrayList<String>();
  }
}
