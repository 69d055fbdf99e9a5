/*
 * Makes type data for a name; TypeDataRegistry.registerType calls it once per registration.
 */
package gw.internal.xml;

public interface TypeDataCreator {
  XmlTypeDataImpl createTypeData(String typeName);
}
