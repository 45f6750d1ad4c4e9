// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.List;

public class QueryIterator extends ResultIterator<BusinessObjectWithSelect> {

    public QueryIterator(List<BusinessObjectWithSelect> results) {
        super(results);
    }
}
