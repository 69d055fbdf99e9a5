package gw.internal.xml;

import gw.internal.xml.codegen.GeneratedFileInfo;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.bytecode.TypeDataBytecodeGenerator;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaType;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlSimpleTypeElement;
import gw.xml.XmlTypeInstance;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** Type data of an element declaration (global or local). */
public class XmlElementTypeDataImpl extends XmlTypeDataImpl implements XmlElementTypeData {
  /** Built-in simple type name (gw.xsd.w3c.xmlschema.types.simple.*) to the base class of elements of that type. */
  public static final Map<String, Class<? extends XmlElement>> BUILT_IN_SIMPLE_TYPES = new HashMap<String, Class<? extends XmlElement>>();
  /**
   * Per thread, so asClass and a following new XmlElement() on one thread never pick up type data
   * from another.
   */
  private static final ThreadLocal<XmlElementTypeDataImpl> FALLBACK_CLASS_USER = new ThreadLocal<XmlElementTypeDataImpl>();

  static {
    for (String name : XmlSchemaUtil.BUILT_IN_DATATYPES) {
      // anyType is not a simple type and is left out. "string" maps
      // "gw.xsd.w3c.xmlschema.types.simple.String" to XmlSimpleTypeElement.
      if (!name.equals(XmlSchemaUtil.ANY_TYPE_QNAME.getLocalPart())) {
        BUILT_IN_SIMPLE_TYPES.put("gw.xsd.w3c.xmlschema.types.simple." + XmlSchemaUtil.makeJavaName(name, true), XmlSimpleTypeElement.class);
      }
    }
  }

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
    XmlSchemaElement head = _xsdElement.getSubstitutionGroupHead();
    // At most one entry, since an element has at most one substitution group head.
    return head == null ? Collections.<XmlElementTypeDataImpl>emptyList() : Collections.singletonList(head.getTypeData());
  }

  public boolean isSimpleTypeExtension() {
    // True only when the element's type is one of the built-in simple types themselves, compared
    // by type name.
    return BUILT_IN_SIMPLE_TYPES.containsKey(getXmlTypeInstanceTypeData().getName());
  }

  /**
   * The generated class, else XmlElement; then a new XmlElement() on this thread becomes an element
   * of this type data, as an instance of the generated class would.
   */
  public Class<?> asClass() {
    Class<?> cls = asClass(XmlElement.class);
    // Cleared when a generated class exists, so an earlier type data cannot type a later new
    // XmlElement().
    FALLBACK_CLASS_USER.set(cls == XmlElement.class ? this : null);
    return cls;
  }

  /** The state of a new XmlElement(): of the type data that returned XmlElement from asClass() last on this thread, else untyped. */
  public static XmlElementState newFallbackState() {
    XmlElementTypeDataImpl typeData = FALLBACK_CLASS_USER.get();
    // Removed on first read: one asClass() call types at most one new XmlElement().
    FALLBACK_CLASS_USER.remove();
    XmlTypeInstance typeInstance = XmlElementInternals.instance().createTypeInstance(typeData == null ? null : typeData.getXmlTypeInstanceTypeData());
    // With no fallback type data the element has no name and no type data.
    return new XmlElementState(typeData == null ? null : typeData.getQName(), typeData, typeInstance, null);
  }

  @Override
  public List<GeneratedFileInfo> generateCode(XmlCodegenModule module) throws IOException {
    return Collections.singletonList(TypeDataBytecodeGenerator.generateElement(this));
  }

  @Override
  public String describe() {
    return getName() + " (" + _xsdElement + ")";
  }
}
