// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {

    public void addElement(Attribute attribute) {
        add(attribute);
    }
}
