/*
 * Finds logical representation references whose discipline attribute holds one of three old values
 * and renames each value to its "_Log" counterpart. getIteratorOnObjectsToTreat builds a query
 * over the vault pattern and wraps its iterator in a DataMigrationIterator. The caller then passes
 * the found business objects to process, which sets the new value and updates each object through
 * the same context.
 */
package com.calnera.plmql;

import com.calnera.vplm.m1mapping.MappingManager;

import java.io.IOException;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Data Migration of Disciplines
 * 
 * 
 */
public final class CATIASystemDisciplines implements DataMigration {
	/**
	 * The type and attribute names depend on MappingManager.nameMapping(): the prefixed names are
	 * used when it returns true, otherwise the plain ones.
	 */
	private static final String MX_TYPE_RFLVPMLogicalRepReference = MappingManager.nameMapping() ? "VPLMtyp/RFLVPMLogicalRepReference"
			: "RFLVPMLogicalRepReference";
	private static final String MX_ATT_Discipline = MappingManager.nameMapping() ? "VPLMatt/PLMEntity/V_discipline"
			: "PLMEntity.V_discipline";

	/**
	 * Each old discipline value pairs with the new value on the next line, so Picture becomes
	 * Picture_Log, and likewise for the other two.
	 */
	private static final String MX_ATT_old_Value_Picture = "Picture";
	private static final String MX_ATT_new_Value_Picture = "Picture_Log";
	private static final String MX_ATT_old_Value_Schema_Snapshot = "Schema_Snapshot";
	private static final String MX_ATT_new_Value_Schema_Snapshot = "Schema_Snapshot_Log";
	private static final String MX_ATT_old_Value_Schema = "Schema";
	private static final String MX_ATT_new_Value_Schema = "Schema_Log";

	public CATIASystemDisciplines() throws Exception, IOException {

	}

	public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer,
			String vaultPattern) throws MatrixException, IOException {
		QueryIterator it = null;
		Query query = new Query();

		try {
			query.setVaultPattern(vaultPattern);
			query.setBusinessObjectType(MX_TYPE_RFLVPMLogicalRepReference);
			query.setExpandType(true);

			// The filter keeps objects whose discipline matches any of the three old values, so
			// process only receives objects that are candidates for renaming.
			query.setWhereExpression("(attribute[" + MX_ATT_Discipline + "] match " + MX_ATT_old_Value_Picture + ") || (attribute["
					+ MX_ATT_Discipline + "] match " + MX_ATT_old_Value_Schema_Snapshot + ") || (attribute[" + MX_ATT_Discipline
					+ "] match " + MX_ATT_old_Value_Schema + ")");

			StringList sl = new StringList();
			it = query.getIterator(ctx, sl, batchSize);

		} catch (Exception e) {
			writer.write(e);
		}

		return new DataMigrationIterator(it);
	}

	public DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short batchSize, DataMigrationWriter writer) throws MatrixException, IOException {
		DataMigrationIterator it = null;
		try {
			// Uses "vplm" as the vault pattern; if the call throws, the error is written and null
			// is returned.
			it = getIteratorOnObjectsToTreat(ctx, batchSize, writer, "vplm");
		} catch (Exception e) {
			writer.write(e);
		}
		return it;
	}

	@SuppressWarnings("deprecation")
	public boolean process(Context ctx, DataMigrationWriter writer, List objects, int nbObjectsToTreat) throws Exception, IOException {
		boolean result = true;

		try {
			// Only the first nbObjectsToTreat entries of objects are handled, and each one is cast
			// to BusinessObject.
			for (int i = 0; i < nbObjectsToTreat; i++) {
				BusinessObject LR = (BusinessObject) (objects.get(i));
				Attribute srcAtt = LR.getAttributeValues(ctx, MX_ATT_Discipline);

				if (srcAtt != null) {
					String strOld = srcAtt.getValue();
					// The comparison is exact, so "Schema_Snapshot" does not match the "Schema"
					// branch and becomes "Schema_Snapshot_Log"; any other value is written back
					// unchanged.
					if (strOld.compareTo(MX_ATT_old_Value_Picture) == 0) {
						srcAtt.setValue(MX_ATT_new_Value_Picture);

					} else {
						if (strOld.compareTo(MX_ATT_old_Value_Schema) == 0) {
							srcAtt.setValue(MX_ATT_new_Value_Schema);

						} else {
							if (strOld.compareTo(MX_ATT_old_Value_Schema_Snapshot) == 0) {
								srcAtt.setValue(MX_ATT_new_Value_Schema_Snapshot);
							}
						}
					}
				}

				AttributeList attr = new AttributeList();
				attr.add(srcAtt);
				LR.setAttributeValues(ctx, attr);
				LR.update(ctx);

			}

		} catch (Exception e) {
			writer.write("\nERROR: An error occurred \n");
			writer.write("	NO data compromised" + "\n");
			writer.writeln("	The process has been aborted. Please run the program again." + "\n");
			writer.writeln("STACK :");
			writer.write(e);
			writer.flush();
			ctx.abort();
			throw e;
		}

		return result;
	}

	public String getSelectableForId() {
		return "id";
	}

}
