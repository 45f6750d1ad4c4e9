// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import matrix.util.MatrixException;

/**
 * The stand-in server is the text file that serverHost names: one business object a line, fields
 * separated by tabs: type, name, revision, vault, then attribute=value pairs. An object is held as
 * a map from its selectables (type, name, revision, vault, attribute[A]) to their values.
 */
public class Context {
    private final String serverHost;
    private String user;
    private Database database = null;
    // This context's uncommitted changes, by object key: other contexts see them once committed
    private final Map<String, Map<String, String>> changes = new LinkedHashMap<>();
    private int transactionType = 0;

    public Context(String serverName, String serverHost) {
        this.serverHost = serverHost;
    }

    public void setUser(String user) {
        this.user = user;
    }

    // Sign-in is not rebuilt: password, application and vault are accepted as they are.
    public void setPassword(String password) {
    }

    public void setApplication(String application) {
    }

    public void setVault(String vault) {
    }

    public void connect() throws MatrixException {
        database = new Database(serverHost);
    }

    public void disconnect() {
        abort();
        database = null;
    }

    public void shutdown() {
        disconnect();
    }

    // A new context on the same database and user, with no transaction.
    public Context getFrameContext(String name) throws MatrixException {
        Context frame = new Context(name, serverHost);
        frame.user = user;
        frame.database = connected();
        return frame;
    }

    // The other two flags are accepted: the stand-in has no use for them.
    public void start(boolean update, boolean option1, boolean option2) throws MatrixException {
        connected();
        if (isTransactionActive()) {
            throw new MatrixException("A transaction is already active");
        }
        transactionType = update ? 2 : 1;
    }

    public boolean isTransactionActive() {
        return transactionType != 0;
    }

    // 0 none, 1 read, 2 update
    public int getTransactionType() {
        return transactionType;
    }

    public void commit() throws MatrixException {
        if (!isTransactionActive()) {
            throw new MatrixException("No transaction to commit");
        }
        connected().save(changes);
        abort();
    }

    public boolean commitWithCheck() throws MatrixException {
        commit();
        return true;
    }

    public void abort() {
        changes.clear();
        transactionType = 0;
    }

    static String key(String type, String name, String revision) {
        return type + "\t" + name + "\t" + revision;
    }

    // The object as this context sees it, or null.
    Map<String, String> get(String key) throws MatrixException {
        Map<String, String> object = changes.get(key);
        return object != null ? object : connected().get(key);
    }

    void put(String key, Map<String, String> object) throws MatrixException {
        if (transactionType != 2) {
            throw new MatrixException("No update transaction is active");
        }
        changes.put(key, object);
    }

    // All objects as this context sees them.
    List<Map<String, String>> objects() throws MatrixException {
        Map<String, Map<String, String>> objects = connected().snapshot();
        objects.putAll(changes);
        return new ArrayList<>(objects.values());
    }

    private Database connected() throws MatrixException {
        if (database == null) {
            throw new MatrixException("Not connected to server " + serverHost);
        }
        return database;
    }

    // The committed objects, shared by a context and its frame contexts.
    private static final class Database {
        private final Path file;
        private final Map<String, Map<String, String>> objects = new LinkedHashMap<>();

        Database(String serverHost) throws MatrixException {
            try {
                file = Paths.get(serverHost);
                for (String line : Files.readAllLines(file)) {
                    if (!line.isBlank()) {
                        String[] fields = line.split("\t");
                        Map<String, String> object = new LinkedHashMap<>();
                        object.put("type", fields[0]);
                        object.put("name", fields[1]);
                        object.put("revision", fields[2]);
                        object.put("vault", fields[3]);
                        for (int i = 4; i < fields.length; i++) {
                            String[] attribute = fields[i].split("=", 2);
                            object.put("attribute[" + attribute[0] + "]", attribute[1]);
                        }
                        objects.put(key(fields[0], fields[1], fields[2]), object);
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new MatrixException("Cannot reach server " + serverHost + ": " + e);
            }
        }

        synchronized Map<String, String> get(String key) {
            return objects.get(key);
        }

        synchronized Map<String, Map<String, String>> snapshot() {
            return new LinkedHashMap<>(objects);
        }

        synchronized void save(Map<String, Map<String, String>> changes) throws MatrixException {
            objects.putAll(changes);
            List<String> lines = new ArrayList<>();
            for (Map<String, String> object : objects.values()) {
                StringJoiner line = new StringJoiner("\t");
                for (Map.Entry<String, String> field : object.entrySet()) {
                    String select = field.getKey();
                    line.add(select.startsWith("attribute[")
                            ? select.substring(10, select.length() - 1) + "=" + field.getValue() : field.getValue());
                }
                lines.add(line.toString());
            }
            try {
                Files.write(file, lines);
            } catch (IOException e) {
                throw new MatrixException("Cannot write to server " + file + ": " + e);
            }
        }
    }
}
