/*
 * Holds the mutable content of one type instance: its type data, attributes keyed by QName, child
 * elements and simple value. The getters hand out the internal map and list themselves, not
 * copies, so callers change the state through them.
 */
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** The content of a type instance: type data (null for xs:anyType), attributes in order, children, simple value. */
public class XmlTypeInstanceState {
  private final XmlTypeInstanceTypeDataImpl _typeData;
  /**
   * Re-putting a QName that is already present replaces its value but keeps its first position.
   */
  private final Map<QName, XmlSimpleValue> _attributes = new LinkedHashMap<QName, XmlSimpleValue>();
  private final List<XmlElement> _children = new ArrayList<XmlElement>();
  private XmlSimpleValue _simpleValue;

  public XmlTypeInstanceState(XmlTypeInstanceTypeDataImpl typeData) {
    _typeData = typeData;
  }

  public XmlTypeInstanceTypeDataImpl getTypeData() {
    return _typeData;
  }

  public Map<QName, XmlSimpleValue> getAttributes() {
    return _attributes;
  }

  public List<XmlElement> getChildren() {
    return _children;
  }

  public XmlSimpleValue getSimpleValue() {
    return _simpleValue;
  }

  public void setSimpleValue(XmlSimpleValue simpleValue) {
    _simpleValue = simpleValue;
  }
}
