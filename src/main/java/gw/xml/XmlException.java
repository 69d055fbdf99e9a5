package gw.xml;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * An XML or schema failure. The message is the pattern for the key in gw/xml/XmlException.properties
 * filled with the arguments.
 */
public class XmlException extends RuntimeException {
  /**
   * Loaded once with the class, so a missing bundle makes every constructor unusable.
   */
  private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("gw.xml.XmlException");
  /**
   * Null until setPath is called; the constructors never set it.
   */
  private Path _path;

  public XmlException(Throwable cause, String key, Object... args) {
    // An unknown key throws MissingResourceException here; MessageFormat treats single quotes in
    // the pattern as escapes.
    super(MessageFormat.format(MESSAGES.getString(key), args), cause);
  }

  public XmlException(String key, Object... args) {
    this(null, key, args);
  }

  public Path getPath() {
    return _path;
  }

  public void setPath(Path path) {
    _path = path;
  }
}
