/*
 * Builds a Buffer by hand from three segments whose readable bytes are padded on both sides, then
 * wraps it as a SegmentedByteString. It checks that text, hex, substring, equality in both
 * directions, hashing and byte access match a plain ByteString of the same bytes.
 */
package bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SegmentedByteStringTest {
  @Test
  public void segmentsReadAsOnePlainByteString() {
    byte[] text = "héllo, Wörld!".getBytes(StandardCharsets.UTF_8);
    ByteString plain = new ByteString(text);
    // Three segments, each with bytes around it that are not part of the string.
    Buffer buffer = new Buffer();
    // The cut points split the UTF-8 bytes into three slices. Cut 2 falls between the two bytes of
    // é, so decoding has to join bytes across segments.
    int[] cuts = {0, 2, 9, text.length};
    for (int i = 0; i < 3; i++) {
      byte[] data = new byte[cuts[i + 1] - cuts[i] + 4];
      System.arraycopy(text, cuts[i], data, 3, cuts[i + 1] - cuts[i]);
      // With pos 3 and limit length - 1, the three bytes before the copied slice and the one after
      // it are never read.
      Segment s = new Segment(data, 3, data.length - 1, false, true);
      // The first segment links to itself; each later one is pushed after the tail (head.prev),
      // which keeps the circular list in order.
      if (buffer.head == null) buffer.head = s.next = s.prev = s; else buffer.head.prev.push(s);
      buffer.size += s.limit - s.pos;
    }
    ByteString segmented = new SegmentedByteString(buffer, text.length);

    assertEquals(plain.utf8(), segmented.utf8());
    assertEquals(plain.hex(), segmented.hex());
    assertEquals(plain.substring(1, 10), segmented.substring(1, 10));
    assertEquals(plain, segmented);
    assertEquals(segmented, plain);
    assertEquals(plain.hashCode(), segmented.hashCode());
    assertEquals(text[8], segmented.getByte(8));
    // toAsciiUppercase changes only ASCII letters, so é and ö stay as they are in the expected
    // text.
    assertFalse(segmented.equals(plain.toAsciiUppercase()));
    assertEquals("HéLLO, WöRLD!", segmented.toAsciiUppercase().utf8());
  }
}
