/*
 * Exposes the bytes of a Buffer's segment chain as a ByteString without copying them. The
 * constructor keeps a reference to each segment's array and builds a directory that maps offsets
 * in this string to positions in those arrays, and it marks each source Segment as shared. getByte
 * and rangeEquals binary-search the directory to find the segment that holds an offset.
 * toByteArray, hashCode and writeTo walk the segments in order. Most other operations build a flat
 * copy through snapshot and delegate to it.
 */
package bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  /**
   * Backing arrays, one per segment in chain order; they are referenced, not copied.
   */
  final transient byte[][] segments;
  /**
   * For n segments, directory[i] is the cumulative byte count through segment i, which is its
   * exclusive end offset in this string, and directory[n + i] is where segment i's bytes start in
   * its array; for example, segments of 5 bytes at pos 2 and 3 bytes at pos 0 give {5, 8, 2, 0}.
   */
  final transient int[] directory;

  SegmentedByteString(Buffer buffer, int byteCount) {
    // The inherited flat data is passed as null because the contents live in segments and
    // directory.
    super(null);

    // Walk through the buffer to count how many segments we'll need.
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);
    int offset = 0;
    int segmentCount = 0;
    // First pass only counts how many segments are needed to cover byteCount; the loop stops as
    // soon as offset reaches byteCount, so later segments are left out.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment. This should not happen!
      }
      offset += (s.limit - s.pos);
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += (s.limit - s.pos);
      // Clamping makes the last cumulative offset equal byteCount exactly; with byteCount 6 and
      // segments of 5 and 3 bytes the ends become {5, 6}, so only one byte of the second segment
      // belongs to this string.
      if (offset > byteCount) {
        offset = byteCount; // The last segment may hold more than byteCount bytes.
      }
      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // Flags the source segment because its array is now also referenced from here.
      s.shared = true;
      segmentCount++;
    }
  }

  /** Returns a copy as a non-segmented byte string. */
  private ByteString snapshot() {
    return new ByteString(toByteArray());
  }

  // Serialized as a plain byte string.
  private Object writeReplace() {
    return snapshot();
  }

  @Override public String utf8() {
    return snapshot().utf8();
  }

  @Override public String base64() {
    return snapshot().base64();
  }

  @Override public String hex() {
    return snapshot().hex();
  }

  @Override public ByteString toAsciiLowercase() {
    return snapshot().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return snapshot().toAsciiUppercase();
  }

  @Override public byte[] toByteArray() {
    // The total size is the last cumulative end offset.
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    int start = 0;
    for (int i = 0, segmentCount = segments.length; i < segmentCount; i++) {
      int pos = directory[segmentCount + i];
      int limit = directory[i];
      // limit - start is this segment's length within the string, and it is copied from the
      // segment's stored start position.
      System.arraycopy(segments[i], pos, result, segmentOffset, limit - start);
      segmentOffset += limit - start;
      start = limit;
    }
    return result;
  }

  @Override public ByteString toByteString() {
    return snapshot().toByteString();
  }

  @Override byte[] internalArray() {
    return toByteArray();
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // segmentOffset is the string offset at which the found segment begins.
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][(pos - segmentOffset) + segmentPos];
  }

  private int segmentIndex(int k) {
    // Searching for k + 1 among the end offsets finds the first segment whose end exceeds k; with
    // ends {5, 8}, k = 4 finds 5 at index 0, and k = 5 misses, giving insertion point 1 through
    // ~i.
    int i = Arrays.binarySearch(directory, 0, segments.length, k + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return snapshot().substring(beginIndex, endIndex);
  }

  @Override public ByteString reverse() {
    return snapshot().reverse();
  }

  @Override void writeTo(Buffer buffer) {
    int segmentCount = segments.length;
    int start = 0;
    for (int i = 0; i < segmentCount; i++) {
      int pos = directory[segmentCount + i];
      int limit = directory[i];
      int byteCount = limit - start;
      // Each new Segment wraps the existing array as shared and not owned, so the buffer reads
      // these bytes without a copy.
      Segment segment = new Segment(segments[i], pos, pos + byteCount,
          true /* shared */, false /* owner */);
      if (buffer.head == null) {
        // An empty buffer gets a one-element circular list.
        buffer.head = segment.next = segment.prev = segment;
      } else {
        // head.prev is the tail, so pushing there appends at the end of the buffer.
        buffer.head.prev.push(segment);
      }
      start = limit;
    }
    // After the loop, start equals the total size, so the buffer grows by exactly that many bytes.
    buffer.size += start;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // Only this string's range is checked here; the bounds of other are left to other.rangeEquals.
    if (offset < 0 || offset > size() - byteCount) return false;
    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      // The expression reduces to directory[segment] - offset, the bytes left in this segment from
      // offset, capped by byteCount.
      int count = Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset) - offset);
      // Converts the string offset into an index within the segment's array.
      int segmentPos = offset - segmentOffset + directory[segments.length + segment];
      if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, count)) {
        return false;
      }
      offset += count;
      otherOffset += count;
      byteCount -= count;
      segment++;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }
    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int count = Math.min(byteCount, segmentOffset + (directory[segment] - segmentOffset) - offset);
      int segmentPos = offset - segmentOffset + directory[segments.length + segment];
      if (!Util.arrayRangeEquals(segments[segment], segmentPos, other, otherOffset, count)) {
        return false;
      }
      offset += count;
      otherOffset += count;
      byteCount -= count;
      segment++;
    }
    return true;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      // Sizes are compared first, so rangeEquals runs over the whole length only when they match.
      return that.size() == size() && rangeEquals(0, that, 0, size());
    } else {
      return false;
    }
  }

  @Override public int hashCode() {
    // A cached value of 0 means not yet computed, so a string whose hash really is 0 is recomputed
    // on every call.
    int result = hashCode;
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      int segmentSize = nextSegmentOffset - segmentOffset;
      for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
        // The 31-based accumulation runs over the bytes in order, so where the segment boundaries
        // fall does not change the result.
        result = 31 * result + segment[i];
      }
      segmentOffset = nextSegmentOffset;
    }
    hashCode = result;
    return result;
  }

  @Override public String toString() {
    return snapshot().toString();
  }
}
