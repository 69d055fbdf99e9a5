// Stand-in for the host's codegen API: a module of the host's build, with its source root and dependencies.
package com.guidewire.pl.codegen.api;

import java.nio.file.Path;
import java.util.List;

public interface CodegenModule {
  String getName();

  Path getSourceRoot();

  List<? extends CodegenModule> getDependencies();
}
