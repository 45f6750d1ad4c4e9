// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// An object a query found, with the values of the selectables asked for.
public class BusinessObjectWithSelect extends BusinessObject {
    private final Map<String, String> selectData = new HashMap<>();

    BusinessObjectWithSelect(Map<String, String> object, List<String> selects) {
        super(object.get("type"), object.get("name"), object.get("revision"), object.get("vault"));
        for (String select : selects) {
            selectData.put(select, object.get(select));
        }
    }

    public String getSelectData(String select) {
        return selectData.get(select);
    }
}
