/*
 * Pairs one generated file's bytes with its path relative to the output folder and whether it is a
 * compiled class or source.
 */
package gw.internal.xml.codegen;

public class GeneratedFileInfo {
  public enum Type {
    CLASS, SOURCE
  }

  private final byte[] _bytes;
  private final String _relativePath;
  private final Type _type;

  public GeneratedFileInfo(byte[] bytes, String relativePath, Type type) {
    _bytes = bytes;
    _relativePath = relativePath;
    _type = type;
  }

  public byte[] getBytes() {
    return _bytes;
  }

  public String getRelativePath() {
    return _relativePath;
  }

  public Type getType() {
    return _type;
  }
}
