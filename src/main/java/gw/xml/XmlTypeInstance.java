package gw.xml;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The content of an element: attributes, children and simple value, typed by its type data (null for
 * xs:anyType: any attributes and children). Generated type classes extend it.
 */
public class XmlTypeInstance {
  protected final XmlTypeInstanceState _state;

  public XmlTypeInstance(int magic, XmlTypeInstanceTypeDataImpl typeData) {
    this(magic, new XmlTypeInstanceState(typeData));
  }

  public XmlTypeInstance(int magic, XmlTypeInstanceState state) {
    // The magic number must equal the hash code of the type data's name, so a generated class
    // paired with another type's data is refused. Untyped (null) state skips the check.
    if (state.getTypeData() != null && magic != state.getTypeData().getName().hashCode()) {
      throw new XmlException("Xml.Class.Mismatch", getClass().getName(), state.getTypeData().getName());
    }
    _state = state;
  }

  public XmlTypeInstanceTypeData get$TypeData() {
    return _state.getTypeData();
  }

  public Class<? extends XmlTypeInstance> get$Class() {
    return getClass();
  }

  public XmlTypeInstance get$TypeInstance() {
    return this;
  }

  public <T> T cast(Class<T> cls) {
    return cls.cast(this);
  }

  public void addChild(XmlElement child) {
    // Appends to the live list; neither duplicates nor null are refused.
    _state.getChildren().add(child);
  }

  /** The children, in document order (the list itself). */
  public List<XmlElement> get$Children() {
    return _state.getChildren();
  }

  public XmlSimpleValue get$AttributeSimpleValue(QName name) {
    // Returns null when no attribute of that name is set.
    return _state.getAttributes().get(name);
  }

  /** Sets the attribute; null removes it. */
  public void set$AttributeSimpleValue(QName name, XmlSimpleValue value) {
    if (value == null) {
      _state.getAttributes().remove(name);
    } else {
      _state.getAttributes().put(name, value);
    }
  }

  public XmlSimpleValue get$SimpleValue() {
    return _state.getSimpleValue();
  }

  public void set$SimpleValue(XmlSimpleValue value) {
    _state.setSimpleValue(value);
  }
}
