package gw.internal.xml;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Type data of one schema index by type name. A name is taken once: a second declaration that maps
 * to the same name is an error naming both.
 */
public class TypeDataRegistry {
  /**
   * Linked, so getAllTypeData returns type data in registration order.
   */
  private final Map<String, XmlTypeDataImpl> _typeDataByName = new LinkedHashMap<String, XmlTypeDataImpl>();

  public void registerType(String typeName, TypeDataCreator creator) {
    XmlTypeDataImpl old = _typeDataByName.get(typeName);
    // Created before the clash check so the error can describe both declarations; any side effect
    // of creation happens even when the check then throws.
    XmlTypeDataImpl typeData = creator.createTypeData(typeName);
    if (old != null) {
      throw new IllegalStateException("Type name " + typeName + " is used by both " + old.describe() + " and " + typeData.describe());
    }
    _typeDataByName.put(typeName, typeData);
  }

  public XmlTypeDataImpl getTypeData(String typeName) {
    return _typeDataByName.get(typeName);
  }

  public Collection<XmlTypeDataImpl> getAllTypeData() {
    return Collections.unmodifiableCollection(_typeDataByName.values());
  }
}
