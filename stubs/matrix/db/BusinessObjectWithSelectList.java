// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

    public BusinessObjectWithSelect getElement(int index) {
        return get(index);
    }
}
