/*
 * Presents the simple values of a node's child elements as a list of plain objects. The backing
 * list of child elements is fetched from the node by substitution group at construction. Reads
 * unwrap each element's simple value after passing it through reserializeSimpleValueIfNecessary
 * with this list's factory. add builds a new child of the configured element type, converts and
 * validates the value against the child's runtime type, then appends the child to the node.
 */
package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.internal.xml.validator.XmlSimpleValueValidator;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.util.AbstractList;
import java.util.List;

public class SimpleValueList
  extends AbstractList<Object>
{

  private final List<XmlElement> _items;
  private final XmlTypeInstance _node;
  private final XmlSimpleValueFactory _simpleValueFactory;
  private final XmlSimpleValueValidator _simpleValueValidator;
  private final XmlElementTypeDataImpl _xmlSchemaElementTypeData;

  public SimpleValueList( XmlTypeInstance node, XmlSimpleValueFactory simpleValueFactory, XmlSimpleValueValidator simpleValueValidator, XmlElementTypeDataImpl xmlSchemaElementTypeData )
  {
    _node = node;
    // get, size, clear and remove all act on this fetched list, while add goes through the node
    // instead.
    _items = XmlTypeInstanceInternals.instance()._getChildrenBySubstitutionGroup( node, xmlSchemaElementTypeData );
    _simpleValueFactory = simpleValueFactory;
    _simpleValueValidator = simpleValueValidator;
    _xmlSchemaElementTypeData = xmlSchemaElementTypeData;
  }

  @Override
  public Object get( int index )
  {
    XmlElement element = _items.get( index );
    return getElementSimpleValue(element);
  }

  /**
   * Both a null element and an element without a simple value read as null.
   */
  private Object getElementSimpleValue(XmlElement element) {
    if (element == null)
      {
        return null;
      }

    XmlSimpleValue simpleValue = element.get$SimpleValue();
    if( simpleValue == null )
    {
      return null;
    }
    simpleValue = XmlSimpleValueInternals.instance().reserializeSimpleValueIfNecessary(
      simpleValue, _simpleValueFactory, null );

    return simpleValue.getValue();
  }

  @Override
  public int size()
  {
    return _items.size();
  }

  @Override
  public boolean add( Object value )
  {
    XmlElement child;

    try
    {
      // Instantiated reflectively from the element type's class; any failure is rethrown unchecked
      // before the node is touched.
      child = (XmlElement)_xmlSchemaElementTypeData.asClass().newInstance();
    }
    catch( Exception ex )
    {
      throw new RuntimeException( ex );
    }

    XmlSimpleValue simpleValue = null;
    // A null value skips conversion and validation, and the child is added with a null simple
    // value.
    if( value != null )
    {
      XmlTypeInstanceTypeDataImpl staticTypeData = _xmlSchemaElementTypeData.getXmlTypeInstanceTypeData();
      XmlTypeInstanceTypeDataImpl runtimeTypeData = (XmlTypeInstanceTypeDataImpl)child.get$TypeInstance().get$TypeData();
      XmlSimpleValueValidationContext context = new XmlSimpleValueValidationContext();

      // If the runtime factory's value type can hold the static factory's values, the value is
      // built directly, with strings whitespace-collapsed first. Otherwise it is rendered to a
      // string by the static factory, collapsed, and deserialized by the runtime factory.
      if( runtimeTypeData.getSimpleValueFactory().getValueType().isAssignableFrom(
        staticTypeData.getSimpleValueFactory().getValueType() ) )
      {
        XmlSimpleValueFactory factory = runtimeTypeData.getSimpleValueFactory();

        if( value instanceof String )
        {
          value = runtimeTypeData.getSimpleValueValidator().collapseWhitespace( (String)value, context );
        }

        simpleValue = factory.makeSimpleValue( value );
      }
      else
      {
        String newValue = staticTypeData.getSimpleValueFactory().makeSimpleValue( value ).getStringValue();
        newValue = runtimeTypeData.getSimpleValueValidator().collapseWhitespace( newValue, context );
        simpleValue = runtimeTypeData.getSimpleValueFactory()
          .deserialize( new XmlDeserializationContext( null ), newValue, false );
      }
      // Validation reuses the context filled during whitespace collapsing and runs against the
      // runtime type's validator.
      XmlSimpleValueInternals.instance().validate( simpleValue, runtimeTypeData.getSimpleValueValidator(), context );

    }
    child.set$SimpleValue( simpleValue );
    // Attached only once the value is valid, so a failing value leaves the node as it was.
    _node.addChild( child );


    // Always reports a change, as the List contract requires of add.
    return true;
  }

  @Override
  public void clear()
  {
    _items.clear();
  }

  @Override
  public Object remove( int index )
  {
    // Returns the removed element's simple value, or null when it had none.
    return getElementSimpleValue(_items.remove( index ));
  }
}
