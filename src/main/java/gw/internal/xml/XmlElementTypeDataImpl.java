package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** Type data of an element declaration (global or local). */
public class XmlElementTypeDataImpl extends XmlTypeDataImpl implements XmlElementTypeData {
  /** Built-in simple type name (gw.xsd.w3c.xmlschema.types.simple.*) to the base class of elements of that type. */
  public static final Map<String, Class<? extends XmlElement>> BUILT_IN_SIMPLE_TYPES = Collections.emptyMap();

  private final XmlSchemaType _xsdType;
  private final XmlSchemaElement _xsdElement;
  private final boolean _anonymousElement;

  public XmlElementTypeDataImpl(String typeName, XmlSchemaType xsdType, XmlSchemaElement xsdElement, boolean anonymousElement, SchemaIndex schemaIndex, LockingLazyVar<XmlElementTypeDataImpl> overrideSuperTypeHack) {
    super(schemaIndex, typeName, xsdElement);
    _xsdType = xsdType;
    _xsdElement = xsdElement;
    _anonymousElement = anonymousElement;
  }

  public XmlSchemaType getXsdType() {
    return _xsdType;
  }

  public XmlSchemaElement getXsdElement() {
    return _xsdElement;
  }

  public QName getQName() {
    return _xsdElement.getQName();
  }

  /** True for an element declared inside a type or element. */
  public boolean isAnonymous() {
    return _anonymousElement;
  }

  public XmlTypeInstanceTypeDataImpl getXmlTypeInstanceTypeData() {
    return _xsdType.getTypeData();
  }

  /** The substitution group head's type data, if any. */
  public List<XmlElementTypeDataImpl> getSuperTypeData() {
    throw new UnsupportedOperationException();
  }

  public boolean isSimpleTypeExtension() {
    throw new UnsupportedOperationException();
  }

  public Class<?> asClass() {
    return asClass(XmlElement.class);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public String describe() {
    return getName() + " (" + _xsdElement + ")";
  }
}
