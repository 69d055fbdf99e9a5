/*
 * An empty interface; implementing classes gain no methods or constants from it.
 */
package gw.xml;

public interface XmlTypeInstanceTypeData {
}
