/*
 * Wraps matrix Context operations used by the migration threads, logging each call at debug level.
 * It maps the numeric transaction type to an enum and turns a failed commit check into a
 * MatrixException, so callers handle both cases through exceptions.
 */
package com.calnera.datamigration.mt;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class MatrixUtils {

    private static final XLogger _log = XLoggerFactory.getXLogger(
            MatrixUtils.class);

    /**
     * Values mirror transaction types 0 to 3 returned by Context.getTransactionType.
     */
    enum TransactionState {

        INACTIVE, READ, UPDATE, ABORTING
    }

    /**
     * Duplicate ctx in order to have TransactionContext for a thread.
     *
     * @param ctx
     * @param name
     * @return Duplicated Context
     * @throws MatrixException
     */
    static Context cloneContext(Context ctx, String name) throws MatrixException {
        _log.debug("{}.cloneContext()", ctx);
        return ctx.getFrameContext(name);
    }

    static TransactionState getTransactionState(Context ctx) throws MatrixException {
        _log.debug("{}.getTransactionState()", ctx);
        // Example: type 2 maps to UPDATE; any value outside 0 to 3 throws.
        switch (ctx.getTransactionType()) {
            case 0:
                return TransactionState.INACTIVE;
            case 1:
                return TransactionState.READ;
            case 2:
                return TransactionState.UPDATE;
            case 3:
                return TransactionState.ABORTING;
            default:
                throw new MatrixException("Unexpected transaction type: " + ctx.getTransactionType());
        }
    }

    static void startTransaction(Context ctx, boolean isUpdate) throws MatrixException {
        _log.debug("{}.startTransaction({})", ctx, isUpdate);
        // isUpdate selects an update transaction; worker threads pass true, the main thread false.
        ctx.start(isUpdate, true, true);
    }

    static void commitTransaction(Context ctx) throws MatrixException {
        _log.debug("{}.commitTransaction()", ctx);
        // A false result from commitWithCheck becomes an exception, so a worker's process catch
        // block records it as an error.
        if (!ctx.commitWithCheck()) {
            throw new MatrixException("Transaction commit failed.");
        }
    }

    static void abortTransaction(Context ctx) throws MatrixException {
        _log.debug("{}.abortTransaction()", ctx);
        ctx.abort();
    }

    static void shutdownContext(Context ctx) throws MatrixException {
        _log.debug("{}.shutdownContext()", ctx);
        ctx.shutdown();
    }
}
