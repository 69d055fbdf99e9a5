package gw.internal.xml.codegen;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/** Writes generated files and copied resources under a destination folder. */
public class CodegenFileManager {
  /** Creates the package folders, writes the files in parallel and copies the resources to their relative paths. */
  public void parallelUpdate(List<GeneratedFileInfo> files, Collection<String> packages, List<ResourceDescriptor> resources, Path destination) throws IOException {
    throw new UnsupportedOperationException();
  }
}
