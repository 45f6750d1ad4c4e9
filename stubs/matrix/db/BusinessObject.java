// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class BusinessObject extends ErrorObject {
    private final String type;
    private final String name;
    private final String revision;
    private final String vault;

    public BusinessObject(String type, String name, String revision, String vault) {
        this.type = type;
        this.name = name;
        this.revision = revision;
        this.vault = vault;
    }

    // Policy and store are accepted: the stand-in has neither.
    public void create(Context ctx, String policy, String store, AttributeList attributes) throws MatrixException {
        if (ctx.get(key()) != null) {
            throw new MatrixException("Business object " + this + " already exists");
        }
        Map<String, String> object = new LinkedHashMap<>();
        object.put("type", type);
        object.put("name", name);
        object.put("revision", revision);
        object.put("vault", vault);
        ctx.put(key(), object);
        setAttributeValues(ctx, attributes);
    }

    public Attribute getAttributeValues(Context ctx, String attributeName) throws MatrixException {
        String value = existing(ctx).get("attribute[" + attributeName + "]");
        if (value == null) {
            throw new MatrixException("Business object " + this + " has no attribute " + attributeName);
        }
        return new Attribute(new AttributeType(attributeName), value);
    }

    public void setAttributeValues(Context ctx, AttributeList attributes) throws MatrixException {
        Map<String, String> object = new LinkedHashMap<>(existing(ctx));
        for (Attribute attribute : attributes) {
            object.put("attribute[" + attribute.name + "]", attribute.getValue());
        }
        ctx.put(key(), object);
    }

    // The attribute values are written by setAttributeValues: the object has no other changes to write.
    public void update(Context ctx) throws MatrixException {
        existing(ctx);
    }

    private Map<String, String> existing(Context ctx) throws MatrixException {
        Map<String, String> object = ctx.get(key());
        if (object == null) {
            throw new MatrixException("Business object " + this + " does not exist");
        }
        return object;
    }

    private String key() {
        return Context.key(type, name, revision);
    }

    @Override
    public String toString() {
        return type + " " + name + " " + revision;
    }
}
