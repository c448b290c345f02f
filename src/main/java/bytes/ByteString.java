/*
 * Wraps a byte array and derives from it text, Base64 and lowercase hex forms, case-changed,
 * reversed and sliced copies, and range comparisons. Every method that returns bytes builds a new
 * array, so data is never written after construction. toByteArray hands out a copy, while
 * internalArray and writeTo give the array itself to the package. Equality compares contents
 * through rangeEquals, and the hash code is computed from the contents once and cached in
 * hashCode.
 */
package bytes;

import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** An immutable sequence of bytes. SegmentedByteString is the form that shares the segments of a Buffer. */
public class ByteString implements Serializable {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  final byte[] data;
  transient int hashCode; // 0 until computed

  ByteString(byte[] data) {
    this.data = data;
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public String base64() {
    return Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public String hex() {
    char[] result = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // The high nibble comes first. Masking after the shift drops the sign bits a negative byte
      // carries, so 0xAB (-85) gives 'a' then 'b'.
      result[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0xf];
      result[2 * i + 1] = HEX_DIGITS[data[i] & 0xf];
    }
    return new String(result);
  }

  public ByteString toAsciiLowercase() {
    // The shift is 32, so 'Q' (81) becomes 'q' (113). Bytes outside A to Z, including every
    // negative byte, are left alone.
    return changeCase('A', 'Z', 'a' - 'A');
  }

  public ByteString toAsciiUppercase() {
    return changeCase('a', 'z', 'A' - 'a');
  }

  private ByteString changeCase(char from, char to, int shift) {
    byte[] result = data.clone();
    for (int i = 0; i < result.length; i++) {
      if (result[i] >= from && result[i] <= to) result[i] = (byte) (result[i] + shift);
    }
    return new ByteString(result);
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  public ByteString toByteString() {
    return this;
  }

  byte[] internalArray() {
    return data;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public ByteString substring(int beginIndex, int endIndex) {
    // Both ends may equal the size and the end is exclusive, so substring(size, size) gives an
    // empty result.
    if (beginIndex < 0 || endIndex > data.length || beginIndex > endIndex) {
      throw new IllegalArgumentException("substring(" + beginIndex + ", " + endIndex + ") of size " + data.length);
    }
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public ByteString reverse() {
    byte[] result = new byte[data.length];
    for (int i = 0; i < data.length; i++) result[i] = data[data.length - 1 - i];
    return new ByteString(result);
  }

  /** Appends these bytes to the buffer as one shared segment. */
  void writeTo(Buffer buffer) {
    // Marked shared and not owner, so the buffer may neither write into nor append to this
    // string's array.
    Segment segment = new Segment(data, 0, data.length, true, false);
    if (buffer.head == null) {
      // An empty buffer gets a one-element ring whose next and prev point to the segment itself.
      buffer.head = segment.next = segment.prev = segment;
    } else {
      // head.prev is the tail of the ring, so pushing after it appends at the end.
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // Delegates to other with the roles swapped, so the bounds checks run against both arrays.
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Writing the bound as offset <= length - byteCount rather than offset + byteCount <= length
    // keeps the sum from overflowing.
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ByteString)) return false;
    ByteString that = (ByteString) o;
    // Size and contents are read through that's own methods rather than its data field, so a
    // subclass is compared by what it reports.
    return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Contents whose hash is 0 are hashed again on each call, and the result stays the same.
    return result != 0 ? result : (hashCode = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return "[hex=" + hex() + "]";
  }
}
