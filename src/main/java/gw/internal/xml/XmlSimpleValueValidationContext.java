/*
 * Carries no state; the validation calls shown here pass null wherever this context is taken.
 */
package gw.internal.xml;

public class XmlSimpleValueValidationContext {
}
