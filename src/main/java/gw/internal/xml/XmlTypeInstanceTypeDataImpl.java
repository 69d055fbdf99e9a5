package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.deprecated.CodegenWriter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.validator.XmlSimpleValueValidator;
import gw.xml.XmlElement;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

import java.io.IOException;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Type data of a type (named or anonymous, simple or complex): its properties, attributes, children
 * and simple content.
 */
public class XmlTypeInstanceTypeDataImpl extends XmlTypeDataImpl implements XmlTypeInstanceTypeData {
  protected static final Set<String> _propertiesToAvoid = DeprecatedCodegenUtil.getPropertiesToAvoid(XmlElement.class, XmlTypeInstance.class);
  protected final XmlSchemaType _xsdType;
  private final boolean _anonymousType;
  /** QName constants of the generated class by field name without its "$": ATTRIBUTE_n, ELEMENT_n. */
  protected final Map<String, QName> _qnameFieldsByName = new LinkedHashMap<String, QName>();
  protected final Map<String, XmlSchemaProperty> _propertiesByName = new LinkedHashMap<String, XmlSchemaProperty>();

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
    throw new UnsupportedOperationException();
  }

  /** True for a simple type, or a complex type with simple content. */
  public boolean isSimpleTypeDescendent() {
    throw new UnsupportedOperationException();
  }

  /** Null unless isSimpleTypeDescendent(). */
  public XmlSimpleValueFactory getSimpleValueFactory() {
    throw new UnsupportedOperationException();
  }

  public XmlSimpleValueValidator getSimpleValueValidator() {
    throw new UnsupportedOperationException();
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
    throw new UnsupportedOperationException();
  }

  /** The attributes the type allows, inherited ones included, by QName. */
  public Map<QName, XmlSchemaAttribute> getAttributes() {
    throw new UnsupportedOperationException();
  }

  public boolean isAnyAttributeAllowed() {
    throw new UnsupportedOperationException();
  }

  public Class<?> asClass() {
    return asClass(XmlTypeInstance.class);
  }

  public Object getPropertyValue(XmlTypeInstance typeInstance, String propertyName) {
    throw new UnsupportedOperationException();
  }

  public void setPropertyValue(XmlTypeInstance typeInstance, String propertyName, Object value) {
    throw new UnsupportedOperationException();
  }

  /** Source mode only: the source generator's type data override this. */
  public void addSharedFields(CodegenWriter out) throws IOException {
  }

  public void addSharedMethods(String typeName, CodegenWriter out, String cgField_TYPE, String cgExpr_xmlTypeInstance, boolean filterSuperTypeProperties) throws IOException {
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String describe() {
    return getName() + " (" + _xsdType + ")";
  }
}
