/*
 * Gives a live list view over a type instance's children that selects the elements whose type data
 * is a given element's or descends from it through super type data. The view keeps no positions of
 * its own. It rescans the underlying child list on every call, so it sees changes made elsewhere,
 * and every write goes straight into that list.
 */
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class XmlTypeInstanceInternals {
  private static final XmlTypeInstanceInternals INSTANCE = new XmlTypeInstanceInternals();

  public static XmlTypeInstanceInternals instance() {
    return INSTANCE;
  }

  /** A live view of the children of the element or its substitution group; it adds after the last one. */
  public List<XmlElement> _getChildrenBySubstitutionGroup(XmlTypeInstance typeInstance, final XmlElementTypeDataImpl elementTypeData) {
    final List<XmlElement> children = typeInstance.get$Children();
    return new AbstractList<XmlElement>() {
      // Indexes into children of the matching elements, in order. The list is rebuilt on each
      // call, so every view operation costs a full scan.
      private List<Integer> positions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < children.size(); i++) {
          if (matches(children.get(i).get$TypeData(), elementTypeData)) {
            positions.add(i);
          }
        }
        return positions;
      }

      @Override
      public XmlElement get(int index) {
        return children.get(positions().get(index));
      }

      @Override
      public int size() {
        return positions().size();
      }

      @Override
      public XmlElement set(int index, XmlElement element) {
        return children.set(positions().get(index), element);
      }

      @Override
      public void add(int index, XmlElement element) {
        List<Integer> positions = positions();
        // An index inside the view inserts before that match, an index at its end inserts right
        // after the last match, and index 0 on an empty view appends to all children. E.g. with
        // children [a, X, b, X] and matches at 1 and 3, add(0, y) goes to index 1 and add(2, y)
        // goes to index 4.
        children.add(index < positions.size() ? positions.get(index) : index > 0 ? positions.get(index - 1) + 1 : children.size(), element);
      }

      @Override
      public XmlElement remove(int index) {
        // The cast unboxes to int, so the index overload of remove runs and not remove(Object).
        return children.remove((int) positions().get(index));
      }
    };
  }

  /**
   * Recurses up every super type data chain and is true if typeData or any ancestor is head; a
   * null typeData matches only a null head.
   */
  private static boolean matches(XmlElementTypeDataImpl typeData, XmlElementTypeDataImpl head) {
    if (typeData != null && typeData != head) {
      for (XmlElementTypeDataImpl superTypeData : typeData.getSuperTypeData()) {
        if (matches(superTypeData, head)) {
          return true;
        }
      }
      return false;
    }
    return typeData == head;
  }
}
