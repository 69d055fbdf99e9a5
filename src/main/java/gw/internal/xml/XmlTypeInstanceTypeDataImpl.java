/*
 * Builds, lazily on first use, the per-type data that property access needs: the super type's
 * data, the simple-value factory and validator, the allowed attributes, and a property map with
 * QName field names derived from attributes and flattened child elements. The public getters that
 * touch this state call maybeInit first, and init reads its super type through those same getters,
 * so ancestors are initialized before this type. getPropertyValue and setPropertyValue dispatch on
 * a property's kind. Element properties go through live child lists, while attribute and
 * simple-content properties go through factories and validators.
 */
package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaComplexType;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.schemaindexer.XmlSchemaIndexer;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.validator.XmlSimpleValueValidator;
import gw.xml.TypeRef;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Type data of a type (named or anonymous, simple or complex): its properties, attributes, children
 * and simple content.
 */
public class XmlTypeInstanceTypeDataImpl extends XmlTypeDataImpl implements XmlTypeInstanceTypeData {
  /**
   * Computed once at class load from the XmlElement and XmlTypeInstance classes and shared by all
   * type data.
   */
  protected static final Set<String> _propertiesToAvoid = DeprecatedCodegenUtil.getPropertiesToAvoid(XmlElement.class, XmlTypeInstance.class);
  protected final XmlSchemaType _xsdType;
  private final boolean _anonymousType;
  /** QName constants of the generated class by field name without its "$": ATTRIBUTE_n, ELEMENT_n. */
  protected final Map<String, QName> _qnameFieldsByName = new LinkedHashMap<String, QName>();
  /**
   * Insertion order decides name clashes, because addProperty keeps the first entry: Value first,
   * then attributes, then child elements.
   */
  protected final Map<String, XmlSchemaProperty> _propertiesByName = new LinkedHashMap<String, XmlSchemaProperty>();
  /**
   * Filled by init, with a complex base's inherited attributes first and then this type's own
   * collected ones.
   */
  private final Map<QName, XmlSchemaAttribute> _attributes = new LinkedHashMap<QName, XmlSchemaAttribute>();
  private boolean _anyAttribute;
  private XmlTypeInstanceTypeDataImpl _superTypeData;
  private XmlSimpleValueFactory _factory;
  private XmlSimpleValueValidator _validator;

  public XmlTypeInstanceTypeDataImpl(SchemaIndex schemaIndex, String typeName, XmlSchemaType xsdType, boolean anonymousType) {
    super(schemaIndex, typeName, xsdType);
    _xsdType = xsdType;
    _anonymousType = anonymousType;
  }

  public XmlSchemaType getXsdType() {
    return _xsdType;
  }

  public boolean isAnonymous() {
    return _anonymousType;
  }

  /** The base type's type data; null for xs:anyType. */
  public XmlTypeInstanceTypeDataImpl getSuperTypeData() {
    maybeInit();
    return _superTypeData;
  }

  /** True for a simple type, or a complex type with simple content. */
  public boolean isSimpleTypeDescendent() {
    // Reads only the schema object, so it does not trigger init.
    return _xsdType instanceof XmlSchemaSimpleType || ((XmlSchemaComplexType) _xsdType).simpleContent;
  }

  /** Null unless isSimpleTypeDescendent(). */
  public XmlSimpleValueFactory getSimpleValueFactory() {
    maybeInit();
    return _factory;
  }

  public XmlSimpleValueValidator getSimpleValueValidator() {
    maybeInit();
    return _validator;
  }

  /** Properties by name, inherited ones included. */
  public Map<String, XmlSchemaProperty> getSchemaBasedProperties() {
    maybeInit();
    return _propertiesByName;
  }

  public Map<String, QName> getQNameFieldsByName() {
    maybeInit();
    return _qnameFieldsByName;
  }

  public static Set<String> getPropertiesToAvoid() {
    return _propertiesToAvoid;
  }

  public XmlSchemaProperty getPropertyByName(String name) {
    return getSchemaBasedProperties().get(name);
  }

  /** The children the content model allows (empty for simple content). */
  public List<XmlSchemaFlattenedChild> getFlattenedChildren() {
    // The index may return null for this type; that becomes an empty list, so callers can loop
    // without a check.
    List<XmlSchemaFlattenedChild> children = getSchemaIndex().getFlattenedChildrenBySchemaType(_xsdType);
    return children != null ? children : Collections.<XmlSchemaFlattenedChild>emptyList();
  }

  /** The attributes the type allows, inherited ones included, by QName. */
  public Map<QName, XmlSchemaAttribute> getAttributes() {
    maybeInit();
    return _attributes;
  }

  public boolean isAnyAttributeAllowed() {
    maybeInit();
    return _anyAttribute;
  }

  public Class<?> asClass() {
    return asClass(XmlTypeInstance.class);
  }

  @Override
  protected void init() {
    // The super type data is resolved first because the branches below read its factory and
    // validator, which initializes the base before this type.
    XmlSchemaType base = _xsdType.getBaseType();
    _superTypeData = base == null ? null : base.getTypeData();
    if (_xsdType instanceof XmlSchemaSimpleType) {
      XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType) _xsdType;
      QName qname = simpleType.getQName();
      // A type with no QName, such as an anonymous one, is never treated as built-in.
      boolean builtIn = qname != null && XmlSchemaUtil.isBuiltInDatatype(qname);
      XmlEnumerationTypeDataImpl enumeration = getSchemaIndex().getEnumerationForSchemaType(simpleType);
      // An enumeration found for this type takes precedence over built-in handling.
      if (enumeration != null) {
        _factory = XmlSimpleValueFactory.forEnumeration(enumeration);
      } else if (builtIn || simpleType.variety != XmlSchemaSimpleType.Variety.ATOMIC) {
        _factory = XmlSimpleValueFactory.forBuiltInType(builtIn ? qname.getLocalPart() : "string");
      } else {
        // A user atomic restriction reuses its base's factory, so this branch needs non-null super
        // type data.
        _factory = _superTypeData.getSimpleValueFactory();
      }
      // Only user atomic restrictions chain to the base validator; built-in types and lists or
      // unions get no parent validator.
      boolean inherits = !builtIn && simpleType.variety == XmlSchemaSimpleType.Variety.ATOMIC;
      _validator = new XmlSimpleValueValidator(inherits ? _superTypeData.getSimpleValueValidator() : null, simpleType, _factory);
    } else {
      XmlSchemaComplexType complexType = (XmlSchemaComplexType) _xsdType;
      // Simple content takes its base's factory and validator unchanged.
      if (complexType.simpleContent) {
        _factory = _superTypeData.getSimpleValueFactory();
        _validator = _superTypeData.getSimpleValueValidator();
      }
      // Attributes are inherited only from a complex base. The any-attribute flag carries over
      // only for an extension, so a restriction has to declare anyAttribute itself.
      if (_superTypeData != null && base instanceof XmlSchemaComplexType) {
        _attributes.putAll(_superTypeData.getAttributes());
        _anyAttribute = complexType.extension && _superTypeData.isAnyAttributeAllowed();
      }
      // Both ORs are non-short-circuit, so collectAttributes always runs and fills _attributes
      // even when the flag is already true.
      _anyAttribute |= complexType.anyAttribute | XmlSchemaIndexer.collectAttributes(complexType.attributes, complexType.attributeGroupRefs, getSchemaIndex(), _attributes);
    }
    if (_factory != null) {
      // Put directly, not through addProperty, so Value gets no QName field. Attribute and element
      // property names start with an underscore and so never equal it.
      _propertiesByName.put("Value", new XmlSchemaProperty("Value", null, null, _factory.getValueType(), false, _xsdType));
    }
    for (XmlSchemaAttribute attribute : _attributes.values()) {
      QName qname = attribute.getQName();
      // An attribute property is typed by the Java value type of its simple type's factory.
      TypeRef type = attribute.getType().getTypeData().getSimpleValueFactory().getValueType();
      addProperty(new XmlSchemaProperty(propertyName(qname), XmlSchemaPropertyType.ATTRIBUTE, qname, type, false, attribute.getRef()), "ATTRIBUTE_");
    }
    for (XmlSchemaFlattenedChild child : getFlattenedChildren()) {
      XmlSchemaElement element = child.getElement();
      if (element != null) {
        XmlSchemaType type = element.getType();
        // A simple-typed child is exposed as its factory's value type, and a complex one as the
        // class named by the element's type data.
        TypeRef typeRef = type instanceof XmlSchemaSimpleType ? type.getTypeData().getSimpleValueFactory().getValueType() : TypeRef.parse(element.getTypeData().getName());
        addProperty(new XmlSchemaProperty(propertyName(element.getQName()), XmlSchemaPropertyType.ELEMENT, element.getQName(), typeRef, child.isPlural(), element), "ELEMENT_");
      }
    }
  }

  /**
   * Returns an underscore plus makeJavaName of the local part with the true flag.
   */
  private static String propertyName(QName qname) {
    return "_" + XmlSchemaUtil.makeJavaName(qname.getLocalPart(), true);
  }

  private void addProperty(XmlSchemaProperty property, String fieldPrefix) {
    // The first one wins. A later attribute or element that derives the same property name is
    // dropped and gets no QName field; e.g. an attribute and a child element that share a local
    // part leave only the attribute, which was added first.
    if (!_propertiesByName.containsKey(property.getPropertyName())) {
      _propertiesByName.put(property.getPropertyName(), property);
      // The field key uses makeJavaName with false, and the prefix keeps attribute keys apart from
      // element keys.
      _qnameFieldsByName.put(fieldPrefix + XmlSchemaUtil.makeJavaName(property.getQName().getLocalPart(), false), property.getQName());
    }
  }

  private XmlSchemaProperty getProperty(String propertyName) {
    XmlSchemaProperty property = getPropertyByName(propertyName);
    if (property == null) {
      throw new IllegalArgumentException("No property " + propertyName + " in " + getName());
    }
    return property;
  }

  public Object getPropertyValue(XmlTypeInstance typeInstance, String propertyName) {
    XmlSchemaProperty property = getProperty(propertyName);
    if (property.getKind() == XmlSchemaPropertyType.ELEMENT) {
      List<?> items = getChildren(typeInstance, property);
      // A plural element returns the live list; a singular one returns its first item, or null
      // when there is none.
      return property.isPlural() ? items : items.isEmpty() ? null : items.get(0);
    }
    XmlSimpleValue value;
    if (property.getKind() == XmlSchemaPropertyType.ATTRIBUTE) {
      XmlSchemaAttribute attribute = _attributes.get(property.getQName());
      XmlTypeInstanceTypeDataImpl type = attribute.getType().getTypeData();
      value = typeInstance.get$AttributeSimpleValue(property.getQName());
      String defaultValue = attribute.getDefaultValue();
      if (value == null && defaultValue != null) {
        // An absent attribute with a schema default yields that default, collapsed and
        // deserialized on each call; nothing is stored on the instance.
        value = type.getSimpleValueFactory().deserialize(null, type.getSimpleValueValidator().collapseWhitespace(defaultValue, null), true);
      }
      // A value made by a different factory is read again from its string form with this attribute
      // type's factory.
      value = value == null ? null : XmlSimpleValueInternals.instance().reserializeSimpleValueIfNecessary(value, type.getSimpleValueFactory(), null);
    } else {
      value = typeInstance.get$SimpleValue();
      value = value == null ? null : XmlSimpleValueInternals.instance().reserializeSimpleValueIfNecessary(value, _factory, null);
    }
    // Returns the Java value, not the XmlSimpleValue. It is null when nothing is set and no
    // default applies.
    return value == null ? null : value.getValue();
  }

  /** The children of a child element property: their simple values for a simple type, else the elements (live). */
  private List<?> getChildren(XmlTypeInstance typeInstance, XmlSchemaProperty property) {
    // The cast holds because init builds ELEMENT properties only from elements, whose type data is
    // element type data.
    XmlElementTypeDataImpl child = (XmlElementTypeDataImpl) property.getXmlSchemaObject().getTypeData();
    XmlTypeInstanceTypeDataImpl childType = child.getXmlTypeInstanceTypeData();
    return child.getXsdType() instanceof XmlSchemaSimpleType
      ? new SimpleValueList(typeInstance, childType.getSimpleValueFactory(), childType.getSimpleValueValidator(), child)
      : XmlTypeInstanceInternals.instance()._getChildrenBySubstitutionGroup(typeInstance, child);
  }

  /** Sets a property; null removes an attribute or child. A plural property takes a List. */
  public void setPropertyValue(XmlTypeInstance typeInstance, String propertyName, Object value) {
    XmlSchemaProperty property = getProperty(propertyName);
    if (property.getKind() == XmlSchemaPropertyType.ELEMENT) {
      @SuppressWarnings("unchecked")
      List<Object> items = (List<Object>) getChildren(typeInstance, property);
      // Null clears the property. A plural property needs a List, and a singular value is wrapped;
      // e.g. Arrays.asList(a, b) on a plural property replaces every matching child with a and b.
      List<?> values = value == null ? Collections.emptyList() : property.isPlural() ? (List<?>) value : Collections.singletonList(value);
      if (items instanceof SimpleValueList) {
        // Every value is checked before the old children go, so a refused value leaves them as they were.
        XmlTypeInstanceTypeDataImpl childType = ((XmlElementTypeDataImpl) property.getXmlSchemaObject().getTypeData()).getXmlTypeInstanceTypeData();
        for (Object item : values) {
          if (item != null) {
            // The result is discarded; the call is made only so that an invalid item throws.
            XmlSimpleValueInternals.instance().makeValidSimpleValue(item, childType.getSimpleValueFactory(), childType.getSimpleValueValidator());
          }
        }
      }
      // For the element view, clearing first makes add on the emptied view append, so the new
      // children land after all other children, one after another.
      items.clear();
      items.addAll(values);
    } else if (property.getKind() == XmlSchemaPropertyType.ATTRIBUTE) {
      XmlTypeInstanceTypeDataImpl type = _attributes.get(property.getQName()).getType().getTypeData();
      // Null removes the attribute. Otherwise makeValidSimpleValue parses and validates a String,
      // or wraps any other object through the factory.
      typeInstance.set$AttributeSimpleValue(property.getQName(), value == null ? null
        : XmlSimpleValueInternals.instance().makeValidSimpleValue(value, type.getSimpleValueFactory(), type.getSimpleValueValidator()));
    } else {
      // A Value property exists only when _factory was set in init, so this branch always has a
      // factory.
      typeInstance.set$SimpleValue(value == null ? null : XmlSimpleValueInternals.instance().makeValidSimpleValue(value, _factory, _validator));
    }
  }

  /** Source mode only: the source generator's type data, which every codegen module's types have, override this. */
  public void addSharedFields(CodegenWriter out) throws IOException {
  }

  public void addSharedMethods(String typeName, CodegenWriter out, String cgField_TYPE, String cgExpr_xmlTypeInstance, boolean filterSuperTypeProperties) throws IOException {
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    // Emits a single class file for this type through the bytecode generator.
    return Collections.singletonList(TypeDataBytecodeGenerator.generateTypeInstance(this));
  }

  @Override
  public String describe() {
    return getName() + " (" + _xsdType + ")";
  }
}
