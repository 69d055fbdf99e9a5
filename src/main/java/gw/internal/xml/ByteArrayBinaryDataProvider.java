/*
 * Serves an in-memory byte array as binary data. It rejects a null or zero-length array at
 * construction and then returns that same array on every call.
 */
package gw.internal.xml;

import java.io.IOException;

public class ByteArrayBinaryDataProvider implements BinaryDataProvider
{
  private final byte[] _bytes;

  public ByteArrayBinaryDataProvider( byte[] bytes )
  {
    if( bytes == null || bytes.length < 1 )
    {
      throw new IllegalArgumentException( "Empty content" );
    }
    _bytes = bytes;
  }

  @Override
  public byte[] getBytes()
    throws IOException
  {
    return _bytes;
  }

}
