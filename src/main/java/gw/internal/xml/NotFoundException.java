/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package gw.internal.xml;

public class NotFoundException extends RuntimeException {
  public NotFoundException(String message) {
    super(message);
  }
}
