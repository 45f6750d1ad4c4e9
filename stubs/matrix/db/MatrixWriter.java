// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.io.Writer;

// Writes to the MQL session's output: standard output here.
public class MatrixWriter extends Writer {

    public MatrixWriter(Context ctx) {
    }

    @Override
    public void write(char[] buffer, int offset, int length) {
        System.out.print(new String(buffer, offset, length));
    }

    @Override
    public void flush() {
        System.out.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
