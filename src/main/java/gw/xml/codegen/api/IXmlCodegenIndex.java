package gw.xml.codegen.api;

/**
 * Declares no members; any class can implement it without adding methods.
 */
public interface IXmlCodegenIndex {
}
