package gw.internal.xml.schemaindexer;

import gw.internal.xml.SchemaIndex;
import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.XmlSchemaFlattenedChild;
import gw.internal.xml.XmlSchemaPropertyType;
import gw.internal.xml.XmlSchemaUtil;
import gw.internal.xml.XmlTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.deprecated.SourceCodeGeneratingXmlAttributeTypeDataImpl;
import gw.internal.xml.deprecated.SourceCodeGeneratingXmlElementTypeDataImpl;
import gw.internal.xml.deprecated.SourceCodeGeneratingXmlTypeInstanceTypeDataImpl;
import gw.internal.xml.schema.XmlSchemaAny;
import gw.internal.xml.schema.XmlSchemaAttribute;
import gw.internal.xml.schema.XmlSchemaAttributeGroup;
import gw.internal.xml.schema.XmlSchemaComplexType;
import gw.internal.xml.schema.XmlSchemaElement;
import gw.internal.xml.schema.XmlSchemaGroup;
import gw.internal.xml.schema.XmlSchemaGroupRef;
import gw.internal.xml.schema.XmlSchemaModelGroup;
import gw.internal.xml.schema.XmlSchemaObject;
import gw.internal.xml.schema.XmlSchemaParticle;
import gw.internal.xml.schema.XmlSchemaSimpleType;
import gw.internal.xml.schema.XmlSchemaType;
import gw.xml.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Creates and registers the type data of a schema's declarations, each named after its declaration
 * and the declarations it sits in, and registers each complex type's flattened children and their
 * plurality. It resolves references between schema objects but asks no other schema index for type
 * data.
 */
public class XmlSchemaIndexer {
  /**
   * Indexes a declaration and the anonymous ones inside it.
   *
   * @param ownerName the name chain of the declaration an anonymous one sits in ("" at top level)
   * @param anonymous true for a declaration inside another (local element, anonymous type)
   * The other parameters (owner chain and declaration, top-level and register flags, scratch maps, and
   * work to run after indexing) are part of the call SchemaIndex makes; this indexer needs none of them.
   */
  public static void invokeIndexer(XmlSchemaObject schemaObject, String ownerName, List<String> ownerChain, boolean topLevel, boolean anonymous, XmlSchemaObject owner, boolean register, Map<Object, Object> state1, Map<Object, Object> state2, List<Runnable> todo) {
    // Any other schema object, such as a group, attribute group or wildcard, gets no type data
    // here.
    if (schemaObject instanceof XmlSchemaElement) {
      indexElement((XmlSchemaElement) schemaObject, ownerName, anonymous);
    } else if (schemaObject instanceof XmlSchemaType) {
      indexType((XmlSchemaType) schemaObject, ownerName, anonymous);
    } else if (schemaObject instanceof XmlSchemaAttribute) {
      indexAttribute((XmlSchemaAttribute) schemaObject, ownerName);
    }
  }

  private static String javaName(String localName) {
    return XmlSchemaUtil.makeJavaName(localName, true);
  }

  private static boolean generatesSources(SchemaIndex index) {
    // Source-generating element and attribute data is used only when the module is a codegen
    // module that asks for generated sources.
    return index.getModule() instanceof XmlCodegenModule && ((XmlCodegenModule) index.getModule()).generateXmlSources();
  }

  private static void register(SchemaIndex index, String name, final XmlTypeDataImpl typeData) {
    // The factory ignores the name it is given and always returns this typeData.
    index.getTypeDataRegistry().registerType(name, typeName -> typeData);
  }

  private static void indexElement(final XmlSchemaElement element, String ownerName, final boolean anonymous) {
    final SchemaIndex index = element.getSchemaIndex();
    // A local element in owner chain "Order" gets the chain "Order_" + javaName(local name) under
    // package.anonymous.elements. A global element gets package + "." + javaName(local name). A
    // reference uses the global element's local name.
    String chain = (anonymous ? ownerName + "_" : "") + javaName(element.getQName().getLocalPart());
    String name = index.getPackageName() + (anonymous ? ".anonymous.elements." : ".") + chain;
    // The inline type is registered before the element, under the element's own chain as its whole
    // name.
    if (element.inlineType != null) {
      indexType(element.inlineType, chain, true);
    }
    // For a reference, this is the global element's type.
    XmlSchemaType type = element.getType();
    register(index, name, generatesSources(index)
      ? new SourceCodeGeneratingXmlElementTypeDataImpl(name, type, element, anonymous, index, null)
      : new XmlElementTypeDataImpl(name, type, element, anonymous, index, null));
  }

  private static void indexAttribute(XmlSchemaAttribute attribute, String ownerName) {
    SchemaIndex index = attribute.getSchemaIndex();
    // A local attribute carries its owner chain. A top-level attribute carries only its own name.
    String chain = (attribute.topLevel ? "" : ownerName + "_") + javaName(attribute.getQName().getLocalPart());
    if (attribute.inlineType != null) {
      indexType(attribute.inlineType, chain, true);
    }
    // Only top-level attributes get attribute type data. A local attribute is indexed only for its
    // inline type.
    if (attribute.topLevel) {
      String name = index.getPackageName() + ".attributes." + chain;
      register(index, name, generatesSources(index)
        ? new SourceCodeGeneratingXmlAttributeTypeDataImpl(name, attribute, attribute.getDefaultValue())
        : new XmlAttributeTypeDataImpl(name, attribute, attribute.getDefaultValue()));
    }
  }

  private static void indexType(XmlSchemaType type, String ownerName, boolean anonymous) {
    SchemaIndex index = type.getSchemaIndex();
    // An anonymous type takes the owner's chain as its whole name. For example, the inline type of
    // element chain Order_Item is Order_Item under anonymous.types.complex.
    String chain = anonymous ? ownerName : javaName(type.getName());
    String kind = type instanceof XmlSchemaSimpleType ? "simple." : "complex.";
    // For example, package.types.simple.<chain> for a named simple type and
    // package.anonymous.types.complex.<chain> for an anonymous complex type.
    String name = index.getPackageName() + (anonymous ? ".anonymous.types." : ".types.") + kind + chain;
    // Types of every codegen module: a source-mode element of a dependent module writes their accessors
    register(index, name, index.getModule() instanceof XmlCodegenModule
      ? new SourceCodeGeneratingXmlTypeInstanceTypeDataImpl(index, name, type, anonymous)
      : new XmlTypeInstanceTypeDataImpl(index, name, type, anonymous));
    if (type instanceof XmlSchemaSimpleType) {
      XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType) type;
      // Only the type's own enumeration facets are read. A type whose enumeration comes only from
      // its base gets no enum data here.
      if (!simpleType.getFacet("enumeration").isEmpty()) {
        String enumName = index.getPackageName() + (anonymous ? ".anonymous.enums." : ".enums.") + chain;
        register(index, enumName, new XmlEnumerationTypeDataImpl(index, enumName, simpleType));
      }
      // Anonymous parts get suffixed chains, for example Color_Base, Color_Item, or Color_Member2
      // for a union's second inline member.
      indexInlineType(simpleType.inlineBaseType, chain + "_Base");
      indexInlineType(simpleType.inlineItemType, chain + "_Item");
      for (int i = 0; i < simpleType.inlineMemberTypes.size(); i++) {
        indexType(simpleType.inlineMemberTypes.get(i), chain + "_Member" + (i + 1), true);
      }
      // Simple types have no children, so nothing is flattened or registered for them.
      return;
    }
    // Anything not simple is taken to be complex. The cast throws ClassCastException for any other
    // subclass.
    XmlSchemaComplexType complexType = (XmlSchemaComplexType) type;
    // Local elements and attributes of the content model are named after this type's chain.
    indexLocals(complexType.particle, chain);
    indexLocalAttributes(complexType.attributes, chain);
    List<XmlSchemaFlattenedChild> children = new ArrayList<XmlSchemaFlattenedChild>();
    // When the type extends a complex base, the base's children come first.
    flatten(complexType, children);
    Map<Pair<XmlSchemaPropertyType, QName>, Boolean> plurality = new LinkedHashMap<Pair<XmlSchemaPropertyType, QName>, Boolean>();
    // Wildcard children have no element, so they get no plurality entry.
    for (XmlSchemaFlattenedChild child : children) {
      if (child.getElement() != null) {
        // flatten keeps each element QName once, so each key is put only once.
        plurality.put(new Pair<XmlSchemaPropertyType, QName>(XmlSchemaPropertyType.ELEMENT, child.getElement().getQName()), child.isPlural());
      }
    }
    index.registerFlattenedChildrenBySchemaType(type, children);
    index.registerChildrenPluralityBySchemaType(type, plurality);
  }

  private static void indexInlineType(XmlSchemaSimpleType type, String name) {
    if (type != null) {
      indexType(type, name, true);
    }
  }

  /** Local elements of a content model; those of a group of this schema index are named after the group, once. */
  private static void indexLocals(XmlSchemaParticle particle, String ownerName) {
    if (particle instanceof XmlSchemaModelGroup) {
      for (XmlSchemaParticle item : ((XmlSchemaModelGroup) particle).items) {
        indexLocals(item, ownerName);
      }
    } else if (particle instanceof XmlSchemaElement) {
      XmlSchemaElement element = (XmlSchemaElement) particle;
      // References are skipped because they have no declaration of their own. An element that
      // already has type data is skipped, so the locals of a group used by two types are
      // registered once.
      if (element.refName == null && SchemaIndex.getTypeDataBySchemaObject(element) == null) {
        indexElement(element, ownerName, true);
      }
    } else if (particle instanceof XmlSchemaGroupRef) {
      XmlSchemaGroup group = ((XmlSchemaGroupRef) particle).getGroup();
      // Only groups of this schema index are indexed here. Their locals are named after the group,
      // not after the type that refers to it.
      if (group.getSchemaIndex() == particle.getSchemaIndex()) {
        indexLocals(group.particle, javaName(group.name.getLocalPart()));
      }
    }
  }

  private static void indexLocalAttributes(List<XmlSchemaAttribute> attributes, String ownerName) {
    for (XmlSchemaAttribute attribute : attributes) {
      // References are skipped because they have no declaration of their own.
      if (attribute.refName == null) {
        indexAttribute(attribute, ownerName);
      }
    }
  }

  /**
   * The children a complex type allows, its base's first when it extends it. A child is plural when
   * it or an enclosing group may occur more than once, or its name occurs twice.
   */
  public static void flatten(XmlSchemaComplexType type, List<XmlSchemaFlattenedChild> children) {
    // For example, a base with children a and b, extended with c, gives a, b, c.
    XmlSchemaType base = type.getBaseType();
    // Only an extension inherits the base's children. A restriction restates its whole content
    // model, so its base is not flattened.
    if (type.extension && base instanceof XmlSchemaComplexType) {
      flatten((XmlSchemaComplexType) base, children);
    }
    flatten(type.particle, false, children);
  }

  private static void flatten(XmlSchemaParticle particle, boolean plural, List<XmlSchemaFlattenedChild> children) {
    // Empty content and a group with no model group add nothing.
    if (particle == null) {
      return;
    }
    // Plurality passes down from enclosing groups. For example, a sequence with maxOccurs 2 makes
    // its maxOccurs-1 element plural, and unbounded (Integer.MAX_VALUE) counts the same way.
    plural |= particle.maxOccurs > 1;
    if (particle instanceof XmlSchemaModelGroup) {
      for (XmlSchemaParticle item : ((XmlSchemaModelGroup) particle).items) {
        flatten(item, plural, children);
      }
    } else if (particle instanceof XmlSchemaGroupRef) {
      // A group reference is expanded in place, and its own maxOccurs carries into the group's
      // content.
      flatten(((XmlSchemaGroupRef) particle).getGroup().particle, plural, children);
    } else if (particle instanceof XmlSchemaAny) {
      // A wildcard has a null element, so it is never merged with another child.
      children.add(new XmlSchemaFlattenedChild(null, plural));
    } else {
      // Children are compared by the global element a reference names, so a reference and a local
      // element with the same QName merge.
      XmlSchemaElement element = ((XmlSchemaElement) particle).getRef();
      for (int i = 0; i < children.size(); i++) {
        XmlSchemaElement other = children.get(i).getElement();
        // A repeated QName turns the first entry plural in place and adds nothing. For example,
        // sequence (a, b, a) gives a (plural), b.
        if (other != null && other.getQName().equals(element.getQName())) {
          children.set(i, new XmlSchemaFlattenedChild(other, true));
          return;
        }
      }
      children.add(new XmlSchemaFlattenedChild(element, plural));
    }
  }

  /**
   * The attributes a complex type or attribute group allows, from groups included; prohibited ones
   * removed. Returns whether one of the groups, at any depth, has an anyAttribute.
   */
  public static boolean collectAttributes(List<XmlSchemaAttribute> attributes, List<QName> attributeGroupRefs, SchemaIndex index, Map<QName, XmlSchemaAttribute> result) {
    // Groups are collected before this list's attributes. An attribute declared here therefore
    // overrides a same-named one from a group, and a prohibited use here removes the group's.
    boolean anyAttribute = false;
    for (QName groupName : attributeGroupRefs) {
      XmlSchemaAttributeGroup group = index.getXmlSchemaAttributeGroupByQName(groupName);
      // A nested group is resolved through its own schema index. The non-short-circuit | makes
      // every nested group get collected even once anyAttribute is true.
      anyAttribute |= group.anyAttribute | collectAttributes(group.attributes, group.attributeGroupRefs, group.getSchemaIndex(), result);
    }
    for (XmlSchemaAttribute attribute : attributes) {
      if ("prohibited".equals(attribute.use)) {
        // Removing by QName only affects attributes already collected from groups or earlier in
        // this list.
        result.remove(attribute.getQName());
      } else {
        result.put(attribute.getQName(), attribute);
      }
    }
    return anyAttribute;
  }
}
