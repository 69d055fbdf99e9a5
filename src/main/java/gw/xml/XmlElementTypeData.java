/*
 * An empty interface; it gives implementing classes no methods or constants.
 */
package gw.xml;

public interface XmlElementTypeData {
}
