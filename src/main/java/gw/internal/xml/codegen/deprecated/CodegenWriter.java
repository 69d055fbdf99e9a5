/*
 * Builds Java source text as an ordered list of segments, where each segment is either a String or
 * a ClassRef for a referenced type. The print and println methods add text, and the append
 * variants do the same but return the writer for chaining. appendClassRef peels array suffixes and
 * generic arguments down to plain type names. buildResult joins all segments, preceded by a
 * package line when appendPackage was called.
 */
package gw.internal.xml.codegen.deprecated;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class CodegenWriter
{
  // todo: This needs to be rewritten if used
  private static final boolean USE_IMPORTS = false;

  /**
   * Taken from the running JVM, so the generated text uses the platform's line endings.
   */
  private final String _lineSeparator = System.getProperty( "line.separator" );

  /**
   * Holds only Strings and ClassRefs; buildResult casts any non-ClassRef segment to String.
   */
  private final List<Object> _segments = new ArrayList<Object>();
  private final Set<ClassRef> _imports = new HashSet<ClassRef>();
  private String _packageName;
  private String _className;

  public void println()
  {
    _segments.add( _lineSeparator );
  }

  public CodegenWriter appendln()
  {
    println();
    return this;
  }

  public void println( String s )
  {
    print( s );
    println();
  }

  public CodegenWriter appendln( String s )
  {
    println( s );
    return this;
  }

  public void print( String s )
  {
    if( s == null )
    {
      // A null argument is written as the text "null", like PrintStream.print.
      s = "null";
    }
    _segments.add( s );
  }

  public CodegenWriter append( String s )
  {
    print( s );
    return this;
  }

  public void print( char c )
  {
    // The char becomes a String because buildResult casts every non-ClassRef segment to String.
    _segments.add( c + "" );
  }

  public CodegenWriter append( char c )
  {
    print( c );
    return this;
  }

  public CodegenWriter appendClassRef( Class cls )
  {
    // Arrays recurse on the component type and then add "[]", e.g. int[][] gives "int", "[]",
    // "[]"; primitives are written by name.
    if( cls.isArray() )
    {
      return appendClassRef( cls.getComponentType() ).append( "[]" );
    }
    if( isPrimitive( cls ) )
    {
      return append( cls.getName() );
    }
    return appendClassRef( new ClassRef( cls ) );
  }

  public CodegenWriter appendClassRef( String clsName )
  {
    // Suffixes are stripped one at a time, so "a.B[][]" appends a.B and then "[]" twice.
    if( clsName.endsWith( "[]" ) )
    {
      appendClassRef( clsName.substring( 0, clsName.length() - 2 ) );
      return append( "[]" );
    }
    if( isPrimitive( clsName ) )
    {
      return append( clsName );
    }
    if( clsName.contains( "<" ) )
    {
      return appendParameterizedClassRef( clsName );
    }
    // A non-primitive name without generics must contain a dot, or the ClassRef constructor
    // throws.
    return appendClassRef( new ClassRef( clsName ) );
  }

  public CodegenWriter appendPackage( String packageName )
  {
    _packageName = packageName;
    return this;
  }

  public CodegenWriter appendThisClassName( String simpleName )
  {
    append( simpleName );
    _className = simpleName;
    return this;
  }

  /**
   * For "java.util.List<foo.Qux, bar.Qux>", the raw type java.util.List becomes a ClassRef, the
   * text between the first '<' and the final character is split on commas, and each trimmed part
   * is appended, giving "java.util.List<foo.Qux,bar.Qux>".
   */
  private CodegenWriter appendParameterizedClassRef( String clsName )
  {
    // List<foo.Qux,bar.Qux>
    int openAngleBracket = clsName.indexOf( '<' );
    String typeName = clsName.substring( 0, openAngleBracket );
    appendClassRef( typeName );
    append( "<" );
    String remainder = clsName.substring( openAngleBracket + 1, clsName.length() - 1 );
    String[] parts = remainder.split( "," );
    for( int i = 0; i < parts.length; i++ )
    {
      if( i > 0 )
      {
        append( "," );
      }
      appendClassRef( parts[i].trim() );
    }
    append(">");
    return this;
  }

  private boolean isPrimitive( Class cls )
  {
    if( cls.isArray() )
    {
      return isPrimitive( cls.getComponentType() );
    }
    return cls.isPrimitive();
  }

  private static final Set<String> PRIMITIVE_NAMES =
    new HashSet<>( Arrays.asList( "boolean", "byte", "char", "double", "float", "int", "long", "short", "void" ) );

  private boolean isPrimitive( String clsName )
  {
    return PRIMITIVE_NAMES.contains( clsName );
  }

  private CodegenWriter appendClassRef( ClassRef classRef )
  {
    _segments.add( classRef );
    return this;
  }

  public String buildResult()
  {
    StringBuilder sb = new StringBuilder();
    if( _packageName != null )
    {
      // The package declaration comes first, followed by one blank line.
      sb.append( "package " ).append( _packageName ).append( ";" ).append( _lineSeparator ).append( _lineSeparator );
    }
    ImportMap importMap = null;
    for( Object segment : _segments )
    {
      // Type references are written here using the simple or fully qualified name chosen below.
      if( segment instanceof ClassRef )
      {
        if( importMap != null && importMap.canUseUnqualified( (ClassRef) segment ) )
        {
          sb.append( ((ClassRef)segment)._simpleName );
        }
        else
        {
          sb.append( ((ClassRef)segment)._fqn );
        }
      }
      else
      {
        sb.append( (String) segment );
      }
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return buildResult();
  }

  /**
   * A type reference kept as fully qualified name, simple name and package; equality and hashing
   * use only the fully qualified name.
   */
  private static class ClassRef
  {
    private String _fqn;
    private String _simpleName;
    private String _packageName;

    private ClassRef( Class cls )
    {
      _fqn = cls.getName();
      _simpleName = cls.getSimpleName();
      _packageName = cls.getPackage().getName();
    }

    private ClassRef( String fqn )
    {
      // Splits at the last dot: "foo.bar.Qux" gives package "foo.bar" and simple name "Qux"; a
      // name with no dot is rejected.
      int lastDot = fqn.lastIndexOf( '.' );
      if( lastDot == -1 )
      {
        throw new IllegalArgumentException( "Cannot create a ClassRef for simple name " + fqn );
      }
      _fqn = fqn;
      _simpleName = fqn.substring( lastDot + 1 );
      _packageName = fqn.substring( 0, lastDot );
    }

    @Override
    public boolean equals( Object o )
    {
      if( this == o )
      {
        return true;
      }
      if( o == null || getClass() != o.getClass() )
      {
        return false;
      }

      ClassRef classRef = (ClassRef) o;

      if( !_fqn.equals( classRef._fqn ) )
      {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode()
    {
      return _fqn.hashCode();
    }
  }

  private static class ImportMap
  {
    private Set<String> _classesToImport;
    private Set<String> _classesToNotQualify;
    private String _thisClassFqn;

    private ImportMap( String thisPackage, String thisClass, Set<ClassRef> allReferencedClasses )
    {
      _thisClassFqn = thisPackage + "." + thisClass;
      _classesToImport = new HashSet<String>();
      _classesToNotQualify = new HashSet<String>();
      Set<String> importedSimpleNames = new HashSet<String>();
      importedSimpleNames.add( thisClass );
      _classesToNotQualify.add( _thisClassFqn );
      for( ClassRef ref : allReferencedClasses )
      {
        if( !importedSimpleNames.contains( ref._simpleName ) &&
            ref._packageName.equals( thisPackage ) )
        {
          importedSimpleNames.add( ref._simpleName );
          _classesToNotQualify.add( ref._fqn );
        }
      }
      for( ClassRef ref : allReferencedClasses )
      {
        if( !importedSimpleNames.contains( ref._simpleName ) )
        {
          importedSimpleNames.add( ref._simpleName );
          _classesToNotQualify.add( ref._fqn );
          _classesToImport.add( ref._fqn );
        }
      }
    }

    private boolean isJavaLangConflict( String simpleName )
    {
      try
      {
        Class.forName( "java.lang." + simpleName );
        return true;
      }
      catch( ClassNotFoundException e )
      {
        return false;
      }
    }

    public List<String> getTypesToImport()
    {
      ArrayList<String> imports = new ArrayList<String>( _classesToImport );
      Collections.sort( imports );
      return imports;
    }

    public boolean canUseUnqualified( ClassRef classRef )
    {
      return _classesToNotQualify.contains( classRef._fqn );
    }
  }
}
