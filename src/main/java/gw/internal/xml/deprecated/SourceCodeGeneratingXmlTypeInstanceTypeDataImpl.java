/*
 * Emits Java source text for a schema type's generated class when the module asks for XML sources,
 * and otherwise returns whatever the parent class generates. generateCode writes, in order, the
 * package, the SuperTypeData annotation, the class header, the static QName, namespace, shared and
 * TYPE fields, then the constructors and fixed accessors. It then hands per-property accessors to
 * addSharedMethods, which calls makeGetter and makeSetter. A property the supertype already has
 * with a compatible type is skipped; an incompatible one is emitted under a mangled name.
 * addSharedFields, addSharedMethods and getSchemaBasedProperties each call maybeInit before
 * reading the inherited maps.
 */
package gw.internal.xml.deprecated;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlSchemaProperty;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.util.ClassUtil;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.xml.TypeRef;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Adds no state of its own; it changes only how code is generated and reads the parent's fields
 * _xsdType, _qnameFieldsByName, _propertiesByName and _propertiesToAvoid.
 */
public class SourceCodeGeneratingXmlTypeInstanceTypeDataImpl extends XmlTypeInstanceTypeDataImpl
{

  /**
   * Passes every argument to the parent unchanged.
   */
  public SourceCodeGeneratingXmlTypeInstanceTypeDataImpl( SchemaIndex schemaIndex, String typeName, XmlSchemaType xsdType, boolean anonymousType )
  {
    super( schemaIndex, typeName, xsdType, anonymousType );
  }

  @Override
  public List<GeneratedFileInfo> generateCode( XmlCodegenModule module ) throws IOException
  {
    // When sources are not requested, the parent's result is returned as is and nothing below
    // runs.
    if( !module.generateXmlSources() )
    {
      return super.generateCode( module );
    }
    CodegenWriter out = new CodegenWriter();

    String typeFullName = getName();
    String packageName = ClassUtil.getPackage( typeFullName );
    String nameNoPackage = ClassUtil.getNameNoPackage( typeFullName );

    out.appendPackage( packageName );
    DeprecatedCodegenUtil.addCommonClassAnnotations( out );
    String superTypeName;
    // With a supertype, the annotation names it, but the generated class extends it only when this
    // type does not descend from a simple type; otherwise it extends XmlTypeInstance. Without a
    // supertype the annotation gets an empty array and the class also extends XmlTypeInstance.
    if( getSuperTypeData() != null )
    {
      out.append( "@" ).appendClassRef( SuperTypeData.class ).append( "(" ).appendClassRef( getSuperTypeData().getName() ).append( ".class)" ).appendln();
      if( !isSimpleTypeDescendent() )
      {
        superTypeName = getSuperTypeData().getName();
      }
      else
      {
        superTypeName = XmlTypeInstance.class.getName();
      }
    }
    else
    {
      out.append( "@" ).appendClassRef( SuperTypeData.class ).append( "({ })" ).appendln();
      superTypeName = XmlTypeInstance.class.getName();
    }

    out.append( "public class " ).appendThisClassName( nameNoPackage )
    .append( " extends " ).appendClassRef( superTypeName )
    .append( " {" ).appendln();
    out.println();

    QName xsdTypeQName = _xsdType.getQName();
    // A schema type with no QName gets neither the $QNAME field nor the namespace field.
    if( xsdTypeQName != null )
    {
      DeprecatedCodegenUtil.addVerifiedApi( out );
      DeprecatedCodegenUtil.makeQNameStaticField( out, "$QNAME", xsdTypeQName );

      DeprecatedCodegenUtil.makeNamespaceStaticField( out, xsdTypeQName );
    }

    addSharedFields( out );

    // The generated constructors, asTypeData and every property accessor reach the type data
    // through this TYPE field by calling TYPE.get().
    DeprecatedCodegenUtil.makeTypeStaticField( getSchemaIndex().getPackageName(), this, "TYPE", XmlTypeInstanceTypeDataImpl.class, out );
    String constructorModifier;
    // Only the default and Value constructors use this modifier; the state constructor is always
    // private and the derived-type constructors always protected.
    if( _xsdType.getName() != null && _xsdType.getName().startsWith( "::redefine" ) )
    {
      // Redefined types get protected constructors
      constructorModifier = "protected";
    }
    else
    {
      constructorModifier = "public";

    }

    // Default constructor
    out.println();
    out.println( "  " + constructorModifier + " " + nameNoPackage + "() {" );
    // The hash code of the full type name is computed now, so the generated source holds a plain
    // int literal; the state constructor passes the same literal, and the derived-type
    // constructors receive it from subclasses as magic.
    out.print( "    super( " + typeFullName.hashCode() + ", " );

    // The null is cast because the super constructors accept either type data or state as the
    // second argument, and a bare null literal would match both overloads.
    if( XmlElementInternals.instance().isAnyType( this ) )
    {
      // AnyType passes null type data
      out.append( "(" ).appendClassRef( XmlTypeInstanceTypeDataImpl.class ).append( ") null" );
    }
    else
    {
      out.print( "TYPE.get()" );
    }
    out.println( " );" );
    out.println( "  }" );

    // A type with a Value property also gets a constructor taking that value. Replacing '$' with
    // '.' turns a nested type written as a.Outer$Inner into a.Outer.Inner, which is how source
    // code must name it.
    XmlSchemaProperty valueProperty = getPropertyByName( "Value" );
    if( valueProperty != null )
    {
      out.println();
      String propertyTypeToOutput = valueProperty.getPropertyType().toString().replace( '$', '.' );
      out.append( "  " + constructorModifier + " " + nameNoPackage + "( " ).appendClassRef( propertyTypeToOutput ).append( " value ) {" ).appendln();
      out.println( "    this();" );
      out.println( "    setValue( value );" );
      out.println( "  }" );
    }

    // State constructor
    out.println();
    // Private, so only code inside the generated class can build an instance from an existing
    // state.
    out.append( "  private " + nameNoPackage + "( " ).appendClassRef( XmlTypeInstanceState.class ).append( " state ) {" ).appendln();
    out.println( "    super( " + typeFullName.hashCode() + ", state );" );
    out.println( "  }" );

    // Derived-type constructor
    if( !isSimpleTypeDescendent() )
    {
      out.println();
      out.append( "  protected " + nameNoPackage + "( int magic, " ).appendClassRef( XmlTypeInstanceTypeDataImpl.class ).append( " typeData ) {" ).appendln();
      out.println( "    super(magic, typeData);" );
      out.println( "  }" );

      out.println();
      out.append( "  protected " + nameNoPackage + "( int magic, " ).appendClassRef( XmlTypeInstanceState.class ).append( " state ) {" ).appendln();
      out.println( "    super(magic, state);" );
      out.println( "  }" );
    }


    out.println();
    out.append( "  public static " ).appendClassRef( XmlTypeInstanceTypeData.class ).append( " asTypeData() {" ).appendln();
    out.println( "    return TYPE.get();" );
    out.println( "  }" );

    out.println();
    // Both overrides narrow their return type to the generated class, so callers get the concrete
    // type without a cast.
    DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "getClass" );
    DeprecatedCodegenUtil.addVerifiedApi( out );
    out.append( "  @" ).appendClassRef( Override.class ).appendln();
    out.append( "  public " ).appendClassRef( Class.class ).append( "<? extends " ).appendClassRef( typeFullName ).append( "> get$Class() {" ).appendln();
    out.println( "    return getClass();" );
    out.println( "  }" );

    out.println();
    DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "getTypeInstance" );
    DeprecatedCodegenUtil.addVerifiedApi( out );
    out.append( "  @" ).appendClassRef( Override.class ).appendln();
    out.append( "  public " ).appendClassRef( typeFullName ).append( " get$TypeInstance() {" ).appendln();
    out.println( "    return this;" );
    out.println( "  }" );

    out.println();
    // The TYPE field and this are passed as source fragments that are pasted into each accessor
    // body, and supertype filtering is switched on.
    addSharedMethods( typeFullName, out, "TYPE", "this", true );

    out.println();
    out.println( "}" );

    // The whole class becomes one UTF-8 encoded source file at the path derived from the full type
    // name.
    byte[] bytes = out.buildResult().getBytes( "UTF-8" );
    return Collections.singletonList( new GeneratedFileInfo( bytes, CodegenRuntimeSupport.generateClassFilePath( typeFullName, "java" ), GeneratedFileInfo.Type.SOURCE ) );
  }

  @Override
  public void addSharedFields( CodegenWriter out ) throws IOException
  {
    maybeInit();

    // One static field per entry, named with a leading '$'; an entry keyed Foo becomes the field
    // $Foo.
    for( Map.Entry<String, QName> entry : _qnameFieldsByName.entrySet() )
    {
      String fieldName = entry.getKey();
      QName qNameValue = entry.getValue();
      DeprecatedCodegenUtil.addVerifiedApi( out );
      DeprecatedCodegenUtil.makeQNameStaticField( out, "$" + fieldName, qNameValue );
    }
  }

  @Override
  public void addSharedMethods( String typeName, CodegenWriter out, String cgField_TYPE, String cgExpr_xmlTypeInstance, boolean filterSuperTypeProperties ) throws IOException
  {
    maybeInit();

    // The name set goes to each getter and setter so an underscore-stripped name can be checked
    // against other schema properties.
    Set<String> schemaBasedProperties = getSchemaBasedProperties().keySet();

    for( XmlSchemaProperty xmlSchemaProperty : getSchemaBasedProperties().values() )
    {
      boolean hasConflict = false;
      // A property the supertype also has is marked as conflicting; if its type is compatible it
      // is skipped and the inherited accessors serve, otherwise it is emitted under a mangled
      // name. Simple-type descendants never filter, since their class does not extend the
      // supertype's class.
      if( filterSuperTypeProperties )
      {
        if( !isSimpleTypeDescendent() && isSuperTypeProperty( xmlSchemaProperty ) )
        {
          hasConflict = true;
          if( isSuperTypePropertyCompatible( xmlSchemaProperty ) )
          {
            continue;
          }
        }
      }

      TypeRef singularPropType = xmlSchemaProperty.getPropertyType();
      makeGetter( out, cgField_TYPE, cgExpr_xmlTypeInstance, xmlSchemaProperty, singularPropType, schemaBasedProperties, hasConflict );
      // A plural property gets a setter taking a List of the singular type plus a varargs setter;
      // a singular one gets a single setter.
      if( xmlSchemaProperty.isPlural() )
      {
        makeSetter( out, cgField_TYPE, cgExpr_xmlTypeInstance, xmlSchemaProperty, TypeRef.LIST.parameterize( singularPropType ), false, schemaBasedProperties, hasConflict );
        makeSetter( out, cgField_TYPE, cgExpr_xmlTypeInstance, xmlSchemaProperty, singularPropType, true, schemaBasedProperties, hasConflict );
      }
      else
      {
        makeSetter( out, cgField_TYPE, cgExpr_xmlTypeInstance, xmlSchemaProperty, singularPropType, false, schemaBasedProperties, hasConflict );
      }
    }
  }

  /**
   * Membership is decided by property name alone; type and plurality are checked in
   * isSuperTypePropertyCompatible.
   */
  private boolean isSuperTypeProperty( XmlSchemaProperty property )
  {
    XmlTypeInstanceTypeDataImpl superTypeData = getSuperTypeData();
    if( superTypeData != null )
    {
      return superTypeData.getSchemaBasedProperties().containsKey( property.getPropertyName() );
    }
    return false;
  }

  private boolean isSuperTypePropertyCompatible( XmlSchemaProperty xmlSchemaProperty )
  {
    XmlTypeInstanceTypeDataImpl superTypeData = getSuperTypeData();
    if( superTypeData != null )
    {
      xmlSchemaProperty.getXmlSchemaObject().getTypeData();
      XmlSchemaProperty superXmlSchemaProperty = superTypeData.getSchemaBasedProperties().get( xmlSchemaProperty.getPropertyName() );
      if( superXmlSchemaProperty == null )
      {
        return false;
      }
      // A property that is plural on one side and singular on the other is never compatible.
      if( xmlSchemaProperty.isPlural() != superXmlSchemaProperty.isPlural() )
      {
        return false;
      }

      // Check if the property's type is assignable from the super type property's type
      superXmlSchemaProperty.getXmlSchemaObject().getTypeData();
      TypeRef targetType = xmlSchemaProperty.getPropertyType();
      TypeRef superType = getSuperTypeData().getSchemaBasedProperties().get( xmlSchemaProperty.getPropertyName() ).getPropertyType();
      // When both types resolve, the property's type must accept the supertype's type; otherwise
      // the two TypeRefs must be equal.
      if( tryResolveTypes( targetType, superType ) )
      {
        return targetType.isAssignableFrom( superType );
      }
      else
      {
        return targetType.equals( superType );
      }
    }
    return false;
  }

  /**
   * Returns false when either type does not exist or the assignability check throws, which sends
   * the caller to the equality test instead.
   */
  private boolean tryResolveTypes( TypeRef targetType, TypeRef superType )
  {
    try
    {
      if( !targetType.exists() || !superType.exists() )
      {
        return false;
      }
      // Only probes whether the comparison can be made; the result is unused
      targetType.isAssignableFrom( superType );
      return true;
    }
    catch( Exception e )
    {
      return false;
    }
  }

  /**
   * Only these two names get the plain get and set accessors that use the property name directly.
   */
  private boolean shouldCreate( String propertyName )
  {
    return "_Class".equals( propertyName ) || "Value".equals( propertyName );
  }

  private void makeGetter( CodegenWriter out, String cgField_TYPE, String cgExpr_xmlTypeInstance, XmlSchemaProperty xmlSchemaProperty, TypeRef singularPropType, Set<String> schemaBasedProperties, boolean overloadedproperty ) throws IOException
  {
    out.println();

    // A conflicting property's accessor name is its property name, an underscore and the simple
    // name of this type, so it cannot clash with the inherited accessor.
    String propertyName = overloadedproperty ? manglePropertyName( xmlSchemaProperty ) : xmlSchemaProperty.getPropertyName();
    boolean isPlural = xmlSchemaProperty.isPlural();
    // A plural getter returns a List parameterized with the singular type.
    TypeRef getterPropType = isPlural ? TypeRef.LIST.parameterize( singularPropType ) : singularPropType;
    String getterPropTypeToOutput = getterPropType.toString().replace( '$', '.' );

    if( shouldCreate( propertyName ) )
    {
      out.append( "  @" ).appendClassRef( Autocreate.class ).appendln();
      out.append( "  @" ).appendClassRef( Autoinsert.class ).appendln();
      out.append( "  public final " ).appendClassRef( getterPropTypeToOutput ).append( " get" + propertyName + "() {" ).appendln();
      // This plain getter looks up the value by the accessor name, while the getters below always
      // look it up by the schema property name.
      out.append( "    return (" ).appendClassRef( getterPropTypeToOutput ).append( ") " + cgField_TYPE + ".get().getPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( propertyName ) + " );" ).appendln();
      out.println( "  }" );
    }

    // A name starting with an underscore gets a getter without the underscore, so _Foo yields
    // getFoo, unless Foo is in _propertiesToAvoid or is itself a schema property, in which case no
    // such getter is written.
    if( propertyName.startsWith( "_" ) )
    {
      // Make property getter with manufactured name
      String propertyNameWithoutUnderscore = propertyName.substring( 1 );
      if( !_propertiesToAvoid.contains( propertyNameWithoutUnderscore ) && !schemaBasedProperties.contains( propertyNameWithoutUnderscore ) )
      {
        out.println();
        DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "get" + propertyName );
        out.append( "  @" ).appendClassRef( Autocreate.class ).appendln();
        out.append( "  @" ).appendClassRef( Autoinsert.class ).appendln();
        DeprecatedCodegenUtil.addVerifiedApi( out );
        out.append( "  public final " ).appendClassRef( getterPropTypeToOutput ).append( " get" + propertyNameWithoutUnderscore + "() {" ).appendln();
        out.append( "    return (" ).appendClassRef( getterPropTypeToOutput ).append( ") " + cgField_TYPE + ".get().getPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( xmlSchemaProperty.getPropertyName() ) + " );" ).appendln();
        out.println( "  }" );
      }
    }
    else
    {
      // Make original getter
      out.println();
      DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "get" + propertyName );
      out.append( "  @" ).appendClassRef( Autocreate.class ).appendln();
      out.append( "  @" ).appendClassRef( Autoinsert.class ).appendln();
      DeprecatedCodegenUtil.addVerifiedApi( out );
      // Other names get a getter whose name has a '$' after get, so a property Foo yields get$Foo.
      out.append( "  public final " ).appendClassRef( getterPropTypeToOutput ).append( " get$" + propertyName + "() {" ).appendln();
      out.append( "    return (" ).appendClassRef( getterPropTypeToOutput ).append( ") " + cgField_TYPE + ".get().getPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( xmlSchemaProperty.getPropertyName() ) + " );" ).appendln();
      out.println( "  }" );
    }
  }

  /**
   * Used only for properties that conflict with the supertype.
   */
  private String manglePropertyName( XmlSchemaProperty xmlSchemaProperty )
  {
    return xmlSchemaProperty.getPropertyName() + "_" + ClassUtil.getNameNoPackage( getName() );
  }

  /**
   * Initializes lazily, then returns the parent's _propertiesByName map itself.
   */
  @Override
  public Map<String, XmlSchemaProperty> getSchemaBasedProperties()
  {
    maybeInit();
    return _propertiesByName;
  }

  private void makeSetter( CodegenWriter out, String cgField_TYPE, String cgExpr_xmlTypeInstance, XmlSchemaProperty xmlSchemaProperty, TypeRef propType, boolean varargs, Set<String> schemaBasedProperties, boolean overloadedproperty ) throws IOException
  {
    String propTypeToOutput = propType.toString().replace( '$', '.' );
    out.println();

    String propertyName = overloadedproperty ? manglePropertyName( xmlSchemaProperty ) : xmlSchemaProperty.getPropertyName();
    if( shouldCreate( propertyName ) )
    {
      // The varargs form wraps its arguments with Arrays.asList, so the runtime receives a List
      // just as it does from the List setter.
      out.append( "  public final void set" + propertyName + "( " ).appendClassRef( propTypeToOutput ).append( (varargs ? "..." : "") + " value ) {" ).appendln();
      out.print( "    " + cgField_TYPE + ".get().setPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( propertyName ) + ", " );
      if( varargs )
      {
        out.print( Arrays.class.getName() + ".asList( value )" );
      }
      else
      {
        out.print( "value" );
      }
      out.println( " );" );
      out.println( "  }" );
    }

    // A varargs call writes nothing past this point; only the List or singular setter gets the
    // underscore-stripped or '$' name.
    if( !varargs )
    {
      if( propertyName.startsWith( "_" ) )
      {
        // Make property setter with manufactured name
        String propertyNameWithoutUnderscore = propertyName.substring( 1 );
        // Same rule as for getters: the stripped name is skipped when it is to be avoided or is
        // already a schema property.
        if( !_propertiesToAvoid.contains( propertyNameWithoutUnderscore ) && !schemaBasedProperties.contains( propertyNameWithoutUnderscore ) )
        {
          out.println();
          DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "set" + propertyName );
          DeprecatedCodegenUtil.addVerifiedApi( out );
          out.append( "  public final void set" + propertyNameWithoutUnderscore + "( " ).appendClassRef( propTypeToOutput ).append( " value ) {" ).appendln();
          out.print( "    " + cgField_TYPE + ".get().setPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( xmlSchemaProperty.getPropertyName() ) + ", " );
          if( varargs )
          {
            out.print( Arrays.class.getName() + ".asList( value )" );
          }
          else
          {
            out.print( "value" );
          }
          out.println( " );" );
          out.println( "  }" );
        }
      }
      else
      {
        // Make original setter
        out.println();
        DeprecatedCodegenUtil.addBackwardsCompatibilityReference( out, "set" + propertyName );
        DeprecatedCodegenUtil.addVerifiedApi( out );
        // Like the getter, the setter name puts a '$' after set, and the value is stored under the
        // schema property name, not the mangled one.
        out.append( "  public final void set$" + propertyName + "( " ).appendClassRef( propTypeToOutput ).append( " value ) {" ).appendln();
        out.print( "    " + cgField_TYPE + ".get().setPropertyValue( " + cgExpr_xmlTypeInstance + ", " + DeprecatedCodegenUtil.stringLiteral( xmlSchemaProperty.getPropertyName() ) + ", " );
        if( varargs )
        {
          out.appendClassRef( Arrays.class ).append( ".asList( value )" );
        }
        else
        {
          out.print( "value" );
        }
        out.println( " );" );
        out.println( "  }" );
      }
    }
  }
}
