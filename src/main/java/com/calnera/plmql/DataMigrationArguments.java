package com.calnera.plmql;

// The object must then implement DataMigration + DataMigrationArguments
interface DataMigrationArguments {
	void setArguments(String args[]);
}
