package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.validator.XmlSimpleValueValidator;
import gw.xml.XmlSimpleValue;

public class XmlSimpleValueInternals {
  private static final XmlSimpleValueInternals INSTANCE = new XmlSimpleValueInternals();

  public static XmlSimpleValueInternals instance() {
    return INSTANCE;
  }

  /** The value itself if the factory made it, else its text deserialized by the factory. */
  public XmlSimpleValue reserializeSimpleValueIfNecessary(XmlSimpleValue value, XmlSimpleValueFactory factory, XmlDeserializationContext context) {
    // A null factory keeps the value as it is. The check is by identity, so a value made by any
    // other factory, even an equal one, is parsed again from its string with this factory.
    return factory == null || value.getFactory() == factory ? value : factory.deserialize(context, value.getStringValue(), false);
  }

  public void validate(XmlSimpleValue value, XmlSimpleValueValidator validator, XmlSimpleValueValidationContext context) {
    // A null value or a null validator skips validation without error.
    if (value != null && validator != null) {
      validator.validate(value, context);
    }
  }

  /** A validated simple value from a Java value, or from a string (whitespace handled, then deserialized). */
  public XmlSimpleValue makeValidSimpleValue(Object value, XmlSimpleValueFactory factory, XmlSimpleValueValidator validator) {
    // A String goes through the validator's whitespace handling before it is parsed, so the
    // validator must not be null for string input. Any other object is handed to the factory as
    // is.
    XmlSimpleValue simpleValue = value instanceof String
      ? factory.deserialize(null, validator.collapseWhitespace((String) value, null), false) : factory.makeSimpleValue(value);
    validate(simpleValue, validator, null);
    return simpleValue;
  }
}
