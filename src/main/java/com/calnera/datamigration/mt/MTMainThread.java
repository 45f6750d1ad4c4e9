/*
 * Runs a batch data migration by feeding objects from an IDataMigration iterator to a fixed pool
 * of worker threads, each with its own cloned matrix Context, its own processor and its own update
 * transaction. The main thread initialises the implementation, prestarts the pool, cuts the
 * iterator into batches of nbObjsToCommit and pushes each batch as a Task. When the queue is full
 * it sleeps and retries. Workers report errors through notifyError, which sets a shared flag the
 * main thread polls after each push and while waiting for termination. On success workers commit
 * and close; on any throwable the pool is stopped immediately and workers abort.
 */
package com.calnera.datamigration.mt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Acting as ThreadFactory and RejectedExecutionHandler lets the executor build MTWorkerThread
 * instances and report full queues back to the pushing loop.
 */
public class MTMainThread implements ThreadFactory, RejectedExecutionHandler, IErrorNotifier {

    private final XLogger _log = XLoggerFactory.getXLogger(getClass());
    private final int nbThread;
    private final int queueSize;
    private final int rejectDelay;
    private final int terminationDelay;
    private final int nbObjsToCommit;
    private final IDataMigration<?> impl;
    private final Context context;
    /**
     * Being false, a worker whose processor fails deactivates itself instead of handling later
     * batches.
     */
    private final boolean continueOnError = false;
    private final String[] implArgs;
    /**
     * Set once the pool is prestarted; newThread refuses to create threads after that point.
     */
    private boolean initDone = false;
    private final MTParameters myParameters;
    /**
     * Volatile because worker threads write it through notifyError while the main thread reads it.
     */
    private volatile boolean failed = false;
    private Runnable currentTask = null;
    /**
     * Written by rejectedExecution, which ThreadPoolExecutor runs on the thread that called
     * execute, so only the main thread touches it.
     */
    private boolean rejected = false;
    private List<MTWorkerThread> threadList = new ArrayList<>();
    private int threadCpt = 0;
    /**
     * Counts objects accepted by the executor, including any whose processing later fails.
     */
    private long nbObjectsSentTreated = 0;

    public long getMTnbObjectsTreated() {
        return nbObjectsSentTreated;
    }

    /**
     * MTMainThread constructor
     * @param impl implementation to be called
     * @param nbThread wanted number of threads
     * @param queueSize size of source object buffer
     * @param rejectDelay delay to wait before retrying to stack a pack of objects
     * @param terminationDelay delay to wait before checking end of process
     * @param nbObjsToCommit number of objects to commit together
     * @param ctx context
     * @param myParameters MT parameters (vault pattern)
     * @param implArgs implementation parameters
     */
    public MTMainThread(IDataMigration<?> impl, int nbThread, int queueSize, int rejectDelay, int terminationDelay
            , int nbObjsToCommit, Context ctx, MTParameters myParameters, String[] implArgs) {
        this.impl = impl;
        // A single thread is forced when the implementation does not support multi-threading,
        // whatever was requested.
        this.nbThread = impl.supportMultiThreading() ? nbThread : 1;
        this.queueSize = queueSize;
        this.rejectDelay = rejectDelay;
        this.terminationDelay = terminationDelay;
        this.nbObjsToCommit = nbObjsToCommit;
        this.context = ctx;
        this.implArgs = implArgs;
        this.myParameters = myParameters;

        _log.info("impl {} ", impl.toString());
        _log.info("nbThread {} ", nbThread);
        _log.info("queueSize {} ", queueSize);
        _log.info("rejectDelay {} ", rejectDelay);
        _log.info("terminationDelay {} ", terminationDelay);
        _log.info("nbObjsToCommit {} ", nbObjsToCommit);
        _log.info("vault pattern {} ", myParameters.getVaultPattern());
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Counter starts at 0, so the first thread is WorkerThread_1 and the n-th is
        // WorkerThread_n.
        String name = "WorkerThread_" + (++threadCpt);
        _log.info("create new thread {}", name);
        // Threads may only be created from the main thread, at most nbThread of them, and only
        // before initDone; any violation marks the run failed and throws an Error.
        if (Thread.currentThread().getName().startsWith("WorkerThread_")) {
            Error e = new Error("Internal error: Creating a new workerThread in unexpected current thread " + Thread.currentThread().getName());
            _log.catching(e);
            failed = true;
            throw e;
        }
        if (threadCpt > nbThread) {
            Error e = new Error("Internal error: Creating too many threads: " + threadCpt);
            _log.catching(e);
            failed = true;
            throw e;
        }
        if (initDone) {
            Error e = new Error("Internal error: Creating new threads while init already finished");
            _log.catching(e);
            failed = true;
            throw e;
        }
        Context ctx;
        try {
            // Each worker gets a frame context named after the thread, so its transactions stay
            // separate from the main context and from other workers.
            ctx = MatrixUtils.cloneContext(this.context, name);
        } catch (MatrixException e) {
            _log.catching(e);
            throw new RuntimeException(e);
        }
        MTWorkerThread thread = new MTWorkerThread(
                runnable, name, ctx, this.impl.createObjectProcessor(), this, this.continueOnError);
        _log.info("new thread {} created", thread.getName());
        // Kept so run can init, close and inspect every worker.
        threadList.add(thread);
        return thread;
    }

    // RejectedExecutionHandler implementation
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        rejected = true;
        _log.info("Queues are full, {} has been momentarily rejected", r);
        // Since the handler runs inside execute, the rejected task must be the one the main loop
        // is pushing; anything else ends the run with an Error.
        if (currentTask != r) {
            throw new Error("Internal problem " + currentTask + " != " + r);
        }
    }

    @Override
    public void notifyError() {
        this.failed = true;
    }

    private <T> List<T> getNextList(Iterator<T> it) {
        int nbElt = nbObjsToCommit;
        List<T> list = new ArrayList<>(nbElt);

        // Example: with nbObjsToCommit 3 and 7 objects, successive calls return batches of 3, 3
        // and 1.
        while (it.hasNext() && list.size() < nbElt) {
            list.add(it.next());
        }
        return list;
    }

    public void run() throws Exception {
        // impl.init runs before any worker or processor exists, matching the interface contract.
        this.impl.init(context, myParameters, this.implArgs);

        boolean wasInactive = false;

        // Remembers whether the transaction was opened here so the finally block ends only that
        // one.
        if (MatrixUtils.getTransactionState(context) == MatrixUtils.TransactionState.INACTIVE) {
            wasInactive = true;
            MatrixUtils.startTransaction(context, false);
        }

        ThreadPoolExecutor tpe;
        {
            int corePoolSize = nbThread;
            int maximumPoolSize = nbThread;
            final long keepAliveTime = Long.MAX_VALUE;
            final TimeUnit unit = TimeUnit.NANOSECONDS;
            final ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(queueSize);
            // With core and maximum both nbThread, the pool holds exactly nbThread threads.
            tpe = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, this, this);
            // Prestarting creates every worker now, on the main thread and before initDone, which
            // is what the newThread checks require.
            tpe.prestartAllCoreThreads();
        }
        this.initDone = true;
        Iterator<?> itr = null;
        try {
            // Each worker starts its update transaction and initialises its processor before any
            // Task is queued.
            for (MTWorkerThread thread : threadList) {
                thread.init();
            }

            _log.debug("start processing objects");
            _log.debug("start object iteration");

            itr = this.impl.createObjectIterator(context);
            if (null == itr) {
                _log.error("null == itr");
            } else {
                _log.trace("itr.getClass() {}", itr.getClass());
                _log.trace("itr.toString() {}", itr.toString());
            }
            while (itr.hasNext()) {
                _log.debug("while(itr.hasNext())");
                currentTask = new Task(getNextList(itr));
                // A full queue makes execute call rejectedExecution; the same Task is resubmitted
                // after sleeping rejectDelay milliseconds until accepted.
                do {
                    _log.debug("push {}", currentTask);
                    rejected = false;
                    tpe.execute(currentTask);
                    // Checked after every push so a worker failure stops further feeding.
                    if (this.failed) {
                        throw new Exception("Failure has been registered");
                    }
                    if (rejected) {
                        _log.trace("start sleeping...");
                        Thread.sleep(rejectDelay);
                        _log.trace("finish sleeping");
                    }
                } while (rejected);
                nbObjectsSentTreated += ((Task) currentTask).data.size();
            }
            if (itr instanceof AutoCloseable) {
                ((AutoCloseable) itr).close();
            }
            itr = null;
            _log.debug("end object iteration");

            // shutdown lets queued batches finish; termination is polled every terminationDelay
            // milliseconds, checking for failures between polls.
            tpe.shutdown();
            do {
                _log.trace("ThreadPoolExecutor shutting down, waiting for buffered objects to be processed");
                if (this.failed) {
                    throw new Exception("Failure has been registered");
                }
            } while (!tpe.awaitTermination(terminationDelay, TimeUnit.MILLISECONDS));
            _log.info("ThreadPoolExecutor shut down");

            // Workers commit only after every queued batch has run, then the implementation is
            // closed.
            for (MTWorkerThread thread : threadList) {
                thread.close(true);
            }
            this.impl.close(context);
            _log.info("end processing objects");
        } catch (Throwable t) {
            _log.catching(t);
            _log.info("ThreadPoolExecutor shutting down immediate");
            // shutdownNow interrupts running workers and discards queued batches before workers
            // abort their transactions.
            tpe.shutdownNow();
            do {
                _log.trace("ThreadPoolExecutor shutting down immediate...");
            } while (!tpe.awaitTermination(terminationDelay, TimeUnit.MILLISECONDS));
            _log.info("ThreadPoolExecutor shut down");

            // itr is still set only when the failure happened before the normal close of the
            // iterator.
            if (itr != null && itr instanceof AutoCloseable) {
                ((AutoCloseable) itr).close();
            }

            for (MTWorkerThread thread : threadList) {
                thread.close(false);
            }
            this.impl.close(context);
            throw t;
        } finally {
            for (MTWorkerThread thread : threadList) {
                if (null != thread.getThrowable()) {
                    _log.error("thread {} registered following error: {}", thread.getName(), thread.getThrowable());
                }
            }
            // Normally transaction have already been started by thread and need not commit by main
            // thread
            if (wasInactive) {
                // Aborts only the transaction opened at the start of run; worker changes are
                // committed through their own contexts.
                MatrixUtils.abortTransaction(context);
            }
            _log.info(
                    "*******************************************\n"
                    + "Number of objects sent to migration processor: {}\n"
                    + "*******************************************", nbObjectsSentTreated);
        }
        // A failure registered after the last poll inside the try still makes run throw.
        if (this.failed) {
            throw new Exception("Failure has been registered");
        }
    }

    /**
     * Carries one batch; run casts the current thread because every pool thread comes from
     * newThread.
     */
    private static class Task implements Runnable {
        final List<?> data;

        Task(List<?> d) {
            this.data = d;
        }

        @Override
        public String toString() {
            return data.toString();
        }

        @Override
        public void run() {
            MTWorkerThread me = (MTWorkerThread) Thread.currentThread();
            me.process(this.data);
        }
    }
}
