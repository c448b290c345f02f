/*
 * Holds only the list head and the total byte count that ByteString.writeTo updates.
 */
package bytes;

/** Bytes held in a circular list of segments starting at head (null when empty). */
final class Buffer {
  Segment head;
  long size;
}
