/*
 * Runtime-retained annotation holding a single string, which reflection reads through value().
 */
package gw.xml.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RenamedTo {
  String value();
}
