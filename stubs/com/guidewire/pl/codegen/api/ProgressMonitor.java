// Stand-in for the host's codegen API: the progress monitor the host hands to code generators.
package com.guidewire.pl.codegen.api;

import java.nio.file.Path;

public interface ProgressMonitor {
  void info(String message);

  void warn(String message);

  void checkCanceled();

  void error(Path path, int line, int column, String message);

  void error(Path path, int line, int column, String message, Throwable cause);
}
