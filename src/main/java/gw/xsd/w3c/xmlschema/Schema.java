// Hand-written bootstrap class for the xs:schema element; the built-in xmlschema.xsd declares types only.
package gw.xsd.w3c.xmlschema;

public final class Schema {
  /**
   * The class declares only this constant.
   */
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "http://www.w3.org/2001/XMLSchema", "schema", "" );
}
