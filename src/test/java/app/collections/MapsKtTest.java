/*
 * Checks mapOf and mapCapacity from MapsKtKt. A repeated key keeps its first position but takes
 * the last value, an empty mapOf returns the shared empty map, and capacity is checked at its
 * extremes.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Map;
import kotlin.Pair;
import org.junit.Test;

public class MapsKtTest {
  @Test
  public void mapOfKeepsLastValueOfRepeatedKeyInFirstOrder() {
    Map<String, Integer> map = MapsKtKt.mapOf(new Pair<>("a", 1), new Pair<>("b", 2), new Pair<>("a", 3));
    assertEquals(Arrays.asList("a", "b"), Arrays.asList(map.keySet().toArray()));
    assertEquals(Integer.valueOf(3), map.get("a"));
    assertSame(MapsKtKt.emptyMap(), MapsKtKt.mapOf());
    assertEquals(0, MapsKtKt.mapOf().size());
  }

  @Test
  public void mapCapacityAtItsBounds() {
    assertEquals(1, MapsKtKt.mapCapacity(0));
    // Sizes below 3 get one more than the size; from 3 up the result is size + size/3. So 3 gives
    // 4, and (1<<30)-1 gives 1073741823 + 357913941 = 1431655764.
    assertEquals(3, MapsKtKt.mapCapacity(2));
    assertEquals(4, MapsKtKt.mapCapacity(3));
    assertEquals(1431655764, MapsKtKt.mapCapacity((1 << 30) - 1));
    // From 1<<30 up the result is Integer.MAX_VALUE.
    assertEquals(Integer.MAX_VALUE, MapsKtKt.mapCapacity(1 << 30));
  }
}
