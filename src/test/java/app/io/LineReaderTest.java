/*
 * Tests LineReader over ASCII byte streams with a chosen buffer capacity. LF and CRLF both end a
 * line, and an unterminated last line raises EOFException instead of being returned. Lines that
 * span several buffer refills come back whole, and the constructor rejects UTF-8 and a capacity of
 * zero.
 */
package app.io;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.Test;

public class LineReaderTest {
  /**
   * Wraps the string's ASCII bytes in a stream and passes cap as the buffer size in bytes.
   */
  private static LineReader reader(String s, int cap) {
    return new LineReader(new ByteArrayInputStream(s.getBytes(US_ASCII)), cap, US_ASCII);
  }

  @Test
  public void readsLfAndCrlfLinesThenEof() throws IOException {
    LineReader r = reader("a\nb\r\n\nc", 64);
    assertEquals("a", r.readLine());
    assertEquals("b", r.readLine());
    assertEquals("", r.readLine());
    assertThrows(EOFException.class, r::readLine); // "c" is unterminated
    // After the EOFException the reader reports that the end of the stream has been reached.
    assertTrue(r.isEndOfStream());
  }

  @Test
  public void linesSpanRefillsOfSmallBuffer() throws IOException {
    // [abc][def][g\na][b\r\n][xy\r][\n]
    LineReader r = reader("abcdefg\nab\r\nxy\r\n", 3);
    assertEquals("abcdefg", r.readLine());
    assertEquals("ab", r.readLine());
    assertEquals("xy", r.readLine()); // CR ends one chunk, LF starts the next
    assertThrows(EOFException.class, r::readLine);
  }

  @Test
  public void rejectsOtherCharsetsAndEmptyBuffer() {
    // The two-argument constructor is used here, so only the charset is under test and not the
    // capacity.
    assertThrows(IllegalArgumentException.class,
        () -> new LineReader(new ByteArrayInputStream(new byte[0]), UTF_8));
    // A buffer of no bytes would never reach the end of the stream.
    assertThrows(IllegalArgumentException.class, () -> reader("a\n", 0));
  }
}
