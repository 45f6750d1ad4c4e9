/*
 * Adapts a Matrix RelationshipQueryIterator into a standard Iterator of RelationshipWithSelect
 * that is also AutoCloseable. Callers can loop over relationship query results and let
 * try-with-resources close the underlying query.
 */
package com.calnera.datamigration.mt;

import java.util.Iterator;

import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

public class IteratorAdapterForRO implements Iterator<RelationshipWithSelect>, AutoCloseable {

    private final RelationshipQueryIterator iter;

    public IteratorAdapterForRO(RelationshipQueryIterator iter) {
        this.iter = iter;
    }

    @Override
    public boolean hasNext() {
        return iter.hasNext();
    }

    @Override
    public RelationshipWithSelect next() {
        try {
            return iter.next();
        } catch (MatrixException e) {
            // MatrixException is checked and Iterator.next cannot declare it, so it is wrapped
            // unchecked with the original as its cause.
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
