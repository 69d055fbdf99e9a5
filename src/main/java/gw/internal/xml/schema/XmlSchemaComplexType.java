package gw.internal.xml.schema;

import gw.internal.xml.SchemaIndex;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A complex type. Without complexContent or simpleContent its base is xs:anyType by restriction;
 * extension says whether it extends its base (children and attributes added to the base's).
 */
public class XmlSchemaComplexType extends XmlSchemaType {
  public boolean mixed;
  public boolean simpleContent;
  public boolean extension;
  /**
   * Null for empty content. It may also be an XmlSchemaGroupRef when the content is a group
   * reference.
   */
  public XmlSchemaParticle particle;
  public final List<XmlSchemaAttribute> attributes = new ArrayList<XmlSchemaAttribute>();
  /**
   * collectAttributes expands these before the own attributes, so own attributes override
   * same-named group ones.
   */
  public final List<QName> attributeGroupRefs = new ArrayList<QName>();
  public boolean anyAttribute;

  public XmlSchemaComplexType(SchemaIndex schemaIndex, QName qname) {
    super(schemaIndex, qname);
  }
}
