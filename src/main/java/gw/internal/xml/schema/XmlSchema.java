/*
 * Holds the global declarations of one schema document and its imports, each map keyed by QName
 * and kept in insertion order. The maps and the list are handed out as they are, so the parser
 * fills them in place. An included document is parsed into its includer's instance rather than
 * into one of its own. getTargetNamespace maps an absent targetNamespace to "", while
 * getDeclaredTargetNamespace keeps the null.
 */
package gw.internal.xml.schema;

import gw.internal.xml.module.Resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** One schema document with the declarations of the documents it includes. */
public class XmlSchema {
  private final Resource _resource;
  private final String _declaredTargetNamespace;
  /**
   * Set from elementFormDefault="qualified" of the top, non-included document only; an included
   * document's setting never changes it.
   */
  public boolean elementFormQualified;
  public boolean attributeFormQualified;
  private final Map<QName, XmlSchemaElement> _elements = new LinkedHashMap<QName, XmlSchemaElement>();
  private final Map<QName, XmlSchemaType> _types = new LinkedHashMap<QName, XmlSchemaType>();
  private final Map<QName, XmlSchemaAttribute> _attributes = new LinkedHashMap<QName, XmlSchemaAttribute>();
  private final Map<QName, XmlSchemaGroup> _groups = new LinkedHashMap<QName, XmlSchemaGroup>();
  private final Map<QName, XmlSchemaAttributeGroup> _attributeGroups = new LinkedHashMap<QName, XmlSchemaAttributeGroup>();
  private final List<XmlSchemaImport> _imports = new ArrayList<XmlSchemaImport>();

  public XmlSchema(Resource resource, String declaredTargetNamespace) {
    _resource = resource;
    _declaredTargetNamespace = declaredTargetNamespace;
  }

  public Resource getResource() {
    return _resource;
  }

  /** The target namespace, "" for none. */
  public String getTargetNamespace() {
    // An absent attribute (null) becomes "", so callers can build QNames without a null check.
    return _declaredTargetNamespace == null ? "" : _declaredTargetNamespace;
  }

  /** The targetNamespace attribute as written, null when absent. */
  public String getDeclaredTargetNamespace() {
    return _declaredTargetNamespace;
  }

  public Map<QName, XmlSchemaElement> getElements() {
    return _elements;
  }

  public Map<QName, XmlSchemaType> getTypes() {
    return _types;
  }

  public Map<QName, XmlSchemaAttribute> getAttributes() {
    return _attributes;
  }

  public Map<QName, XmlSchemaGroup> getGroups() {
    return _groups;
  }

  public Map<QName, XmlSchemaAttributeGroup> getAttributeGroups() {
    return _attributeGroups;
  }

  public List<XmlSchemaImport> getImports() {
    return _imports;
  }

  /**
   * Imports are not counted, so a schema that only imports others is empty.
   */
  public boolean isEmpty() {
    return _elements.isEmpty() && _types.isEmpty() && _attributes.isEmpty() && _groups.isEmpty() && _attributeGroups.isEmpty();
  }
}
