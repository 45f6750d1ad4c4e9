// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

public class Attribute {
    final String name;
    private String value;

    public Attribute(AttributeType type, String value) {
        this.name = type.name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
