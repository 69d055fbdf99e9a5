package gw.internal.xml;

public final class XmlDiagnosticOutput {
  /** Debug mode: set the system property gw.xml.debug to true. */
  public static boolean isDEBUG() {
    // Read on every call, so setting the property at runtime takes effect at once.
    return Boolean.getBoolean("gw.xml.debug");
  }
}
