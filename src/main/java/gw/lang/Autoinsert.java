/*
 * A runtime-retained marker annotation with no members.
 */
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Autoinsert {
}
