/*
 * Reads text lines from a stream through one byte buffer, where bufferPos to bufferLimit is the
 * unread window. A line found whole in the window is decoded directly. One that spans refills is
 * gathered in a growing byte stream. Only Util.CHARSET is accepted. Reads and close lock on the
 * stream, and a null buffer marks the reader closed. End of input throws EOFException rather than
 * returning null.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

// Buffered reader for lines ending in LF or CRLF.
class LineReader implements Closeable {
  private final InputStream stream;
  private final Charset charset;

  private byte[] buffer;
  private int bufferPos;
  private int bufferLimit;

  public LineReader(InputStream stream, Charset charset) {
    this(stream, 8192, charset);
  }

  public LineReader(InputStream stream, int capacity, Charset charset) {
    if (stream == null || charset == null) {
      throw new NullPointerException();
    }
    if (capacity <= 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }

    // Only a charset equal to Util.CHARSET passes, whatever that constant holds.
    if (!charset.equals(Util.CHARSET)) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.stream = stream;
    this.charset = charset;
    this.buffer = new byte[capacity];
  }

  /**
   * At end of input it throws and leaves bufferPos and bufferLimit unchanged.
   */
  private void fillBuffer() throws IOException {
    int result = this.stream.read(this.buffer, 0, this.buffer.length);

    if (result == -1) {
      throw new EOFException();
    } else {
      this.bufferPos = 0;
      this.bufferLimit = result;
    }
  }

  /**
   * bufferLimit becomes -1 only in readLine's multi-chunk path, just before a refill.
   */
  public boolean isEndOfStream() {
    return this.bufferLimit == -1;
  }

  public void close() throws IOException {
    synchronized(this.stream) {
      // Nulling the buffer makes a second close do nothing and makes later readLine calls throw.
      if(this.buffer != null) {
        this.buffer = null;
        this.stream.close();
      }
    }
  }

  public String readLine() throws IOException {
    synchronized(this.stream) {
      if(this.buffer == null) {
        throw new IOException("LineReader is closed");
      } else {
        // Both fields start at 0, so the first call always reads from the stream.
        if(this.bufferPos >= this.bufferLimit) {
          this.fillBuffer();
        }

        for(int end = this.bufferPos; end != this.bufferLimit; ++end) {
          if(this.buffer[end] == '\n') {
            // A CR is dropped only if it lies inside the current window. For "ab\r\ncd" with
            // bufferPos 0, the LF is at 3, so the line is "ab" and bufferPos becomes 4.
            int lineEnd = end != this.bufferPos && this.buffer[end - 1] == '\r'?end - 1:end;
            String line = new String(this.buffer, this.bufferPos, lineEnd - this.bufferPos, this.charset.name());
            this.bufferPos = end + 1;
            return line;
          }
        }

        // Sized for the leftover bytes plus 80. toString trims one trailing CR, which covers a CR
        // and LF split across two refills.
        ByteArrayOutputStream out = new ByteArrayOutputStream(this.bufferLimit - this.bufferPos + 80) {
        @Override
        public String toString() {
            int length = (this.count <= 0 || this.buf[this.count - 1] != '\r') ? this.count : this.count - 1;

              try {
                return new String(this.buf, 0, length, LineReader.this.charset.name());
              } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
              }
            }
          };

        while(true) {
          out.write(this.buffer, this.bufferPos, this.bufferLimit - this.bufferPos);
          // Marks the window empty before refilling, so isEndOfStream is true if the refill hits
          // end of input.
          this.bufferLimit = -1;
          this.fillBuffer();

         for(int end = this.bufferPos; end != this.bufferLimit; ++end) {
            if(this.buffer[end] == '\n') {
              // When the LF is the first byte of the new chunk, nothing more is copied.
              if(end != this.bufferPos) {
                out.write(this.buffer, this.bufferPos, end - this.bufferPos);
              }

              this.bufferPos = end + 1;
              String line = out.toString();
              return line;
            }
          }
        }
      }
    }
  }
}
