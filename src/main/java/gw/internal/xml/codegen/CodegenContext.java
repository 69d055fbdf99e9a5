package gw.internal.xml.codegen;

import com.guidewire.pl.codegen.api.ProgressMonitor;

/** The monitor of the code generation running now; the command line sets it. */
public class CodegenContext {
  /**
   * Volatile so a monitor set on one thread is seen by generator threads. It is null until set.
   */
  private static volatile ProgressMonitor _monitor;

  public static ProgressMonitor getMonitor() {
    return _monitor;
  }

  public static void setMonitor(ProgressMonitor monitor) {
    _monitor = monitor;
  }
}
