/*
 * One node of the ring that Buffer.head enters. pos and limit bound the readable bytes, and the
 * two flags decide whether data may be written or extended.
 */
package bytes;

/** A run of bytes data[pos..limit) in a Buffer's circular, doubly linked list of segments. */
final class Segment {
  final byte[] data;
  int pos;
  int limit;
  /** True when another segment or byte string also uses data, so it must not be written. */
  boolean shared;
  /** True when this segment owns data and may append to it. */
  boolean owner;
  Segment next;
  Segment prev;

  Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Inserts segment right after this one and returns it. */
  Segment push(Segment segment) {
    // These four links place segment between this and the old next, so next must already be
    // non-null, as in any ring.
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
