package gw.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;

/** A simple value: the Java value and its lexical form, with the factory that made it (null when untyped). */
public final class XmlSimpleValue {
  private final XmlSimpleValueFactory _factory;
  private final Object _value;
  private final String _stringValue;

  /**
   * No argument is checked. The factory is null for untyped values, and toString returns the
   * lexical form, which may itself be null.
   */
  public XmlSimpleValue(XmlSimpleValueFactory factory, Object value, String stringValue) {
    _factory = factory;
    _value = value;
    _stringValue = stringValue;
  }

  public XmlSimpleValueFactory getFactory() {
    return _factory;
  }

  public Object getValue() {
    return _value;
  }

  public String getStringValue() {
    return _stringValue;
  }

  @Override
  public String toString() {
    return _stringValue;
  }
}
