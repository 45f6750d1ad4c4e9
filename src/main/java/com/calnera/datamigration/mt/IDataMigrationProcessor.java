package com.calnera.datamigration.mt;

import java.util.List;

import matrix.db.Context;

/**
 * MTMainThread creates one instance per worker thread, each paired with its own frame context of
 * the main context. Each list passed to process holds at most nbObjsToCommit objects.
 */
public interface IDataMigrationProcessor<T> {

    /**
     * Called once, directly after the processor creation.
     * @param ctx An initialised effective matrix Context object,
     *            that can be used freely by the implementation.
     * @throws Exception If provided context does not fully work.
     */
    public void init(Context ctx) throws Exception;

    /**
     * Process deeply the provided objects.
     * @param ctx    An effective matrix Context object that can be used freely by the implementation
     *               , except for abort and commit.
     * @param objects   objects to process
     * @throws Exception
     */
    public void process(Context ctx, List<T> objects) throws Exception;

    /**
     * Called once after the last call to process
     * , and before closing the context object.
     * @param ctx
     * @throws Exception
     */
    public void close(Context ctx) throws Exception;
}
