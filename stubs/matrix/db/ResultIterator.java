// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

// What the query iterators share: they walk a list of results until closed.
class ResultIterator<T> {
    private final Iterator<T> results;
    private boolean closed = false;

    ResultIterator(List<T> results) {
        this.results = results.iterator();
    }

    public boolean hasNext() {
        return !closed && results.hasNext();
    }

    public T next() throws MatrixException {
        if (!hasNext()) {
            throw new MatrixException(closed ? "Query iterator is closed" : "No more results");
        }
        return results.next();
    }

    public void close() {
        closed = true;
    }
}
