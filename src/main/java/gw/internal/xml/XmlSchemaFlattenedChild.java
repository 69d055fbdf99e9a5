package gw.internal.xml;

import gw.internal.xml.schema.XmlSchemaElement;

/**
 * One child a complex type's content model allows, with base-type children first: an element
 * declaration (a reference already resolved to the global one), or an xs:any wildcard (element null).
 */
public class XmlSchemaFlattenedChild {
  private final XmlSchemaElement _element;
  private final boolean _plural;

  /**
   * The parser builds the root candidate with plural false and reads only the element when
   * matching.
   */
  public XmlSchemaFlattenedChild(XmlSchemaElement element, boolean plural) {
    _element = element;
    _plural = plural;
  }

  /** The declaration, null for xs:any. */
  public XmlSchemaElement getElement() {
    return _element;
  }

  public boolean isPlural() {
    return _plural;
  }
}
