/*
 * Runs DataMigrationProcessor end to end against a fresh copy of a tab-separated sample database,
 * capturing what it prints and then reading the file back to check attribute values and the
 * migration status marker. sample, output, main and attribute are static so
 * MultiThreadedMigrationTest reuses them. migrate always supplies CATIASystemDisciplines, a user,
 * a password and the database path, then appends the test's own options. Every test works on its
 * own copy because a committed run rewrites the file. ActiveFeatures.SRMigration_MarkerSuffix is a
 * static flag shared by the whole JVM, so the test that sets it restores it in a finally block.
 */
package com.calnera.plmql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnera.util.ActiveFeatures;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

public class DataMigrationProcessorTest {

    /**
     * Mapped attribute name; the database file stores it as
     * "VPLMatt/PLMEntity/V_discipline=value".
     */
    static final String DISCIPLINE = "VPLMatt/PLMEntity/V_discipline";
    /**
     * Attribute that the tests read on the marker object, which is named after the migration
     * class.
     */
    static final String STATUS = "VPLMsys/MigrationStatus";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A copy of the sample database, since a run rewrites it.
    static Path sample(TemporaryFolder folder) throws Exception {
        // newFolder creates a new directory on each call, and TemporaryFolder deletes it after the
        // test, so no run sees another test's changes.
        Path db = folder.newFolder().toPath().resolve("plm.txt");
        // The source path is relative to the working directory, so these tests must run from the
        // project root.
        Files.copy(Paths.get("stubs/sample-database.txt"), db);
        return db;
    }

    // What the run writes to the standard output.
    static String output(ThrowingRunnable run) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            run.run();
        } finally {
            // Restored in finally so that a run which throws does not leave System.out redirected
            // for later tests.
            System.setOut(out);
        }
        // Decoded with the platform default charset.
        return captured.toString();
    }

    static String main(String... args) throws Throwable {
        return output(() -> DataMigrationProcessor.main(args));
    }

    // The value of the attribute of the object with that name in the database file, null when there is no such object.
    static String attribute(Path db, String name, String attribute) throws Exception {
        for (String line : Files.readAllLines(db)) {
            String[] fields = line.split("\t");
            // The name is the second tab-separated field, after the type. The first object with
            // that name is searched, whatever its type.
            if (fields[1].equals(name)) {
                for (String field : fields) {
                    // Matching on the name plus "=" stops V_discipline from matching an attribute
                    // whose name merely starts with it.
                    if (field.startsWith(attribute + "=")) {
                        // For example, "VPLMsys/MigrationStatus=FINISHED" gives "FINISHED".
                        return field.substring(attribute.length() + 1);
                    }
                }
            }
        }
        // Also reached when the object exists but lacks the attribute, which is how the tests
        // detect a missing marker.
        return null;
    }

    // Migrates its batch as CATIASystemDisciplines does, then fails.
    public static class FailingMigration implements DataMigration {
        private final DataMigration migration;

        /**
         * A public no-argument constructor is needed because the test passes this class to -impl
         * by its binary name, including the $.
         */
        public FailingMigration() throws Exception {
            migration = new CATIASystemDisciplines();
        }

        public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer, String vaultPattern) throws MatrixException, IOException {
            return migration.getIteratorOnObjectsToTreat(ctx, batchSize, writer, vaultPattern);
        }

        public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer) throws MatrixException, IOException {
            return migration.getIteratorOnObjectsToTreat(ctx, batchSize, writer);
        }

        public boolean process(Context ctx, DataMigrationWriter writer, List objects, int nbObjectsToTreat) throws Exception {
            // The delegate's result is dropped because the exception always follows, so every
            // batch fails after its changes are made.
            migration.process(ctx, writer, objects, nbObjectsToTreat);
            throw new Exception("failure after the batch");
        }
    }

    private static String migrate(Path db, String... options) throws Throwable {
        String[] args = {"-impl", "CATIASystemDisciplines", "-user", "u", "-password", "p", "-serverHost", db.toString()};
        String[] all = new String[args.length + options.length];
        System.arraycopy(args, 0, all, 0, args.length);
        // The options come after the defaults, so tests that pass -impl again expect the later
        // value to win.
        System.arraycopy(options, 0, all, args.length, options.length);
        return main(all);
    }

    /**
     * Only these four logical references gain the _Log suffix, which matches "Number of Objects
     * Treated: 4". LR-0005 and the product PRD-0001 must end up with values that have no suffix.
     */
    private static void assertMigrated(Path db) throws Exception {
        assertEquals("Picture_Log", attribute(db, "LR-0001", DISCIPLINE));
        assertEquals("Schema_Log", attribute(db, "LR-0002", DISCIPLINE));
        assertEquals("Schema_Snapshot_Log", attribute(db, "LR-0003", DISCIPLINE));
        assertEquals("Picture_Log", attribute(db, "LR-0004", DISCIPLINE));
        assertEquals("Electrical", attribute(db, "LR-0005", DISCIPLINE));
        assertEquals("Picture", attribute(db, "PRD-0001", DISCIPLINE));
    }

    @Test
    public void helpAndMissingArgumentsStopBeforeConnecting() throws Throwable {
        Path db = sample(folder);
        String before = Files.readString(db);
        assertTrue(main("-h").contains("Data Migration Tool HELP"));
        String noUser = main("-impl", "CATIASystemDisciplines", "-serverHost", db.toString());
        assertTrue(noUser.contains("-user parameter needed") && noUser.contains("-password parameter needed"));
        assertTrue(noUser.contains("Data Migration Tool HELP"));
        assertTrue(main("-user", "u", "-password", "p", "-serverHost", db.toString()).contains("-impl parameter needed"));
        assertTrue(migrate(db, "-nbThreads", "0").contains("-nbThreads must be greater than zero."));
        // Comparing the whole file shows that help, missing arguments and a zero thread count all
        // stop before anything is committed.
        assertEquals(before, Files.readString(db));
    }

    @Test
    public void migratesDisciplinesBatchByBatchThenSaysTheDatabaseIsMigrated() throws Throwable {
        Path db = sample(folder);
        String out = migrate(db, "-batch", "2");
        // Four objects in batches of two give the running totals 2 and then 4.
        assertTrue(out.contains("Objects Treated so far: 2") && out.contains("Objects Treated so far: 4"));
        assertTrue(out.contains("Number of Objects Treated: 4"));
        assertMigrated(db);
        assertEquals("FINISHED", attribute(db, "CATIASystemDisciplines", STATUS));

        String migrated = Files.readString(db);
        assertTrue(migrate(db, "-batch", "2").contains("The DataBase is already migrated"));
        // The FINISHED marker makes the second run a no-op, so the file stays byte for byte the
        // same.
        assertEquals(migrated, Files.readString(db));
    }

    @Test
    public void stopsAfterTheNumberOfObjectsToProcessAndGoesOnAtTheNextRun() throws Throwable {
        Path db = sample(folder);
        assertTrue(migrate(db, "-batch", "2", "-numberofobjectstoprocess", "3").contains("Number of Objects Treated: 3"));
        // Counts the occurrences of "_Log": three occurrences split the text into four pieces,
        // giving 3. The file ends with a line separator, so split drops no piece after the last
        // match.
        assertEquals(3, Files.readString(db).split("_Log").length - 1);
        assertEquals("ON_GOING", attribute(db, "CATIASystemDisciplines", STATUS));

        // The limit of 3 left one of the four objects, which the next run treats before it marks
        // the migration FINISHED.
        assertTrue(migrate(db, "-batch", "2").contains("Number of Objects Treated: 1"));
        assertMigrated(db);
        assertEquals("FINISHED", attribute(db, "CATIASystemDisciplines", STATUS));
    }

    @Test
    public void markerCanBeLeftOutOrSuffixed() throws Throwable {
        Path db = sample(folder);
        migrate(db, "-nomarker");
        assertMigrated(db);
        // With -nomarker, no object named after the migration is written at all.
        assertNull(attribute(db, "CATIASystemDisciplines", STATUS));

        ActiveFeatures.SRMigration_MarkerSuffix = true;
        try {
            // The database is already migrated but has no marker, so this run goes through and
            // writes its marker under the suffixed name.
            migrate(db);
        } finally {
            ActiveFeatures.SRMigration_MarkerSuffix = false;
        }
        assertEquals("FINISHED", attribute(db, "CATIASystemDisciplines_ODT", STATUS));
        assertNull(attribute(db, "CATIASystemDisciplines", STATUS));
    }

    @Test
    public void matrixWriterRunNeedsNoUserNorPassword() throws Throwable {
        Path db = sample(folder);
        // No -user or -password is given. Output still reaches the capture because MatrixWriter
        // prints to standard output.
        String out = main("-impl", "CATIASystemDisciplines", "-matrixwriter", "-serverHost", db.toString());
        assertTrue(out.contains("Number of Objects Treated: 4"));
        assertMigrated(db);
    }

    @Test
    public void runsOnTheContextOfTheCallingProgram() throws Throwable {
        Path db = sample(folder);
        // The server name is ignored; the path makes this Context open the database file.
        Context ctx = new Context("", db.toString());
        ctx.connect();
        DataMigrationProcessor.run(ctx, "CATIASystemDisciplines", 2, true, new DataMigrationWriter(null), "vplm");
        // disconnect aborts uncommitted changes, so the checks below see only the work the
        // processor committed.
        ctx.disconnect();
        assertMigrated(db);
        assertEquals("FINISHED", attribute(db, "CATIASystemDisciplines", STATUS));
    }

    @Test
    public void reportsAnUnknownImplementationAndAnUnreachableServer() throws Throwable {
        Path db = sample(folder);
        assertTrue(migrate(db, "-impl", "NoSuchMigration").contains("Could not find the implementation \"NoSuchMigration\""));

        // The file is never created, so Context.connect fails with "Cannot reach server" and no
        // report is expected.
        String out = migrate(folder.getRoot().toPath().resolve("missing.txt"));
        assertTrue(out.contains("MatrixException: Cannot reach server"));
        assertFalse(out.contains("DATA MIGRATION REPORT"));
    }

    @Test
    public void aBatchThatFailsIsAbortedNotCommitted() throws Throwable {
        Path db = sample(folder);
        String out = migrate(db, "-impl", FailingMigration.class.getName(), "-batch", "2");
        assertTrue(out.contains("failure after the batch"));
        // The first batch of two was changed and then failed, so its objects must keep their
        // original values.
        assertEquals("Picture", attribute(db, "LR-0001", DISCIPLINE));
        assertEquals("Schema", attribute(db, "LR-0002", DISCIPLINE));
    }
}
