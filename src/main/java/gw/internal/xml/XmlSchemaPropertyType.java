/*
 * Property kinds for attributes and child elements; the simple content property has no kind.
 */
package gw.internal.xml;

public enum XmlSchemaPropertyType {
  ELEMENT, ATTRIBUTE
}
