package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;

/** Type data of a global attribute declaration. */
public class XmlAttributeTypeDataImpl extends XmlTypeDataImpl {
  private final XmlSchemaAttribute _xsdAttribute;
  private final String _defaultValue;

  public XmlAttributeTypeDataImpl(String typeName, XmlSchemaAttribute xsdAttribute, String defaultValue) {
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

  public void set(XmlTypeInstance typeInstance, Object value) {
    throw new UnsupportedOperationException();
  }

  public void set(XmlElement element, Object value) {
    set(element.get$TypeInstance(), value);
  }

  public XmlSimpleValue createSimpleValue(Object value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String describe() {
    return getName() + " (" + _xsdAttribute + ")";
  }
}
