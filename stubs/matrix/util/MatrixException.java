// Stand-in for the Matrix API (matrix.util), written from this project's calls; the real API cannot be had here.
package matrix.util;

public class MatrixException extends Exception {

    public MatrixException(String message) {
        super(message);
    }
}
