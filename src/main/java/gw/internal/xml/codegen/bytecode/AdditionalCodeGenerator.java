package gw.internal.xml.codegen.bytecode;

import org.objectweb.asm.ClassVisitor;

/**
 * Adds members to a generated element class, as SchemaIndex.generateAdditionalCode does for the
 * source generator.
 */
public interface AdditionalCodeGenerator {
  /**
   * Adds nothing; for element classes that need no extra members.
   */
  AdditionalCodeGenerator NO_OP = new AdditionalCodeGenerator() {
    @Override
    public void generate(ClassVisitor cw) {
    }
  };

  void generate(ClassVisitor cw);
}
