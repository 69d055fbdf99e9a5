package gw.internal.xml.simplevaluefactory;

import gw.internal.xml.XmlDeserializationContext;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.xml.TypeRef;
import gw.xml.XmlSimpleValue;

/** Makes simple values of one value kind: converts between the Java value and its lexical form. */
public class XmlSimpleValueFactory {
  /** The factory for a built-in simple type, by its local name (list types keep the string). */
  public static XmlSimpleValueFactory forBuiltInType(String localName) {
    throw new UnsupportedOperationException();
  }

  /** The factory for an enumeration: values are the generated enum's constants, by position. */
  public static XmlSimpleValueFactory forEnumeration(XmlEnumerationTypeDataImpl enumeration) {
    throw new UnsupportedOperationException();
  }

  public TypeRef getValueType() {
    throw new UnsupportedOperationException();
  }

  /** A simple value from a Java value of the value type (a string is deserialized). */
  public XmlSimpleValue makeSimpleValue(Object value) {
    throw new UnsupportedOperationException();
  }

  /** A simple value from its lexical form; throws XmlException when the text is not valid for the kind. */
  public XmlSimpleValue deserialize(XmlDeserializationContext context, String text, boolean isDefault) {
    throw new UnsupportedOperationException();
  }
}
