/*
 * Command-line generator: reads flags, builds a module from a root folder and its dependency
 * paths, converts it to an XML codegen module and writes classes and sources into two output
 * folders. run does all the work and returns an exit code. main calls System.exit only for a
 * non-zero code, so success lets the JVM end normally. ConsoleMonitor is installed as the shared
 * codegen monitor before conversion starts.
 */
package gw.xml.codegen;

import com.guidewire.pl.codegen.api.CodegenModule;
import com.guidewire.pl.codegen.api.ProgressMonitor;

import gw.internal.xml.ResourceHandler;
import gw.internal.xml.codegen.CodegenContext;
import gw.internal.xml.codegen.CodegenFileManager;
import gw.internal.xml.codegen.ResourceCodeGenerator;
import gw.internal.xml.codegen.XmlCodegenModule;
import gw.internal.xml.codegen.XmlModuleConverter;
import gw.internal.xml.codegen.deprecated.DeprecatedCodegenUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The command line code generator for an XML module. */
public class XmlCodeGenerator {
  /** The schema source folders looked for under a studio or gradle module root. */
  public static final List<String> SOURCE_ROOTS = Collections.unmodifiableList(Arrays.asList("src/main/resources", "src/main/xsd"));

  public static void main(String[] args) {
    int rc = run(args);
    if (rc != 0) {
      System.exit(rc);
    }
  }

  /** Runs the generator; returns the exit code (0 ok, 1 failed, 2 wrong usage). */
  public static int run(String[] args) {
    ResourceHandler.GenTarget genTarget = ResourceHandler.GenTarget.all;
    boolean verbose = false;
    boolean copyResources = false;
    List<CliModule> deps = new ArrayList<>();
    int i = 0;
    // Flags are read only while arguments start with a dash; the first plain argument stops flag
    // parsing, and i then points at the positional paths.
    for (; i < args.length && args[i].startsWith("-"); i++) {
      if (args[i].matches("-gen(xsd|wsdl|all)")) {
        genTarget = ResourceHandler.GenTarget.fromString(args[i].substring(1));
      } else if (args[i].equals("-verbose")) {
        verbose = true;
      } else if (args[i].equals("-copyResources")) {
        copyResources = true;
      } else if (args[i].equals("-deps") && i + 1 < args.length) {
        // each dependency depends on the ones listed before it
        for (Path dep : DeprecatedCodegenUtil.pathStringToList(args[++i])) {
          // Each dependency gets a copy of the list built so far, so later additions stay out of
          // earlier lists: for x then y, x gets [] and y gets [x].
          deps.add(new CliModule(dep, new ArrayList<>(deps)));
        }
      } else {
        // An unknown flag, or -deps given as the last argument, ends in usage and exit code 2.
        return usage();
      }
    }
    // Exactly three positionals must remain, for example "-verbose r c s" gives i=1 and 4-1=3.
    if (args.length - i != 3) {
      return usage();
    }
    try {
      ProgressMonitor monitor = new ConsoleMonitor();
      CodegenContext.setMonitor(monitor);
      XmlCodegenModule module = new XmlModuleConverter(verbose, monitor, false, false, () -> null, genTarget)
        .toXmlCodegenModule(new CliModule(Paths.get(args[i]), deps), Collections.emptyList());
      // A null module is reported as a missing descriptor and gives exit code 1, not 2.
      if (module == null) {
        System.err.println("No gwxmlmodule.xml found in " + args[i]);
        return 1;
      }
      new ResourceCodeGenerator(verbose, copyResources, monitor, genTarget, Paths.get(args[i + 1]), Paths.get(args[i + 2]), new CodegenFileManager())
        .generateCode(module.getFilteredSchemaResourceDescriptors(), module);
      return 0;
    } catch (Throwable t) {
      // Any Throwable, errors included, gives exit code 1; the stack trace is printed only under
      // -verbose.
      System.err.println("Error: " + DeprecatedCodegenUtil.getCombinedMessages(t));
      if (verbose) {
        System.err.println(DeprecatedCodegenUtil.getStackTrace(t));
      }
      return 1;
    }
  }

  private static int usage() {
    System.err.println("Usage: XmlCodeGenerator [-genxsd|-genwsdl|-genall] [-verbose] [-copyResources] [-deps <path list>] <moduleRoot> <classesDir> <sourcesDir>");
    return 2;
  }

  /** A module of a folder or jar. */
  private static class CliModule implements CodegenModule {
    private final Path _root;
    private final List<CliModule> _dependencies;

    CliModule(Path root, List<CliModule> dependencies) {
      _root = root;
      _dependencies = dependencies;
    }

    public String getName() {
      // The name is the last segment of the absolute, normalized root, so a root of "." takes the
      // current folder's name.
      return _root.toAbsolutePath().normalize().getFileName().toString();
    }

    public Path getSourceRoot() {
      return _root;
    }

    public List<CliModule> getDependencies() {
      return _dependencies;
    }
  }

  private static class ConsoleMonitor implements ProgressMonitor {
    public void info(String message) {
      System.out.println(message);
    }

    public void warn(String message) {
      System.err.println("Warning: " + message);
    }

    /**
     * Never signals cancellation, so a console run cannot be cancelled.
     */
    public void checkCanceled() {
    }

    public void error(Path path, int line, int column, String message) {
      System.err.println(path + ":" + line + ":" + column + ": " + message);
    }

    public void error(Path path, int line, int column, String message, Throwable cause) {
      // The cause is dropped; only the position and the message are printed.
      error(path, line, column, message);
    }
  }
}
