/*
 * Offers one hasNext, next and close interface over either a relationship query iterator or a
 * business object query iterator, chosen by the constructor that is used.
 */
package com.calnera.plmql;

import matrix.db.ErrorObject;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQueryIterator;
import matrix.util.MatrixException;

public final class DataMigrationIterator {

	/**
	 * Set at construction; every call goes to relItr when true and to busItr when false, and the
	 * other field stays null.
	 */
	private boolean isItrOnRelationships;

	private RelationshipQueryIterator relItr;
	private QueryIterator busItr;

	public DataMigrationIterator(RelationshipQueryIterator it) {
		isItrOnRelationships = true;

		relItr = it;
		busItr = null;
	}

	public DataMigrationIterator(QueryIterator it) {
		isItrOnRelationships = false;

		relItr = null;
		busItr = it;
	}

	public boolean hasNext() {
		boolean hasNext = false;

		if (isItrOnRelationships) {
			hasNext = relItr.hasNext();
		} else {
			hasNext = busItr.hasNext();
		}

		return hasNext;
	}

	public ErrorObject next() throws MatrixException {
		ErrorObject next = null;

		if (isItrOnRelationships) {
			next = relItr.next();
		} else {
			next = busItr.next();
		}

		return next;
	}

	public void close() {
		if (isItrOnRelationships) {
			relItr.close();
		} else {
			busItr.close();
		}
	}
}
