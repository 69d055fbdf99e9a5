/*
 * Splits a class name at its last dot: the package before it, the simple name after; with no dot,
 * the package is empty.
 */
package gw.internal.xml.util;

public final class ClassUtil {
  public static String getPackage(String className) {
    int dot = className.lastIndexOf('.');
    return dot < 0 ? "" : className.substring(0, dot);
  }

  public static String getNameNoPackage(String className) {
    return className.substring(className.lastIndexOf('.') + 1);
  }
}
