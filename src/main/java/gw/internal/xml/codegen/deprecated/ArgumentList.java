/*
 * Collects argument strings in the order they are added and joins them as a comma-separated list.
 */
package gw.internal.xml.codegen.deprecated;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ArgumentList {
  private final List<String> _arguments = new ArrayList<String>();

  public void add(String argument) {
    _arguments.add(argument);
  }

  @Override
  public String toString() {
    // e.g. "a" then "b" gives "a, b"; with no arguments the result is empty.
    return String.join(", ", _arguments);
  }
}
