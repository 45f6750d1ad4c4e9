// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

// The base of what a query returns.
public class ErrorObject {
}
