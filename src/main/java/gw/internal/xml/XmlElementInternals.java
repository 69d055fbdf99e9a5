/*
 * Turns XML input into element trees through a namespace-aware SAX parser and builds element and
 * type-instance objects reflectively. cg_parse reduces the many input kinds to one InputSource,
 * and parse drives a Handler that keeps a stack of Frames, one per open element. Each startElement
 * matches the element against the parent type's flattened children to pick its declaration. In
 * typed content, unknown elements or attributes fail unless the type allows wildcards or is
 * anyType, and simple text is collapsed, deserialized and validated in endElement. Elements and
 * type instances come from construct, which prefers the type data's generated class.
 */
package gw.internal.xml;

import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.util.ExceptionUtil;
import gw.xml.*;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Path;
import java.util.*;

import javax.xml.XMLConstants;
import javax.xml.namespace.*;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.*;
import org.xml.sax.helpers.*;

/** Runtime services for elements: parsing and creating typed instances. */
public class XmlElementInternals {
  private static final XmlElementInternals INSTANCE = new XmlElementInternals();

  public static XmlElementInternals instance() {
    return INSTANCE;
  }

  public boolean isAnyType(XmlTypeInstanceTypeDataImpl typeData) {
    // Null type data counts as anyType, so untyped parsing and xs:anyType content take the same
    // branches in the Handler.
    return typeData == null || XmlSchemaUtil.ANY_TYPE_QNAME.equals(typeData.getXsdType().getQName());
  }

  /** Parses input (byte[], File, InputStream, Reader, XML String, URL, Path) rooted at the element or its substitutes. */
  public XmlElement cg_parse(XmlElementTypeDataImpl typeData, Object input, XmlParseOptions options) {
    // Each step rewrites input in turn, so a File becomes a Path and then a URI, and a byte array
    // ends as an InputStream.
    if (input instanceof byte[]) {
      input = new ByteArrayInputStream((byte[]) input);
    }
    if (input instanceof File) {
      input = ((File) input).toPath();
    }
    // The Path is kept apart so a parse error can still report the file after input has become a
    // URI; it stays null for any other input.
    Path path = input instanceof Path ? (Path) input : null;
    if (path != null) {
      input = path.toUri();
    }
    try {
      // Anything that is not a stream, reader or string is given to the parser as a system id from
      // toString, so URIs and URLs are fetched by the parser; a String is taken as XML text, not
      // as a location.
      return parse(typeData, input instanceof InputStream ? new InputSource((InputStream) input)
        : input instanceof Reader ? new InputSource((Reader) input)
        : input instanceof String ? new InputSource(new StringReader((String) input))
        : new InputSource(input.toString()));
    } catch (XmlException ex) {
      ex.setPath(path);
      throw ex;
    }
  }

  /** Parses a document untyped: every element has xs:anyType content. */
  public XmlElement parseUntyped(byte[] bytes) {
    // Null root type data makes the Handler build every element untyped.
    return parse(null, new InputSource(new ByteArrayInputStream(bytes)));
  }

  private XmlElement parse(XmlElementTypeDataImpl typeData, InputSource source) {
    // A new Handler per call, because it holds this parse's frame stack and root.
    Handler handler = new Handler();
    handler._rootTypeData = typeData;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      // Namespace awareness gives startElement real URIs and local names and makes the parser call
      // startPrefixMapping, which the Frames depend on.
      factory.newSAXParser().parse(source, handler);
      return handler._root;
    } catch (Exception ex) {
      // Any failure, including the Handler's own SAXExceptions, becomes an XmlException at the
      // last reported position; if the parser never supplied a locator, the LocatorImpl
      // placeholder gives the position.
      throw new XmlException(ex, "Xml.Parse.Exception", handler._locator.getLineNumber(), handler._locator.getColumnNumber(), ex.getMessage());
    }
  }

  /** A new element of the type data's class with a new type instance of its type. */
  public XmlElement createElement(XmlElementTypeDataImpl typeData) {
    // Top-level creation has no parsed namespaces, which XmlElementState turns into an empty map.
    return createElement(typeData.getQName(), typeData, null);
  }

  private XmlElement createElement(QName qname, XmlElementTypeDataImpl typeData, Map<String, String> namespaces) {
    // The type instance is built first, from the element type's instance type data, or untyped
    // when typeData is null.
    return (XmlElement) construct(typeData, XmlElement.class, new XmlElementState(qname, typeData, createTypeInstance(typeData == null ? null : typeData.getXmlTypeInstanceTypeData()), namespaces));
  }

  /** A new type instance of the type data's class (plain XmlTypeInstance for null type data). */
  public XmlTypeInstance createTypeInstance(XmlTypeInstanceTypeDataImpl typeData) {
    return (XmlTypeInstance) construct(typeData, XmlTypeInstance.class, new XmlTypeInstanceState(typeData));
  }

  /** An instance of the type data's class (private state constructor) or of plain. */
  private static Object construct(XmlTypeDataImpl typeData, Class<?> plain, Object state) {
    // When the class is plain, it is made through its public (int, state) constructor, whose int
    // is the type name's hash code, or 0 when untyped.
    Class<?> cls = typeData == null ? plain : typeData.asClass(plain);
    try {
      if (cls == plain) {
        return plain.getConstructor(int.class, state.getClass()).newInstance(typeData == null ? 0 : typeData.getName().hashCode(), state);
      }
      // setAccessible is needed because the generated class's state constructor is not public.
      Constructor<?> constructor = cls.getDeclaredConstructor(state.getClass());
      constructor.setAccessible(true);
      return constructor.newInstance(state);
    } catch (ReflectiveOperationException ex) {
      // An exception thrown inside the constructor is unwrapped and rethrown as is, so callers see
      // the real failure instead of InvocationTargetException.
      throw ExceptionUtil.forceThrow(ex instanceof InvocationTargetException ? ex.getCause() : ex);
    }
  }

  /** decl, or the global element qname if in decl's substitution group, or null. */
  private static XmlSchemaElement match(XmlSchemaElement decl, QName qname) {
    if (decl.getQName().equals(qname)) {
      return decl;
    }
    // Example: decl declares head h, and the parsed name s has a global declaration whose
    // substitution group head is h. The loop visits s, then h, meets decl and returns s, so the
    // child is typed by s.
    XmlSchemaElement global = decl.getSchemaIndex().getXmlSchemaElementByQNameIfValid(qname);
    for (XmlSchemaElement head = global; head != null; head = head.getSubstitutionGroupHead()) {
      if (head == decl) {
        return global;
      }
    }
    return null;
  }

  private static XmlSimpleValue value(XmlTypeInstanceTypeDataImpl typeData, String text, Frame frame) {
    XmlSimpleValueValidationContext context = new XmlSimpleValueValidationContext();
    // Whitespace is collapsed by the type's rules before deserializing, and the same context is
    // passed on to validate.
    text = typeData.getSimpleValueValidator().collapseWhitespace(text, context);
    // The Frame is the namespace context, so QName values resolve prefixes in scope at this
    // element.
    XmlSimpleValue value = typeData.getSimpleValueFactory().deserialize(new XmlDeserializationContext(frame), text, false);
    XmlSimpleValueInternals.instance().validate(value, typeData.getSimpleValueValidator(), context);
    return value;
  }

  /** An open element: its text so far and in-scope namespaces (prefix to URI, "" the default). */
  private static class Frame implements NamespaceContext {
    final Frame _parent;
    final XmlElement _element;
    final XmlTypeInstanceTypeDataImpl _type;
    final Map<String, String> _namespaces;
    final StringBuilder _text = new StringBuilder();

    Frame(Frame parent, XmlElement element, Map<String, String> namespaces) {
      _parent = parent;
      _element = element;
      _type = (XmlTypeInstanceTypeDataImpl) element.get$TypeInstance().get$TypeData();
      _namespaces = namespaces;
    }

    public String getNamespaceURI(String prefix) {
      // An unbound prefix resolves to the empty string, meaning no namespace, not to null.
      return _namespaces.containsKey(prefix) ? _namespaces.get(prefix) : "";
    }

    public String getPrefix(String uri) {
      // Only prefix-to-URI lookup is supported; reverse lookups throw.
      throw new UnsupportedOperationException();
    }

    public Iterator<?> getPrefixes(String uri) {
      throw new UnsupportedOperationException();
    }
  }

  /** Builds the tree: typed from a root of the given type data, untyped where types are null or anyType. */
  private class Handler extends DefaultHandler {
    /**
     * Null means the whole document is parsed untyped.
     */
    private XmlElementTypeDataImpl _rootTypeData;
    private Frame _top;
    /**
     * Prefix mappings announced before the next startElement; they apply to that element only.
     */
    private Map<String, String> _newNamespaces;
    private Locator _locator = new LocatorImpl();
    private XmlElement _root;

    @Override
    public void setDocumentLocator(Locator locator) {
      _locator = locator;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
      if (_newNamespaces == null) {
        // The map starts as a copy of the parent's, so inherited prefixes stay visible and the
        // parent's map is never changed.
        _newNamespaces = _top == null ? new HashMap<String, String>() : new HashMap<String, String>(_top._namespaces);
      }
      _newNamespaces.put(prefix, uri);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      QName qname = new QName(uri, localName);
      XmlSchemaElement decl = null;
      // At the root, typing depends on whether root type data was given; below it, on whether the
      // parent type is anyType.
      boolean untyped = _top == null ? _rootTypeData == null : isAnyType(_top._type);
      if (!untyped) {
        // At the root the only candidate is the root declaration itself, as a non-plural child.
        for (XmlSchemaFlattenedChild child : _top == null ? Collections.singletonList(new XmlSchemaFlattenedChild(_rootTypeData.getXsdElement(), false)) : _top._type.getFlattenedChildren()) {
          // The first matching declaration wins; if none matches, the loop runs to the end, so a
          // wildcard anywhere in the list lets the element through untyped.
          untyped |= child.getElement() == null;
          if (child.getElement() != null && (decl = match(child.getElement(), qname)) != null) {
            break;
          }
        }
        if (decl == null && !untyped) {
          throw new SAXException("Unexpected element " + qname);
        }
      }
      // An element with no new prefixes shares its parent's map instead of copying it; a root with
      // none gets an empty map.
      Map<String, String> namespaces = _newNamespaces != null ? _newNamespaces : _top == null ? Collections.<String, String>emptyMap() : _top._namespaces;
      // Cleared so the mappings do not also apply to the next sibling.
      _newNamespaces = null;
      Frame frame = new Frame(_top, createElement(qname, decl == null ? null : decl.getTypeData(), namespaces), namespaces);
      for (int i = 0; i < attributes.getLength(); i++) {
        QName name = new QName(attributes.getURI(i), attributes.getLocalName(i));
        String text = attributes.getValue(i);
        // Raw text value, kept when the element is untyped or when the attribute is neither
        // declared nor xsi but the type allows any attribute.
        XmlSimpleValue value = new XmlSimpleValue(null, text, text);
        if (!isAnyType(frame._type)) {
          XmlSchemaAttribute attribute = frame._type.getAttributes().get(name);
          // In typed elements, xsi attributes are skipped and not stored; untyped elements keep
          // them.
          if (XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(name.getNamespaceURI())) {
            continue;
          } else if (attribute != null) {
            // A declared attribute is collapsed, deserialized and validated against the
            // attribute's own type.
            value = value(attribute.getType().getTypeData(), text, frame);
          } else if (!frame._type.isAnyAttributeAllowed()) {
            throw new SAXException("Unexpected attribute " + name + " in " + qname);
          }
        }
        frame._element.get$TypeInstance().set$AttributeSimpleValue(name, value);
      }
      // The first element becomes the root; later ones are attached to the open parent before
      // being pushed.
      if (_top == null) {
        _root = frame._element;
      } else {
        _top._element.get$TypeInstance().addChild(frame._element);
      }
      _top = frame;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // Text is buffered per frame because SAX may split it over several calls; text after a child
      // closes goes to the parent's buffer too.
      _top._text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      Frame frame = _top;
      // Popping first makes the parent current again for any characters that follow.
      _top = frame._parent;
      String text = frame._text.toString();
      if (isAnyType(frame._type)) {
        // Untyped content keeps the raw text; empty text gives no simple value.
        frame._element.set$SimpleValue(text.isEmpty() ? null : new XmlSimpleValue(null, text, text));
      } else if (frame._type.isSimpleTypeDescendent()) {
        XmlSchemaElement decl = frame._element.get$TypeData().getXsdElement();
        // Example: empty text with fixed "5" gives "5"; a fixed value wins over a default; with
        // neither, the empty string itself is deserialized and validated.
        text = !text.isEmpty() ? text : decl.fixedValue != null ? decl.fixedValue : decl.defaultValue != null ? decl.defaultValue : text;
        frame._element.set$SimpleValue(value(frame._type, text, frame));
      }
    }
  }
}
