/*
 * Attaches annotations to ASM-generated fields, classes and methods through the matching visitor.
 * Each helper opens an annotation visitor, optionally sets element values and then calls visitEnd,
 * which ASM needs to finish the annotation. The IfDebug variants do this only when
 * XmlDiagnosticOutput.isDEBUG() is true.
 */
package gw.internal.xml.codegen.bytecode;

import gw.internal.xml.XmlDiagnosticOutput;
import gw.xml.codegen.XmlCodeGenerator;

import javax.annotation.Generated;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

public class AnnotationUtils
{
  public static void defineAnnotation( FieldVisitor fv, Class<?> annotationClass )
  {
    // The true flag makes the annotation visible at runtime to reflection, not just recorded in
    // the class file.
    AnnotationVisitor av = fv.visitAnnotation( Type.getDescriptor( annotationClass ), true );
    av.visitEnd();
  }

  public static void defineAnnotationIfDebug( FieldVisitor fv, Class<?> annotationClass )
  {
    if( XmlDiagnosticOutput.isDEBUG() )
    {
      defineAnnotation( fv, annotationClass );
    }
  }

  public static void defineGeneratedAnnotation( ClassVisitor cw )
  {
    AnnotationVisitor av = cw.visitAnnotation( Type.getDescriptor( Generated.class ), true );
    // Marks the class as generated, with XmlCodeGenerator's class name as the @Generated value.
    av.visit( "value", XmlCodeGenerator.class.getName() );
    av.visitEnd();
  }
  public static void defineGeneratedAnnotation( ClassVisitor cw, String artifact )
  {
    AnnotationVisitor av = cw.visitAnnotation( Type.getDescriptor( Generated.class ), true );
    av.visit( "value", XmlCodeGenerator.class.getName() );
    // The artifact text goes into @Generated's comments element, next to the generator name.
    av.visit( "comments", artifact );
    av.visitEnd();
  }

  public static void defineAnnotation( ClassVisitor cw, Class<?> annotationClass )
  {
    AnnotationVisitor av = cw.visitAnnotation( Type.getDescriptor( annotationClass ), true );
    av.visitEnd();
  }

  public static void defineAnnotationIfDebug( ClassVisitor cw, Class<?> annotationClass )
  {
    if( XmlDiagnosticOutput.isDEBUG() )
    {
      defineAnnotation( cw, annotationClass );
    }
  }

  public static void defineAnnotation( MethodVisitor mv, Class<?> annotationClass )
  {
    AnnotationVisitor av = mv.visitAnnotation( Type.getDescriptor( annotationClass ), true );
    av.visitEnd();
  }

  public static void defineAnnotationIfDebug( MethodVisitor mv, Class<?> annotationClass )
  {
    if( XmlDiagnosticOutput.isDEBUG() )
    {
      defineAnnotation( mv, annotationClass );
    }
  }

  public static void defineAnnotation( MethodVisitor mv, Class<?> annotationClass, Object value )
  {
    AnnotationVisitor av = mv.visitAnnotation( Type.getDescriptor( annotationClass ), true );
    // Sets the single "value" element; the object must be a kind ASM accepts as an annotation
    // value, such as a boxed primitive, String or Type.
    av.visit( "value", value );
    av.visitEnd();
  }

  public static void defineAnnotationIfDebug( MethodVisitor mv, Class<?> annotationClass, Object value )
  {
    if( XmlDiagnosticOutput.isDEBUG() )
    {
      defineAnnotation( mv, annotationClass, value );
    }
  }
}
