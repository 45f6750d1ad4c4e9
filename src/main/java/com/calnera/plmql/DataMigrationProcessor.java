/*
 * Runs a data migration implementation, loaded by class name, against the database in committed
 * batches, and tracks progress in a marker business object whose status attribute goes from
 * NOT_STARTED to ON_GOING to FINISHED. main parses command-line options through validateArguments,
 * connects, and calls run; the static run helper instead configures a fresh instance and calls run
 * directly. run pushes a user agent context, creates or reads the marker, then either drives a
 * DataMigration through the batch-transaction loop of notRecursiveRun or hands an IDataMigration
 * to a multi-threaded runner. The transaction helpers share the contextStarted flag, and each
 * marker write calls startContext first, so marker changes belong to the current transaction.
 */
package com.calnera.plmql;

import com.dassault_systemes.vplmsecurity.PLMSecurityManager;
import com.calnera.datamigration.mt.IDataMigration;
import com.calnera.datamigration.mt.MTMainThread;
import com.calnera.datamigration.mt.MTParameters;
import com.calnera.util.ActiveFeatures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MatrixWriter;
import matrix.db.Query;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public final class DataMigrationProcessor {

    /**
     * Per-instance logger, used only for the trace messages in run.
     */
    private final XLogger _log = XLoggerFactory.getXLogger(getClass());
    private static final String MX_MigrationStatus_ATTR = "VPLMsys/MigrationStatus";
    /**
     * Wrapping the attribute name in a selectable lets the marker query return the status value,
     * which getMigrationStatus reads back under this same key.
     */
    private static final String MX_MigrationStatus_SELECTABLE = "attribute[" + MX_MigrationStatus_ATTR + "]";
    /**
     * Values of the marker status attribute: createMarker writes NOT_STARTED, run moves it to
     * ON_GOING, and it becomes FINISHED when a batch comes back empty or the multi-threaded run
     * returns.
     */
    private static final String _NOT_STARTED_ = "NOT_STARTED";
    private static final String _ON_GOING_ = "ON_GOING";
    private static final String _FINISHED_ = "FINISHED";
    private static final String _NO_STATUS_ = "NO_STATUS"; /* status reported when marker management is disabled */

    /**
     * Starts with a null target; main may attach a MatrixWriter through setMatrixWriter, and the
     * static run replaces the writer outright.
     */
    private DataMigrationWriter writer = new DataMigrationWriter(null);
    /**
     * Implementation class name from -impl; a name without a package is prefixed in run.
     */
    private String impl = null;
    private String vaultPattern = "vplm";
    /**
     * Set by -matrixwriter; when set, user and password are not required and main routes output
     * through a MatrixWriter on the connection.
     */
    private boolean mxwriter = false;
    /**
     * Upper bound on objects gathered per transaction in the mono-threaded loop; it is also passed
     * to the multi-threaded runner.
     */
    private int batchSize = 1024;
    /**
     * -10 marks that -nbThreads was not given; validateArguments rejects any other value below 1,
     * and run passes at least 1 thread to the multi-threaded runner.
     */
    private int nbThreads = -10;
    /**
     * Cleared by -nomarker; the marker helpers then do nothing and the status reads NO_STATUS,
     * which matches neither status tested in run, so migration goes ahead without marker updates.
     */
    private boolean marker_management = true;
    /**
     * Set in run from a feature flag and appended to the implementation name to form the marker
     * name; it stays null until run sets it.
     */
    private String marker_suffix = null;
    /**
     * True only while a transaction begun by startContext is open; abortContext acts only on it,
     * while commitContext commits any active transaction.
     */
    private boolean contextStarted = false;
    private String migrationStatus = null;
    /**
     * Counters for the mono-threaded and multi-threaded paths; the report prints their sum.
     */
    private long _nbObjectsTreated = 0;
    private long _MTnbObjectsTreated = 0;
    /**
     * Cap from -numberofobjectstoprocess; the default leaves the count effectively unlimited.
     */
    private long _maxNbObjectsToTreat = Long.MAX_VALUE;
    /**
     * Filled with every token after -implargs and handed to the implementation.
     */
    private List<String> implementation_argument_list = new ArrayList<String>();
    /**
     * These three settings are passed unchanged to MTMainThread and can be set by the matching
     * command-line options.
     */
    int queueSize = 100;
    int rejectDelay = 100;
    int terminationDelay = 100;

    public DataMigrationWriter getWriter() {
        return writer;
    }

    // Starts a context.
    private void startContext(Context context) throws MatrixException {
        // Begins a transaction only when none is active, so repeated calls within one unit of work
        // reuse the open one.
        if (context.isTransactionActive() == false) {
            context.start(true, true, true);
            contextStarted = true;
        }
    }

    // Aborts the context.
    private void abortContext(Context context) throws MatrixException {
        // A transaction that this class did not start is left untouched here.
        if (contextStarted == true) {
            context.abort();
            contextStarted = false;
        }
    }

    // Commits the context.
    private void commitContext(Context context) throws MatrixException {
        // Checks the context rather than the flag, so a transaction opened elsewhere is committed
        // as well; the flag is reset either way.
        if (context.isTransactionActive() == true) {
            context.commit();
            contextStarted = false;
        }
    }

    // Creates the marker in the adequate state.
    private BusinessObject createMarker(Context context, String strImpl) throws MatrixException, IOException {
        // Opening the transaction first makes the marker creation part of the work that run
        // commits later.
        startContext(context);

        BusinessObject marker = null;
        // With markers disabled nothing is created and null is returned.
        if (marker_management == true) {
            AttributeList attributeList = new AttributeList();
            AttributeType statusAttributeType = new AttributeType(MX_MigrationStatus_ATTR);
            Attribute status = new Attribute(statusAttributeType, _NOT_STARTED_);
            attributeList.addElement(status);

            // The business object name is the implementation name
            marker = new BusinessObject("VPLMDataMigration", strImpl + marker_suffix, "---", vaultPattern);
            marker.create(context, "VPLMDataMigration_Policy", null, attributeList);

            writer.write("\n Created marker in " + _NOT_STARTED_ + " state. \n");
        }

        return marker;
    }

    // Gets the adequate marker.
    private BusinessObjectWithSelect getMarker(Context context, String strImpl) throws MatrixException {
        // Returns the marker only when the query matches exactly one object; zero or several
        // matches give null, and run then creates a new marker.
        if (marker_management == true) {
            StringList selectables = new StringList();
            selectables.add(MX_MigrationStatus_SELECTABLE);

            Query query = new Query();

            query.open(context);
            query.setVaultPattern(vaultPattern);
            query.setBusinessObjectType("VPLMDataMigration");
            query.setWhereExpression("name == " + strImpl + marker_suffix);
            query.setExpandType(true);
            BusinessObjectWithSelectList marker_list = query.selectTmp(context, selectables);

            if (marker_list.size() == 1) {
                return marker_list.getElement(0);
            }
        }
        return null;
    }

    // Sets the specified status in the adequate marker.
    private void setMigrationStatus(Context context, String strImpl, String strMigrationStatus) throws MatrixException, IOException {
        // Looks the marker up again by name, writes the new status and updates it, then records
        // the status in migrationStatus; it relies on the marker that run created or found
        // earlier.
        startContext(context);

        if (marker_management == true) {
            AttributeList attributeList = new AttributeList();
            AttributeType statusAttributeType = new AttributeType(MX_MigrationStatus_ATTR);
            Attribute status = new Attribute(statusAttributeType, strMigrationStatus);
            attributeList.addElement(status);

            BusinessObjectWithSelect marker = getMarker(context, strImpl);
            marker.setAttributeValues(context, attributeList);
            marker.update(context);
            writer.write("\n Change marker state to " + strMigrationStatus + " . \n");
            migrationStatus = strMigrationStatus;
        }
    }

    // Gets the status of the adequate marker.
    private String getMigrationStatus(Context context, String strImpl) throws MatrixException, IOException {
        // NO_STATUS is returned unchanged when marker management is off.
        String strMigrationStatus = _NO_STATUS_;

        if (marker_management == true) {
            BusinessObjectWithSelect marker = getMarker(context, strImpl);
            // The status comes from the selectable data loaded by the marker query, not from a
            // separate read.
            strMigrationStatus = marker.getSelectData(MX_MigrationStatus_SELECTABLE);
            writer.write("\n Marker is in " + strMigrationStatus + " state. \n");
        }

        return strMigrationStatus;
    }

    /**
     * Convenience entry for callers that already hold a context: a fresh processor takes the given
     * settings and keeps defaults for all others, such as the thread count and marker handling.
     */
    public static void run(Context ctx, String strImpl, int batchSize, boolean strict, DataMigrationWriter writer, String vaultPattern) throws Exception {
        //Setting DataMigration Implementation for further use
        DataMigrationProcessor migrationProcessor = new DataMigrationProcessor();
        migrationProcessor.impl = strImpl;
        migrationProcessor.batchSize = batchSize;
        migrationProcessor.writer = writer;
        migrationProcessor.vaultPattern = vaultPattern;

        migrationProcessor.run(ctx);
    }

    /**
     * Returns 0 on success or when the marker is already FINISHED, 1 when the implementation class
     * cannot be found and 2 for any other exception; the finally block commits what is active and
     * pops the user agent context.
     */
    public int run(Context ctx) throws Exception {
        _log.trace("start run impl= {} ", impl.toString());
        boolean isMT = false;
        int returnCode = 0;
        long startTime = System.currentTimeMillis();
        _log.trace("before scm = new PLMSecurityManager");
        PLMSecurityManager scm = new PLMSecurityManager(ctx);
        long scmCreationTime = System.currentTimeMillis() - startTime;
        System.out.println("time spent for scm = new PLMSecurityManager "+ scmCreationTime );
        long pushStartTime = System.currentTimeMillis();
        _log.trace("before scm.pushUserAgentContext");
        // Pushed here and popped in the finally block, so the whole migration runs under the user
        // agent context.
        scm.pushUserAgentContext();
        long pushEndTime = System.currentTimeMillis();
        System.out.println("time spent for scm.pushUserAgentContext  " + (pushEndTime - pushStartTime));
        _log.trace("after scm.pushUserAgentContext");
        try {
            // No transaction may be active on entry, so that startContext begins one and sets
            // contextStarted, which lets a later abort undo it.
            if (ctx.isTransactionActive()) {
                System.err.println("TRANSACTION MUST NOT BE ALREADY STARTED!! ");
                throw new Exception("TRANSACTION MUST NOT BE ALREADY STARTED!! ");
            }
            startContext(ctx);

            // The suffix must be set before the first marker lookup, because the marker name
            // depends on it.
            if (ActiveFeatures.SRMigration_MarkerSuffix) {
                marker_suffix = "_ODT";
            } else {
                marker_suffix = "";
            }


            writer.write("\nSize of the Batch :");
            writer.write(batchSize);
            writer.write("\nImplementation :");
            writer.write(impl);
            writer.flush();

            // On a first run the marker is created in the open transaction with status
            // NOT_STARTED.
            if (null == getMarker(ctx, impl)) {
                // Marker does not exist
                createMarker(ctx, impl);
            }

            // FINISHED returns 0 before the implementation is even loaded; NOT_STARTED becomes
            // ON_GOING; ON_GOING and NO_STATUS continue unchanged.
            migrationStatus = getMigrationStatus(ctx, impl);
            if (_FINISHED_.equals(migrationStatus) == true) {
                writer.write("\n\n The DataBase is already migrated...\n\n");
                writer.flush();
                return returnCode;
            } else if (_NOT_STARTED_.equals(migrationStatus) == true) {
                setMigrationStatus(ctx, impl, _ON_GOING_);
            }


            long timeBefore;
            long timeAfter;
            DataMigration dmInstance = null;
            String fullClassName;
            // A dot after the first character means a full class name: "a.b.Foo" is used as is,
            // while "Foo" becomes "com.calnera.plmql.Foo".
            if (impl.indexOf(".") > 0) {
                // full class name
                fullClassName = impl;
            } else {
                // let's prefix with com.calnera.plmql
                fullClassName = "com.calnera.plmql." + impl;
            }
            _log.trace("before Class.forName(fullClassName)");
            timeBefore = System.currentTimeMillis();

            Class c = Class.forName(fullClassName);
            _log.trace("after Class.forName(fullClassName)");
            long forNameTime = System.currentTimeMillis() - timeBefore;
            System.out.println("time spent for Class.forName  " + forNameTime);
            // Instantiation needs an accessible no-argument constructor.
            Object instance = c.newInstance();
            // DataMigration is tested first, so a class implementing both interfaces takes the
            // mono-threaded path; arguments are passed only to classes that also implement
            // DataMigrationArguments.
            if (instance instanceof DataMigration) {
                dmInstance = (DataMigration) instance;
                if (dmInstance instanceof DataMigrationArguments) {
                    ((DataMigrationArguments) dmInstance).setArguments(getImplArgs());
                }
                isMT = false;
            }

            else if (instance instanceof IDataMigration) {
                isMT = true;
            }

            // A class implementing neither interface runs neither branch, and the report below
            // then shows zero treated objects.
            if (dmInstance != null) {
                notRecursiveRun(dmInstance, ctx);
            } else if (isMT) {
                // The marker transaction is committed before the context is handed to the
                // multi-threaded runner.
                commitContext(ctx);
                IDataMigration idmInstance = (IDataMigration) instance;

                timeBefore = System.currentTimeMillis();
                MTParameters mtParameters = new MTParameters(this.vaultPattern);
                MTMainThread mtMainThread = new MTMainThread(idmInstance, Math.max(this.nbThreads, 1), queueSize, rejectDelay, terminationDelay, this.batchSize, ctx, mtParameters, getImplArgs());
                mtMainThread.run();
                timeAfter = System.currentTimeMillis();
                long mtTime = timeAfter - timeBefore;
                writer.writeln("TIME SPENT only for RUN: " + mtTime);

                _MTnbObjectsTreated = mtMainThread.getMTnbObjectsTreated();
                // The marker becomes FINISHED once the runner returns, whatever the count it
                // reports.
                setMigrationStatus(ctx, impl, _FINISHED_);
            }
            timeAfter = System.currentTimeMillis();
            // Measured from the start of run, so it includes the security manager setup and class
            // loading.
            long timeSpent = timeAfter - startTime;
            // Reporting

            writer.write("\n\n***********  DATA MIGRATION REPORT ************* ");
            writer.write("\n	TIME SPENT: ");
            writer.write(timeSpent);
            writer.writeln(" ms ");
            writer.write("	Number of Objects Treated: ");
            // Only one of the two counters grows in a given run, so the sum is the count of the
            // path taken.
            writer.writeln(_nbObjectsTreated + _MTnbObjectsTreated);
            writer.writeln("************************************************ ");
            writer.flush();
        } catch (ClassNotFoundException e) {
            writer.write("\n\nERROR:\t\tCould not find the implementation \"" + impl + "\"\n\n");
            writer.flush();
            returnCode = 1;
        } catch (Exception e) {
            writer.write(e);
            writer.flush();
            returnCode = 2;
            abortContext(ctx);
        } finally {
            // let's commit
            commitContext(ctx);
            // Matches the push made before the try block.
            scm.popUserAgentContext();
            return returnCode;
        }
    }

    // Here is where things are done
    private void notRecursiveRun(DataMigration dm, Context ctx) throws Exception {
        // Each iteration is one transaction: the implementation supplies a fresh iterator, up to
        // batchSize objects are taken and processed, then the work is committed or aborted;
        // progress depends on the iterator no longer yielding objects already processed.
        boolean error = false, finished = false;


        while (error == false && finished == false) {
            // Let's launch a transaction
            startContext(ctx);

            // Getting an iterator on objects to treat
            DataMigrationIterator it = dm.getIteratorOnObjectsToTreat(ctx, (short) batchSize, writer, vaultPattern);

            if (it != null) {
                List objectsList = new ArrayList();
                while (it.hasNext() && (objectsList.size() < batchSize)) {
                    objectsList.add(it.next());
                }
                // The iterator is closed before processing, even if it still holds elements.
                it.close();

                if (objectsList.size() > 0) {
                    // With a cap of 2500, 2048 already treated and 1024 gathered, 452 remain, so
                    // the list is cut to 452 and the loop ends after this commit, leaving the
                    // marker status unchanged.
                    if (objectsList.size() > (_maxNbObjectsToTreat - _nbObjectsTreated)) {
                        objectsList = objectsList.subList(0, (int) (_maxNbObjectsToTreat - _nbObjectsTreated));
                        finished = true;
                    }
                    int nbObjectsToTreat = objectsList.size();

                    // The boolean result picks commit or abort; an exception thrown here
                    // propagates to the catch blocks in run.
                    boolean success = dm.process(ctx, writer, objectsList, nbObjectsToTreat);

                    if (success == true) {
                        _nbObjectsTreated += nbObjectsToTreat;
                        writer.writeln("\n	COMMIT.		Objects Treated so far: " + _nbObjectsTreated);
                        writer.flush();
                    } else {
                        error = true;

                        writer.writeln("\n	ABORT.		Objects Treated so far: " + _nbObjectsTreated);
                        writer.flush();
                    }
                } else {
                    // An empty batch is the normal end; FINISHED is written in this transaction
                    // and committed just below.
                    finished = true;
                    setMigrationStatus(ctx, impl, _FINISHED_);
                }

            } else {
                error = true;
                writer.write("\n\nERROR:\t\tCould not get a valid iterator on objects to treat\n\n");
                writer.flush();
            }
            // Aborting undoes the failed batch, and the loop then stops because error is set.
            if (error == true) {
                // Aborts the transaction
                abortContext(ctx);
            }
            else {
                commitContext(ctx);
            }
        }
    }

    // Connects to the given server.
    private Context connect(ConnectionParams params) throws Exception {
        // The context is returned even when connecting fails; the exception is only written out,
        // and the context is null if its constructor threw.
        Context ctx = null;

        try {
            ctx = new Context(params.serverName, params.serverHost);
            ctx.setUser(params.user);
            ctx.setPassword(params.pwd);
            ctx.setApplication("VPLM");
            ctx.setVault(vaultPattern);
            ctx.connect();
        } catch (Exception e) {
            writer.write(e);
        }

        return ctx;
    }

    // Inner data structure to host connection parameters
    static class ConnectionParams {
        private String serverName = null;
        private String serverHost = null;
        private String user = null;
        private String pwd = null;
    }

    /**
     * Passing no connection parameters makes the connection options ignored, skips the user and
     * password checks and leaves them out of the help.
     */
    public boolean validateArguments(String[] args) throws IOException {
        return validateArguments(args, null);
    }

    // Analyzes and validates the given arguments.
    private boolean validateArguments(String[] args, ConnectionParams params) throws IOException {
        boolean result = true;

        // A value option takes effect only when a non-null token follows it, and a later
        // occurrence overrides an earlier one; for example "-batch 500" sets batchSize to 500, and
        // a non-numeric count makes the parse throw NumberFormatException.
        for (int x = 0; x < args.length; x++) {
            if (((x + 1) < args.length) && (args[x + 1] != null)) {
                if (args[x].equalsIgnoreCase("-impl")) {
                    impl = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-user") && params != null) {
                    params.user = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-password") && params != null) {
                    params.pwd = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-vault")) {
                    vaultPattern = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-serverName") && params != null) {
                    params.serverName = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-serverHost") && params != null) {
                    params.serverHost = args[x + 1];
                }
                if (args[x].equalsIgnoreCase("-batch") || args[x].equalsIgnoreCase("-nbObjsToCommit")) {
                    batchSize = Integer.parseInt(args[x + 1]);
                }
                if (args[x].equalsIgnoreCase("-numberofobjectstoprocess")) {
                    _maxNbObjectsToTreat = Long.parseLong(args[x + 1]);
                }
                if (args[x].equalsIgnoreCase("-nbThreads")) {
                    nbThreads = Integer.parseInt(args[x + 1]);
                }
                if (args[x].equalsIgnoreCase("-queuesize")) {
                    queueSize = Integer.parseInt(args[x + 1]);
                }
                if (args[x].equalsIgnoreCase("-rejectdelay")) {
                    rejectDelay = Integer.parseInt(args[x + 1]);
                }
                if (args[x].equalsIgnoreCase("-terminationdelay")) {
                    terminationDelay = Integer.parseInt(args[x + 1]);
                }


            }

            // Help requests stop parsing at once and return false without running the later
            // checks.
            if (args[x].equalsIgnoreCase("-h")) {
                printHelp(params);
                return false;
            }
            if (args[x].equalsIgnoreCase("-help")) {
                printHelp(params);
                return false;
            }
            if (args[x].equalsIgnoreCase("-matrixwriter")) {
                mxwriter = true;
            }
            if (args[x].equalsIgnoreCase("-nomarker")) {
                marker_management = false;
            }
            // Every remaining token is consumed, which also ends the outer loop, so -implargs must
            // come last.
            if (args[x].equalsIgnoreCase("-implargs")) {
                while (++x < args.length) {
                    implementation_argument_list.add(args[x]);
                }
            }
        }

        // At least the implementation class name is needed
        if (null == impl) {
            writer.write("-impl parameter needed");
            result = false;
        }
        // The -10 sentinel means mono-threaded; any value from 1 up is accepted, and 0 or other
        // negatives fail validation.
        if (nbThreads == -10) {
            //mono-threaded mode (default behaviour)
            writer.write("the monothreaded data migration version will be used.");
        } else if (nbThreads >= 1) {
            //multi threaded mode
            writer.write("The multithreaded data migration version will be used.");
        } else {
            writer.write("-nbThreads must be greater than zero.");
            result = false;
        }

        // If the MatrixWriter is not used the following arguments are needed
        if (params != null) {
            // Without the MatrixWriter, user and password are mandatory, while a missing server
            // name or host defaults to an empty string.
            if (!mxwriter && (null == params.user)) {
                writer.writeln("-user parameter needed");
                result = false;
            }
            if (!mxwriter && (null == params.pwd)) {
                writer.writeln("-password parameter needed");
                result = false;
            }
            if (!mxwriter && (null == params.serverName)) {
                params.serverName = "";
            }
            if (!mxwriter && (null == params.serverHost)) {
                params.serverHost = "";
            }
        }
        // Default vault
        if (!mxwriter && (null == vaultPattern)) {
            vaultPattern = "vplm";
        }

        // Help is also printed after a failed validation or when no arguments were given.
        if ((args.length == 0) || (false == result)) {
            printHelp(params);
        }

        return result;
    }

    // Gets the arguments to pass to the implementation.
    private String[] getImplArgs() {
        // Returns an empty array when -implargs was not given.
        return implementation_argument_list.toArray(new String[implementation_argument_list.size()]);
    }

    // Prints a short HELP to help to specify the arguments in the command line.
    private void printHelp(ConnectionParams params) throws IOException {
        writer.write("\n\n*********************   Data Migration Tool HELP   **********************");
        writer.write("\n -impl          : implementation to use");
        // Connection options are listed only when connection parameters are being parsed.
        if (params != null) {
            writer.write("\n -user          : user to run the tool");
            writer.write("\n -password      : password of user to run the tool");
            writer.write("\n -serverName    : Server Name");
            writer.write("\n -serverHost    : Server Host");
        }
        writer.write("\n -vault         : vault on which migration applies");
        writer.write("\n                  The default vault on which migration applies is \"vplm\"");
        writer.write("\n -nbObjsToCommit: Number of objects to process between 2 commits for mono or multithreaded mode.");
        writer.write("\n -batch         : same as nbObjsToCommit (kept for compatibility).");
        writer.write("\n -numberofobjectstoprocess : maximum number of objects that will be processed. If not set all objects are processed.");
        writer.write("\n -matrixwriter  : if set, MatrixWriter is used");
        writer.write("\n -nbThreads     : number of threads to be used.");
        writer.write("\n -nomarker      : discards marker management ; TO BE USED WITH CARE (intent is process parallelization).");
        writer.write("\n -implargs      : implementation arguments. (must be the last option)");
        writer.write("\n***********************************************************************\n\n\n");
    }

    /**
     * Validates the arguments, connects, optionally routes output through a MatrixWriter, runs the
     * migration and disconnects; nothing runs if validation fails.
     */
    public static void main(String[] args) throws Exception {
        DataMigrationProcessor dmp = new DataMigrationProcessor();
        // Connection parameters consumption
        ConnectionParams params = new ConnectionParams();

        if (dmp.validateArguments(args, params) == true) {

            // Connection exercice
            Context ctx = dmp.connect(params);

            if (dmp.mxwriter == true) {
                dmp.writer.setMatrixWriter(new MatrixWriter(ctx));
            }

            int returnCode = dmp.run(ctx);

            ctx.disconnect();

        }
    }
}
