/*
 * Tests the multi-threaded plug-in path (IDataMigration with a processor per worker thread), the
 * passing of -implargs to a DataMigration, and the iterator adapters. The processor creates Plugin
 * and ArgumentsMigration itself from their class names, so they hand what they receive back to the
 * tests through static fields. Plugin's processor writes the current thread's name into the
 * description of each object it is given, which lets the test see that worker threads did the
 * work. The database helpers and the captured main come from DataMigrationProcessorTest.
 */
package com.calnera.plmql;

import static com.calnera.plmql.DataMigrationProcessorTest.DISCIPLINE;
import static com.calnera.plmql.DataMigrationProcessorTest.STATUS;
import static com.calnera.plmql.DataMigrationProcessorTest.attribute;
import static com.calnera.plmql.DataMigrationProcessorTest.main;
import static com.calnera.plmql.DataMigrationProcessorTest.output;
import static com.calnera.plmql.DataMigrationProcessorTest.sample;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calnera.datamigration.mt.IDataMigration;
import com.calnera.datamigration.mt.IDataMigrationProcessor;
import com.calnera.datamigration.mt.IteratorAdapterForPO;
import com.calnera.datamigration.mt.IteratorAdapterForRO;
import com.calnera.datamigration.mt.MTParameters;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.Query;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiThreadedMigrationTest {

    private static final String DESCRIPTION = "VPLMatt/PLMEntity/V_description";
    /**
     * The five objects of type VPLMtyp/RFLVPMLogicalRepReference in the sample database.
     */
    private static final String[] OBJECTS = {"LR-0001", "LR-0002", "LR-0003", "LR-0004", "LR-0005"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Writes the worker thread's name in the description of each logical reference; fails when its arguments say "fail".
    public static class Plugin implements IDataMigration<BusinessObjectWithSelect> {
        /**
         * Static fields are set by init and overwritten by each run, so they only reflect the
         * latest run in this JVM.
         */
        static String[] implArgs;
        static String vaultPattern;

        public boolean supportMultiThreading() {
            return true;
        }

        public void init(Context ctx, MTParameters parameters, String[] implArg) {
            implArgs = implArg;
            // Takes the value given with -vault; the iterator below applies it to its query.
            vaultPattern = parameters.getVaultPattern();
        }

        public Iterator<BusinessObjectWithSelect> createObjectIterator(Context ctx) throws Exception {
            Query query = new Query();
            query.setBusinessObjectType("VPLMtyp/RFLVPMLogicalRepReference");
            query.setVaultPattern(vaultPattern);
            // No selectables are asked for, because the processor only writes attributes and reads
            // none.
            return query.selectTmp(ctx, new StringList()).iterator();
        }

        public void close(Context ctx) {
        }

        public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
            return new IDataMigrationProcessor<BusinessObjectWithSelect>() {
                public void init(Context ctx) {
                }

                // Each object in the batch is written before the failure check, so a failing batch
                // leaves uncommitted changes that must be aborted.
                public void process(Context ctx, List<BusinessObjectWithSelect> objects) throws Exception {
                    for (BusinessObjectWithSelect object : objects) {
                        AttributeList attributes = new AttributeList();
                        attributes.add(new Attribute(new AttributeType(DESCRIPTION), Thread.currentThread().getName()));
                        object.setAttributeValues(ctx, attributes);
                    }
                    // Read from a worker thread, so init must have run before any batch is
                    // processed.
                    if (Arrays.asList(implArgs).contains("fail")) {
                        throw new Exception("processor failure");
                    }
                }

                public void close(Context ctx) {
                }
            };
        }
    }

    // Takes the arguments given with -implargs.
    public static class ArgumentsMigration implements DataMigration, DataMigrationArguments {
        /**
         * Static for the same reason as Plugin's fields: the processor creates the instance.
         */
        static String[] arguments;

        public void setArguments(String[] args) {
            arguments = args;
        }

        public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer, String vaultPattern) {
            // An empty query result, so the run treats no objects; the test still expects it to
            // end FINISHED.
            return new DataMigrationIterator(new RelationshipQueryIterator(List.of()));
        }

        public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer) {
            return getIteratorOnObjectsToTreat(ctx, batchSize, writer, "vplm");
        }

        public boolean process(Context ctx, DataMigrationWriter writer, List objects, int nbObjectsToTreat) {
            return true;
        }
    }

    @Test
    public void pluginRunsOnWorkerThreadsBatchByBatch() throws Throwable {
        Path db = sample(folder);
        String out = main("-impl", Plugin.class.getName(), "-user", "u", "-password", "p", "-serverHost", db.toString(),
                "-vault", "vplm", "-nbThreads", "2", "-nbObjsToCommit", "2", "-queuesize", "1", "-rejectdelay", "10",
                "-terminationdelay", "10", "-implargs", "a", "b");
        assertTrue(out.contains("Number of Objects Treated: 5"));
        assertArrayEquals(new String[] {"a", "b"}, Plugin.implArgs);
        assertEquals("vplm", Plugin.vaultPattern);
        for (String name : OBJECTS) {
            // Either of the two worker threads may take a batch, so only the name pattern is
            // checked, not which thread took which object.
            assertTrue(attribute(db, name, DESCRIPTION).matches("WorkerThread_[12]"));
        }
        // PRD-0001 is not of the queried type, so its description must stay as it was.
        assertEquals("Product", attribute(db, "PRD-0001", DESCRIPTION));
        assertEquals("FINISHED", attribute(db, Plugin.class.getName(), STATUS));
    }

    // Without -nbThreads the plug-in runs on one worker thread, whose failure aborts its changes.
    @Test
    public void failingProcessorStopsTheRunAndAbortsItsChanges() throws Throwable {
        Path db = sample(folder);
        DataMigrationProcessor processor = new DataMigrationProcessor();
        // The connection options are left out because run(ctx) gets a context that is already
        // connected.
        processor.validateArguments(new String[] {"-impl", Plugin.class.getName(), "-nbObjsToCommit", "2", "-implargs", "fail"});
        Context ctx = new Context("", db.toString());
        ctx.connect();
        int[] returnCode = new int[1];
        // A one-element array holds the result because a lambda cannot assign a local variable.
        String out = output(() -> returnCode[0] = processor.run(ctx));
        ctx.disconnect();

        // A failed run is expected to return 2.
        assertEquals(2, returnCode[0]);
        assertTrue(out.contains("Failure has been registered"));
        // No thread name reached the file, so the batch writes were aborted, not committed.
        assertFalse(Files.readString(db).contains("WorkerThread_"));
        // The marker was committed as ON_GOING before the failure and is never moved to FINISHED.
        assertEquals("ON_GOING", attribute(db, Plugin.class.getName(), STATUS));
        // Plugin only writes the description, so the discipline keeps its sample value.
        assertEquals("Picture", attribute(db, "LR-0001", DISCIPLINE));
    }

    @Test
    public void implementationArgumentsReachADataMigration() throws Throwable {
        Path db = sample(folder);
        main("-impl", ArgumentsMigration.class.getName(), "-user", "u", "-password", "p", "-serverHost", db.toString(),
                "-implargs", "x", "y");
        assertArrayEquals(new String[] {"x", "y"}, ArgumentsMigration.arguments);
        // The migration treats nothing, yet the marker must still be written as FINISHED.
        assertEquals("FINISHED", attribute(db, ArgumentsMigration.class.getName(), STATUS));
    }

    /**
     * Checks that the adapter hands on the very objects in order, refuses remove, and that close
     * ends the underlying query. open reads the underlying iterator's hasNext.
     */
    private static <T> void assertAdapts(Iterator<T> adapter, AutoCloseable closeable, List<T> items, BooleanSupplier open)
            throws Exception {
        assertSame(items.get(0), adapter.next());
        assertSame(items.get(1), adapter.next());
        assertThrows(UnsupportedOperationException.class, adapter::remove);
        closeable.close();
        // One item was still unread, so hasNext turning false can only come from close.
        assertFalse(open.getAsBoolean());
    }

    @Test
    public void iteratorsHandOnQueryResultsInOrderUntilClosed() throws Exception {
        // Three items, so one is left unread when the adapter is closed.
        List<RelationshipWithSelect> relationships = List.of(new RelationshipWithSelect(), new RelationshipWithSelect(), new RelationshipWithSelect());
        RelationshipQueryIterator relationshipQuery = new RelationshipQueryIterator(relationships);
        IteratorAdapterForRO ro = new IteratorAdapterForRO(relationshipQuery);
        // The adapter is passed twice, once as the iterator and once as the AutoCloseable.
        assertAdapts(ro, ro, relationships, relationshipQuery::hasNext);

        List<PathWithSelect> paths = List.of(new PathWithSelect(), new PathWithSelect(), new PathWithSelect());
        PathQueryIterator pathQuery = new PathQueryIterator(paths);
        IteratorAdapterForPO po = new IteratorAdapterForPO(pathQuery);
        assertAdapts(po, po, paths, pathQuery::hasNext);

        // A fresh query iterator is needed because the earlier one was closed.
        relationshipQuery = new RelationshipQueryIterator(relationships);
        DataMigrationIterator it = new DataMigrationIterator(relationshipQuery);
        assertSame(relationships.get(0), it.next());
        assertSame(relationships.get(1), it.next());
        it.close();
        assertFalse(relationshipQuery.hasNext());
    }
}
