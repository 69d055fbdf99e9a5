package gw.internal.xml.validator;

import gw.internal.xml.XmlSimpleValueValidationContext;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.XmlSimpleValue;

/** The whitespace rule and facets of a simple type, its base types' included. */
public class XmlSimpleValueValidator {
  /**
   * The validator of a simple type: the base's facets and whitespace, then the type's own facets.
   * For a built-in type (base null) the whitespace follows its name (string preserve,
   * normalizedString replace, else collapse).
   */
  public XmlSimpleValueValidator(XmlSimpleValueValidator base, XmlSchemaSimpleType type, XmlSimpleValueFactory factory) {
    throw new UnsupportedOperationException();
  }

  /** Applies the whitespace rule (preserve, replace or collapse). */
  public String collapseWhitespace(String text, XmlSimpleValueValidationContext context) {
    throw new UnsupportedOperationException();
  }

  /** Throws XmlException when the value breaks a facet. */
  public void validate(XmlSimpleValue value, XmlSimpleValueValidationContext context) {
    throw new UnsupportedOperationException();
  }
}
