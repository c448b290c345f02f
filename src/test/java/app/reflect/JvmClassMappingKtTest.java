package app.reflect;

import static org.junit.Assert.assertEquals;

import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;

public class JvmClassMappingKtTest {
  @Test
  public void mapsPrimitiveToWrapperAndKeepsOtherClasses() {
    assertEquals(Integer.class, JvmClassMappingKtKt.getJavaObjectTypeJvmVm(JvmClassMappingKt.getKotlinClass(int.class)));
    assertEquals(Void.class, JvmClassMappingKtKt.getJavaObjectTypeJvmVm(JvmClassMappingKt.getKotlinClass(void.class)));
    assertEquals(String.class, JvmClassMappingKtKt.getJavaObjectTypeJvmVm(JvmClassMappingKt.getKotlinClass(String.class)));
  }
}
