// Hand-written bootstrap copy of the util class the generator writes for gw/xsd/config/xml/gwxmlmodule.xsd.
package gw.xsd.config.xml.gwxmlmodule;

public final class util {
  /**
   * Built when the class loads, from Gw.INSTANCE, so Gw is initialized first.
   */
  public static final gw.internal.xml.XmlSchemaAccessImpl<gw.internal.xml.SchemaIndex> SchemaAccess = gw.internal.xml.codegen.CodegenRuntimeSupport.makeSchemaAccess( gw.xml.modules.Gw.INSTANCE, "gw.xsd.config.xml.gwxmlmodule" );
}
