/*
 * A runtime-retained annotation whose class value defaults to Callable.class.
 */
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;

@Retention(RetentionPolicy.RUNTIME)
public @interface Autocreate {
  Class<?> value() default Callable.class;
}
