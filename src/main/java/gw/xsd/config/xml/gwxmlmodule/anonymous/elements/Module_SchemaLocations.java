// Hand-written bootstrap copy of what the source generator writes for gw/xsd/config/xml/gwxmlmodule.xsd,
// cut to the members the generator itself calls; the build does not generate this schema's classes.
package gw.xsd.config.xml.gwxmlmodule.anonymous.elements;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
public final class Module_SchemaLocations extends gw.xml.XmlElement {
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>() {
    @java.lang.Override
    public gw.internal.xml.XmlTypeInstanceTypeDataImpl init() {
      return (gw.internal.xml.XmlTypeInstanceTypeDataImpl) ( (gw.internal.xml.XmlSchemaAccessImpl) gw.xsd.config.xml.gwxmlmodule.util.SchemaAccess ).getSchemaIndex().getTypeData( "gw.xsd.config.xml.gwxmlmodule.anonymous.types.complex.Module_SchemaLocations" );
    }
  };

  private Module_SchemaLocations( gw.internal.xml.XmlElementState state ) {
    super( -1117107483, state );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final java.util.List<gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations_Schema> getSchema() {
    return (java.util.List<gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations_Schema>) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Schema" );
  }
}
