// Hand-written bootstrap copy of the built-in module class; the build regenerates it with the same behaviour.
package gw.xml.modules;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
public final class Gw extends gw.internal.xml.module.RuntimeModule {

  public static final gw.xml.modules.Gw INSTANCE = new gw.xml.modules.Gw();

  private Gw() {
    super( "gw", gw.xml.modules.Gw.class.getClassLoader(), java.util.Arrays.<gw.internal.xml.module.XmlModule>asList(), makeStringStringMap() );
    addRuntimeResource( "gw.xsd.config.xml.gwxmlmodule", "gw/xsd/config/xml/gwxmlmodule.xsd", gw.internal.xml.codegen.CodegenRuntimeSupport.loadSchema(gw.xml.modules.Gw.class, "gw/xsd/config/xml/gwxmlmodule.xsd") );
    addRuntimeResource( "gw.xsd.w3c.xmlschema", "gw/xsd/w3c/xmlschema.xsd", gw.internal.xml.codegen.CodegenRuntimeSupport.loadSchema(gw.xml.modules.Gw.class, "gw/xsd/w3c/xmlschema.xsd") );
  }

}
