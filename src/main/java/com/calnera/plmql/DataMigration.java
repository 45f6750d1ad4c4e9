/*
 * Defines one migration step: get an iterator over the objects to treat, with or without a vault
 * pattern, then process them in batches, reporting to a writer.
 */
package com.calnera.plmql;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface DataMigration {
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize,
			DataMigrationWriter writer, String vaultPattern) throws MatrixException, IOException;
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize,
			DataMigrationWriter writer) throws MatrixException, IOException;
	
	public boolean process(Context ctx, DataMigrationWriter writer, List objects, int nbObjectsToTreat) throws Exception, IOException;
}
