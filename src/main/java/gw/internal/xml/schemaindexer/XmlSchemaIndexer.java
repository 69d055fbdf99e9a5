package gw.internal.xml.schemaindexer;

import gw.internal.xml.schema.XmlSchemaObject;

import java.util.List;
import java.util.Map;

/** Creates and registers the type data of a schema's declarations. */
public class XmlSchemaIndexer {
  public static void invokeIndexer(XmlSchemaObject schemaObject, String ownerName, List<String> ownerChain, boolean topLevel, boolean anonymous, XmlSchemaObject owner, boolean register, Map<Object, Object> state1, Map<Object, Object> state2, List<Runnable> todo) {
    throw new UnsupportedOperationException();
  }
}
