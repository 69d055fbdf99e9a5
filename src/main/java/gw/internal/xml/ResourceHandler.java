/*
 * Loads resource-handler classes reflectively by class name when this class initializes, and
 * groups the instances into per-target lists that GenTarget exposes. The static block first builds
 * the wsdl list by instantiating each named class. The xsd list is then filtered from those
 * instances rather than loaded again, so an xsd handler is present only if it loaded for the wsdl
 * list. Handlers that fail to load are logged and skipped. GenTarget maps a target string to a
 * handler list, a set of file extensions and a test on a schema resource's index type.
 */
package gw.internal.xml;

import gw.internal.xml.module.Resource;
import gw.internal.xml.module.SchemaResource;
import gw.internal.xml.module.XmlModule;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ResourceHandler
{
  private static final Logger LOG = LoggerFactory.getLogger( XmlModule.class );

  public static List<ResourceHandler> XSDHANDLERS;

  public static List<ResourceHandler> WSDLHANDLERS;

  private static List<String> xsdhandlers = Arrays.asList( "gw.internal.xml.XmlSchemaResourceHandler" );

  private static List<String> wsdlhandlers = Arrays.asList( "gw.internal.xml.XmlSchemaResourceHandler",
                                                            "gw.internal.xml.ws.WsdlResourceHandler",
                                                            "gw.internal.xml.gx.GxResourceHandler" );

  private static List<String> xsdextensions =  Arrays.asList( ".xsd", ".xsdi" );

  private static List<String> wsdlextensions = Arrays.asList( ".wsdl", ".gx" );

  private static List<String> xmlextensions = Arrays.asList( ".xsd", ".xsdi", ".wsdl", ".gx" );

  /**
   * WSDLHANDLERS must be built before the xsd list is filtered from it, and the GenTarget
   * constants read both fields in their constructors.
   */
  static
  {
    WSDLHANDLERS = initializeResourceHandlers( wsdlhandlers );
    XSDHANDLERS = initializeResourceHandlers( xsdhandlers, WSDLHANDLERS );
  }

  public static enum GenTarget
  {

    /**
     * Applies only to resources whose schema index is an XmlSchemaIndex; the wsdl constant takes
     * exactly the opposite case.
     */
    xsd( XSDHANDLERS )
    {
      @Override
      public boolean isApplicable( SchemaResource schemaResource )
      {
        return schemaResource.getSchemaIndex() instanceof XmlSchemaIndex;
      }

      @Override
      public List<String> extensions()
      {
        return xsdextensions;
      }
    },

    wsdl( WSDLHANDLERS )
    {
      @Override
      public boolean isApplicable( SchemaResource schemaResource )
      {
        return !(schemaResource.getSchemaIndex() instanceof XmlSchemaIndex);
      }

      @Override
      public List<String> extensions()
      {
        return wsdlextensions;
      }
    },

    /**
     * Reuses the wsdl list, which already holds every loaded handler because the xsd list is a
     * subset of it.
     */
    all( WSDLHANDLERS )
    {
      @Override
      public boolean isApplicable( SchemaResource schemaResource )
      {
        return true;
      }

      @Override
      public List<String> extensions()
      {
        return xmlextensions;
      }

      @Override
      public String key()
      {
        return "";
      }
    };

    private List<ResourceHandler> _handlers;

    private GenTarget( List<ResourceHandler> handlers )
    {
      _handlers = Collections.unmodifiableList( handlers );
    }

    /**
     * Strips a leading "gen" only when something follows it, then matches constant names ignoring
     * case. For example, "genxsd" gives xsd. "gen", null, unknown names, and "GenWsdl" (whose
     * prefix check is case-sensitive) all fall back to all.
     */
    public static GenTarget fromString( String genTarget )
    {
      String genT = (genTarget != null && genTarget.startsWith( "gen" ) && genTarget.length() > 3)
                    ? genTarget.substring( 3 )
                    : genTarget;

      return Stream.of( GenTarget.values() ).filter( gt -> gt.name().equalsIgnoreCase( genT ) ).findAny().orElse( all );
    }

    public List<ResourceHandler> handlers()
    {
      return _handlers;
    }

    public String key()
    {
      return name();
    }

    public abstract boolean isApplicable( SchemaResource schemaResource );

    /**
     * Matches against the lower-cased path, so "Types.XSD" counts as .xsd; for all, any of the
     * four extensions matches.
     */
    public boolean isIncluded( Path path )
    {
      String p = path.toString();
      for( String ext : extensions() )
      {
        if( p.toLowerCase().endsWith( ext ) )
        {
          return true;
        }
      }
      return false;
    }

    public abstract List<String> extensions();
  }

  public abstract Resource processResource( String resourceUrl, BinaryDataProvider bdp, String moduleName, XmlModule module )
    throws URISyntaxException, IOException;

  /**
   * Keeps the already-built instances whose runtime class name is listed, in the order of the
   * loaded list, without instantiating anything again.
   */
  private static List<ResourceHandler> initializeResourceHandlers( List<String> handlerList, List<ResourceHandler> loaded )
  {
    return Collections.unmodifiableList(
      loaded.stream().filter( h -> handlerList.contains( h.getClass().getName() ) )
        .collect( Collectors.toList() ) );
  }

  /**
   * Initializes each class through XmlModule's class loader and calls its no-arg constructor. Any
   * exception is logged with the simple class name, e.g. "GxResourceHandler", and the loop moves
   * on.
   */
  private static List<ResourceHandler> initializeResourceHandlers( List<String> handlerList )
  {
    List<ResourceHandler> handlers = new ArrayList<ResourceHandler>();
    for( String handlerClass : handlerList )
    {
      try
      {
        Class<?> handler = Class.forName( handlerClass, true, XmlModule.class.getClassLoader() );
        handlers.add( (ResourceHandler)handler.newInstance() );
      }
      catch( Exception e )
      {
        LOG.warn( "Handler " + handlerClass.substring( handlerClass.lastIndexOf( '.' ) + 1 ) + " was not loaded" );
      }
    }

    return Collections.unmodifiableList( handlers );
  }

}
