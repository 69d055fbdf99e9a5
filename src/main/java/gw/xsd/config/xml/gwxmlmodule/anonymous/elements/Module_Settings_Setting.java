// Hand-written bootstrap copy of what the source generator writes for gw/xsd/config/xml/gwxmlmodule.xsd,
// cut to the members the generator itself calls; the build does not generate this schema's classes.
package gw.xsd.config.xml.gwxmlmodule.anonymous.elements;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
public final class Module_Settings_Setting extends gw.xml.XmlElement {
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>() {
    @java.lang.Override
    public gw.internal.xml.XmlTypeInstanceTypeDataImpl init() {
      return (gw.internal.xml.XmlTypeInstanceTypeDataImpl) ( (gw.internal.xml.XmlSchemaAccessImpl) gw.xsd.config.xml.gwxmlmodule.util.SchemaAccess ).getSchemaIndex().getTypeData( "gw.xsd.config.xml.gwxmlmodule.anonymous.types.complex.Module_Settings_Setting" );
    }
  };

  private Module_Settings_Setting( gw.internal.xml.XmlElementState state ) {
    super( 473462508, state );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final java.lang.String getName() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Name" );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final java.lang.String getValue() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Value" );
  }
}
