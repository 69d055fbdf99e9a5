/*
 * Describes one resource file by its path, relative URI and package. Equality, hashing, ordering
 * and toString all use relativePath alone, so two descriptors with the same relative URI are equal
 * even if their paths or packages differ.
 */
package gw.internal.xml.codegen;

import gw.internal.xml.PathBinaryDataProvider;

import java.net.URI;
import java.nio.file.Path;

public class ResourceDescriptor implements Comparable<ResourceDescriptor> {
  public final Path path;
  public final URI relativePath;
  public final String packageName;
  public final PathBinaryDataProvider dataProvider;

  public ResourceDescriptor(Path path, URI relativePath, String packageName) {
    this.path = path;
    this.relativePath = relativePath;
    this.packageName = packageName;
    // The data provider is built from the path as soon as the descriptor is created.
    this.dataProvider = new PathBinaryDataProvider(path);
  }

  @Override
  public int compareTo(ResourceDescriptor o) {
    return relativePath.compareTo(o.relativePath);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourceDescriptor)) {
      return false;
    }
    return relativePath.equals(((ResourceDescriptor) o).relativePath);
  }

  @Override
  public int hashCode() {
    return relativePath.hashCode();
  }

  @Override
  public String toString() {
    return relativePath.toString();
  }
}
