/*
 * Holds the type data of a global attribute declaration, binding a type name to the schema
 * attribute and a default value. Values written through set are converted by createSimpleValue,
 * which takes the attribute type's own type data and passes its factory and validator to
 * makeValidSimpleValue. The result is stored on the type instance under the attribute's QName.
 * Code generation yields one generated file per attribute.
 */
package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/** Type data of a global attribute declaration. */
public class XmlAttributeTypeDataImpl extends XmlTypeDataImpl {
  private final XmlSchemaAttribute _xsdAttribute;
  private final String _defaultValue;

  public XmlAttributeTypeDataImpl(String typeName, XmlSchemaAttribute xsdAttribute, String defaultValue) {
    // The attribute's own schema index becomes the owning index of this type data.
    super(xsdAttribute.getSchemaIndex(), typeName, xsdAttribute);
    _xsdAttribute = xsdAttribute;
    _defaultValue = defaultValue;
  }

  public QName getQName() {
    return _xsdAttribute.getQName();
  }

  public XmlSchemaAttribute getXsdAttribute() {
    return _xsdAttribute;
  }

  public XmlSimpleValueFactory getSimpleValueFactory() {
    return _xsdAttribute.getType().getTypeData().getSimpleValueFactory();
  }

  /** Sets the attribute on the type instance; null removes it. */
  public void set(XmlTypeInstance typeInstance, Object value) {
    // A null value is not converted, so no factory or validator runs when the attribute is
    // cleared.
    typeInstance.set$AttributeSimpleValue(getQName(), value == null ? null : createSimpleValue(value));
  }

  public void set(XmlElement element, Object value) {
    set(element.get$TypeInstance(), value);
  }

  public XmlSimpleValue createSimpleValue(Object value) {
    XmlTypeInstanceTypeDataImpl type = _xsdAttribute.getType().getTypeData();
    return XmlSimpleValueInternals.instance().makeValidSimpleValue(value, type.getSimpleValueFactory(), type.getSimpleValueValidator());
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    return Collections.singletonList(TypeDataBytecodeGenerator.generateAttribute(this));
  }

  @Override
  public String describe() {
    // TypeDataRegistry puts this text in its duplicate-name error, so it names both the type name
    // and the declaration.
    return getName() + " (" + _xsdAttribute + ")";
  }
}
