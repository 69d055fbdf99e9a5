package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;

import java.util.List;

public class XmlTypeInstanceInternals {
  private static final XmlTypeInstanceInternals INSTANCE = new XmlTypeInstanceInternals();

  public static XmlTypeInstanceInternals instance() {
    return INSTANCE;
  }

  /**
   * A live view of the type instance's children of the element (or of its substitution group):
   * adding appends a child, removing and clearing remove children.
   */
  public List<XmlElement> _getChildrenBySubstitutionGroup(XmlTypeInstance typeInstance, XmlElementTypeDataImpl elementTypeData) {
    throw new UnsupportedOperationException();
  }
}
