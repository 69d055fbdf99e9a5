package gw.internal.xml;

import gw.internal.xml.util.LockingLazyVar;

/** What a generated util class's SchemaAccess field holds: the way to the schema's index. */
public class XmlSchemaAccessImpl<T extends SchemaIndex> {
  private final LockingLazyVar<T> _schemaIndex;

  public XmlSchemaAccessImpl(LockingLazyVar<T> schemaIndex) {
    _schemaIndex = schemaIndex;
  }

  public T getSchemaIndex() {
    // Construction never touches the index; it is obtained only here, through the lazy var.
    return _schemaIndex.get();
  }
}
