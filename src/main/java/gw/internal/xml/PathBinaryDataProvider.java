/*
 * Reads a file's bytes lazily on the first request and removes every carriage-return byte, so CR
 * LF line endings become LF. The filtered result is cached in a volatile field for later calls.
 */
package gw.internal.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class PathBinaryDataProvider implements BinaryDataProvider
{
  private final Path _path;
  private volatile byte[] _bytes;

  public PathBinaryDataProvider( Path path )
  {
    _path = path;
  }

  @Override
  public byte[] getBytes()
    throws IOException
  {
    // Concurrent first calls may each read the file; the volatile write makes whichever array is
    // stored last visible to all threads.
    if( _bytes == null )
    {
      byte[] bytes = Files.readAllBytes( _path );
      ByteArrayOutputStream baos = new ByteArrayOutputStream( bytes.length );
      for( int i = 0; i < bytes.length; ++i )
      {
        byte b = bytes[i];
        if( b != 0x0D ) // 0x0D is CR
        {
          baos.write( b );
        }
      }
      _bytes = baos.toByteArray();
    }
    return _bytes;
  }

  public Path getPath()
  {
    return _path;
  }

}
