package gw.internal.xml;

import gw.xml.XmlElement;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/** The bytes of a schema file and the schema documents in them. */
public class SchemaSource {
  private final BinaryDataProvider _data;

  public SchemaSource(BinaryDataProvider data) {
    _data = data;
  }

  public BinaryDataProvider getBinaryDataProvider() {
    return _data;
  }

  /** The schema documents, parsed untyped. */
  public List<XmlElement> getSchemas() throws IOException {
    // Always one document per source; the bytes are read and parsed again on each call, nothing is
    // kept.
    return Collections.singletonList(XmlElementInternals.instance().parseUntyped(_data.getBytes()));
  }

  public Path getFilePath() {
    // Null for any provider other than PathBinaryDataProvider.
    return _data instanceof PathBinaryDataProvider ? ((PathBinaryDataProvider) _data).getPath() : null;
  }
}
