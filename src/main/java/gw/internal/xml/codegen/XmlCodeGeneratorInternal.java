package gw.internal.xml.codegen;

import gw.internal.xml.XmlSchemaUtil;

public class XmlCodeGeneratorInternal {
  /** "gw.xml.modules." + the module name as a Java identifier, first letter upper-cased. */
  public static String getXmlModuleClassName(String moduleName) {
    // Module names that makeJavaName maps to the same identifier get the same class name.
    return "gw.xml.modules." + XmlSchemaUtil.makeJavaName(moduleName, true);
  }
}
