// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.List;

public class PathQueryIterator extends ResultIterator<PathWithSelect> {

    public PathQueryIterator(List<PathWithSelect> results) {
        super(results);
    }
}
