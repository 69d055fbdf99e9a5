/*
 * A class with no fields or methods, so instances carry no settings.
 */
package gw.xml;

public class XmlSerializationOptions {
}
