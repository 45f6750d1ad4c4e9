package com.calnera.datamigration.mt;

import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class MTWorkerThread extends Thread {

    private final XLogger _log = XLoggerFactory.getXLogger(getClass());
    private final IDataMigrationProcessor<Object> impl;
    private final boolean continueOnError;
    private final IErrorNotifier errorNotifier;
    private final Context context;
    private boolean active = true;
    private Throwable throwable = null;

    /**
     * Worker thread constructor.
     *
     * @param target
     * @param name
     * @param ctx
     * @param impl
     * @param errorNotifier
     * @param continueOnError
     */
    MTWorkerThread(Runnable target, String name, Context ctx,
            IDataMigrationProcessor<?> impl, IErrorNotifier errorNotifier, boolean continueOnError) {
        super(target, name);
        this.context = ctx;
        this.errorNotifier = errorNotifier;
        this.impl = (IDataMigrationProcessor<Object>) impl;
        this.continueOnError = continueOnError;
    }

    /**
     * Initialize current thread: Start transaction and call impl.init(ctx)
     *
     * Call impl.init() in a transaction.
     */
    void init() throws Exception {
        _log.debug("{}.init()", getName());
        MatrixUtils.startTransaction(this.context, true);
        this.impl.init(context);
    }

    /**
     * Read by MTMainThread
     *
     * @return First throwable received by this thread.
     */
    Throwable getThrowable() {
        return throwable;
    }

    /**
     * Process a list of objects.
     *
     * The transaction is committed after the call to process and a new one is started.
     *
     * @param objects
     */
    void process(List objects) {
        if (active) {
            try {
                this.impl.process(this.context, objects);
                MatrixUtils.commitTransaction(this.context);
                MatrixUtils.startTransaction(this.context, true);
            } catch (Throwable t) {
                _log.catching(t);
                if (throwable == null) {
                    throwable = t;
                }
                errorNotifier.notifyError();

                if (!continueOnError) {
                    _log.info("thread deactivation");
                    active = false;
                }
            }
        }
        if (!active) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Close this thread.
     *
     * Calls impl.close() then Commit or abort ongoing transaction
     * @param commit true to commit, false to abort.
     */
    void close(boolean commit) throws Exception {

        this.impl.close(context);

        if (commit) {
            MatrixUtils.commitTransaction(this.context);
            _log.debug("MTWorkerThread:close impl.close(context) succeeded : commitTransaction ");
        } else {
            MatrixUtils.abortTransaction(this.context);
            _log.debug("MTWorkerThread:close impl.close(context) failed : abortTransaction ");
        }
        MatrixUtils.shutdownContext(this.context);
        _log.info("close thread {}", getName());
    }
}
