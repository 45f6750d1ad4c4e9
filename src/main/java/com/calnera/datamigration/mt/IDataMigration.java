package com.calnera.datamigration.mt;

import java.util.Iterator;

import matrix.db.Context;

/**
 * Interface of the implementations that can be called with MTMainThread.
 * @param <T> type of object to be processed.
 */
public interface IDataMigration<T> {

    /**
     *
     * @return true if implementation supports multi-threading.
     *         false otherwise
     */
    public boolean supportMultiThreading();

    /**
     * Called once before any call to <code>createObjectProcessor</code> and
     * <code>createObjectIterator</code>
     * @param ctx     A matrix Context object.
     * @param implArg Command line arguments of the implementation.
     * @throws Exception
     */
    void init(Context ctx, MTParameters myParameters, String[] implArg) throws Exception;

    /**
     * @return An iterator whose <code>next</code> method should return
     *         one object to be sent to processors
     */
    public Iterator<T> createObjectIterator(Context ctx) throws Exception;

    /**
     * Called once after the last call to the object processors
     * @param ctx    A matrix Context object.
     * @throws Exception
     */
    void close(Context ctx) throws Exception;

    /**
     * @return An implementation dedicated to process the given objects.
     */
    public IDataMigrationProcessor<T> createObjectProcessor();
}
