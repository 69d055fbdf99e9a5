package gw.internal.xml.codegen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/** Writes generated files and copied resources under a destination folder. */
public class CodegenFileManager {
  /** Creates the package folders, writes the files in parallel and copies the resources to their relative paths. */
  public void parallelUpdate(List<GeneratedFileInfo> files, Collection<String> packages, List<ResourceDescriptor> resources, Path destination) throws IOException {
    // Every package folder is created, even one that gets no file.
    for (String pkg : packages) {
      Files.createDirectories(destination.resolve(pkg.replace('.', '/')));
    }
    try {
      // Files are written in parallel, so no two files may share a path. write also creates parent
      // folders itself.
      files.parallelStream().forEach(f -> write(destination.resolve(f.getRelativePath()), f.getBytes()));
      // Resources are written one after another, and only after every file succeeded.
      for (ResourceDescriptor resource : resources) {
        write(destination.resolve(resource.relativePath.toString()), resource.dataProvider.getBytes());
      }
    } catch (UncheckedIOException e) {
      // Unwrapped so the caller gets the original IOException. Writes that already finished stay
      // on disk.
      throw e.getCause();
    }
  }

  private static void write(Path path, byte[] bytes) {
    try {
      Files.createDirectories(path.getParent());
      Files.write(path, bytes);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
