package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstance;

/** Runtime services for elements: parsing and creating typed instances. */
public class XmlElementInternals {
  private static final XmlElementInternals INSTANCE = new XmlElementInternals();

  public static XmlElementInternals instance() {
    return INSTANCE;
  }

  public boolean isAnyType(XmlTypeInstanceTypeDataImpl typeData) {
    throw new UnsupportedOperationException();
  }

  /**
   * Parses a document whose root is the given element (or a member of its substitution group).
   * input: byte[], File, InputStream, Reader, String (the XML text), URL or Path.
   */
  public XmlElement cg_parse(XmlElementTypeDataImpl typeData, Object input, XmlParseOptions options) {
    throw new UnsupportedOperationException();
  }

  /** Parses a document untyped: every element has xs:anyType content. */
  public XmlElement parseUntyped(byte[] bytes) {
    throw new UnsupportedOperationException();
  }

  /** A new element of the type data's class with a new type instance of its type. */
  public XmlElement createElement(XmlElementTypeDataImpl typeData) {
    throw new UnsupportedOperationException();
  }

  /** A new type instance of the type data's class (plain XmlTypeInstance for null type data). */
  public XmlTypeInstance createTypeInstance(XmlTypeInstanceTypeDataImpl typeData) {
    throw new UnsupportedOperationException();
  }
}
