package gw.xml.codegen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The command line code generator for an XML module. */
public class XmlCodeGenerator {
  /** The schema source folders looked for under a studio or gradle module root. */
  public static final List<String> SOURCE_ROOTS = Collections.unmodifiableList(Arrays.asList("src/main/resources", "src/main/xsd"));

  public static void main(String[] args) {
    throw new UnsupportedOperationException();
  }
}
