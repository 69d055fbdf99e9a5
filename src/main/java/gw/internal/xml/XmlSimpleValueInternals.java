package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.validator.XmlSimpleValueValidator;
import gw.xml.XmlSimpleValue;

public class XmlSimpleValueInternals {
  private static final XmlSimpleValueInternals INSTANCE = new XmlSimpleValueInternals();

  public static XmlSimpleValueInternals instance() {
    return INSTANCE;
  }

  /** The value as the factory makes it: itself if the factory made it, else its text deserialized by the factory. */
  public XmlSimpleValue reserializeSimpleValueIfNecessary(XmlSimpleValue value, XmlSimpleValueFactory factory, XmlDeserializationContext context) {
    throw new UnsupportedOperationException();
  }

  /** Throws XmlException when the value breaks a facet of the validator. */
  public void validate(XmlSimpleValue value, XmlSimpleValueValidator validator, XmlSimpleValueValidationContext context) {
    throw new UnsupportedOperationException();
  }

  /**
   * A validated simple value of the factory's kind from a Java value, or from a string (whitespace
   * handled per the validator, then deserialized).
   */
  public XmlSimpleValue makeValidSimpleValue(Object value, XmlSimpleValueFactory factory, XmlSimpleValueValidator validator) {
    throw new UnsupportedOperationException();
  }
}
