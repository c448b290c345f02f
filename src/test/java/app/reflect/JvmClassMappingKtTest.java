/*
 * Checks that getJavaObjectType turns the KClass of a primitive, including void, into its boxed
 * class and returns any other class unchanged.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;

public class JvmClassMappingKtTest {
  @Test
  public void mapsPrimitiveToWrapperAndKeepsOtherClasses() {
    assertEquals(Integer.class, JvmClassMappingKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
    assertEquals(Void.class, JvmClassMappingKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(void.class)));
    assertEquals(String.class, JvmClassMappingKtKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
  }
}
