// Hand-written bootstrap copy of what the source generator writes for gw/xsd/config/xml/gwxmlmodule.xsd,
// cut to the members the generator itself calls; the build does not generate this schema's classes.
package gw.xsd.config.xml.gwxmlmodule;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
public final class Module extends gw.xml.XmlElement {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "urn:xml-module", "module", "" );
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl>() {
    @java.lang.Override
    public gw.internal.xml.XmlElementTypeDataImpl init() {
      return (gw.internal.xml.XmlElementTypeDataImpl) ( (gw.internal.xml.XmlSchemaAccessImpl) gw.xsd.config.xml.gwxmlmodule.util.SchemaAccess ).getSchemaIndex().getTypeData( "gw.xsd.config.xml.gwxmlmodule.Module" );
    }
  };
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>() {
    @java.lang.Override
    public gw.internal.xml.XmlTypeInstanceTypeDataImpl init() {
      return (gw.internal.xml.XmlTypeInstanceTypeDataImpl) ( (gw.internal.xml.XmlSchemaAccessImpl) gw.xsd.config.xml.gwxmlmodule.util.SchemaAccess ).getSchemaIndex().getTypeData( "gw.xsd.config.xml.gwxmlmodule.anonymous.types.complex.Module" );
    }
  };

  private Module( gw.internal.xml.XmlElementState state ) {
    super( -181753337, state );
  }

  public static gw.xsd.config.xml.gwxmlmodule.Module parse( java.nio.file.Path path ) {
    return gw.internal.xml.XmlElementInternals.instance().cg_parse( TYPE.get(), path, null ).cast( gw.xsd.config.xml.gwxmlmodule.Module.class );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final java.lang.String getName() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Name" );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_IncludedOnly getIncludedOnly() {
    return (gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_IncludedOnly) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_IncludedOnly" );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations getSchemaLocations() {
    return (gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_SchemaLocations) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_SchemaLocations" );
  }

  @gw.lang.Autocreate
  @gw.lang.Autoinsert
  public final gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings getSettings() {
    return (gw.xsd.config.xml.gwxmlmodule.anonymous.elements.Module_Settings) TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_Settings" );
  }
}
