/*
 * Wraps a Matrix PathQueryIterator so its PathWithSelect results can be walked as a standard
 * Iterator and released with try-with-resources. Reads and close pass straight through to the
 * wrapped query iterator.
 */
package com.calnera.datamigration.mt;

import java.util.Iterator;

import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;

public class IteratorAdapterForPO implements Iterator<PathWithSelect>, AutoCloseable {

    private final PathQueryIterator iter;

    public IteratorAdapterForPO(PathQueryIterator iter) {
        this.iter = iter;
    }

    @Override
    public boolean hasNext() {
        return iter.hasNext();
    }

    @Override
    public PathWithSelect next() {
        try {
            return iter.next();
        } catch (MatrixException e) {
            // Iterator.next cannot declare checked exceptions, so the MatrixException is rethrown
            // unchecked with the original kept as its cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() throws Exception {
        iter.close();
    }

}
