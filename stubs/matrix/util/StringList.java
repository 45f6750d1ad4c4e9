// Stand-in for the Matrix API (matrix.util), written from this project's calls; the real API cannot be had here.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
