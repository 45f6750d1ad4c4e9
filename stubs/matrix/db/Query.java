// Stand-in for the Matrix API (matrix.db), written from this project's calls; the real API cannot be had here.
package matrix.db;

import java.util.Map;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Finds business objects by type, vault and where expression. The where expressions are those
 * this project writes: terms, in parentheses or not, joined by ||, each "S == V" or "S match P"
 * for a selectable S (name, attribute[A], ...), where * and ? in P are wildcards.
 */
public class Query {
    private String type = "*";
    private String vaultPattern = "*";
    private String whereExpression = "";

    // The stand-in keeps no query on the server.
    public void open(Context ctx) {
    }

    public void setBusinessObjectType(String type) {
        this.type = type;
    }

    public void setVaultPattern(String vaultPattern) {
        this.vaultPattern = vaultPattern;
    }

    public void setWhereExpression(String whereExpression) {
        this.whereExpression = whereExpression;
    }

    // No type hierarchy here: accepted.
    public void setExpandType(boolean expandType) {
    }

    public BusinessObjectWithSelectList selectTmp(Context ctx, StringList selects) throws MatrixException {
        BusinessObjectWithSelectList found = new BusinessObjectWithSelectList();
        for (Map<String, String> object : ctx.objects()) {
            if (matches(type, object.get("type")) && matches(vaultPattern, object.get("vault")) && where(object)) {
                found.add(new BusinessObjectWithSelect(object, selects));
            }
        }
        return found;
    }

    // The stand-in fetches all results at once, whatever the page size.
    public QueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
        return new QueryIterator(selectTmp(ctx, selects));
    }

    private boolean where(Map<String, String> object) throws MatrixException {
        if (whereExpression.isBlank()) {
            return true;
        }
        for (String term : whereExpression.split("\\|\\|")) {
            term = term.trim();
            if (term.startsWith("(") && term.endsWith(")")) {
                term = term.substring(1, term.length() - 1).trim();
            }
            String[] equals = term.split(" == ", 2);
            String[] match = term.split(" match ", 2);
            if (equals.length == 2) {
                if (equals[1].trim().equals(object.get(equals[0].trim()))) {
                    return true;
                }
            } else if (match.length == 2) {
                if (matches(match[1].trim(), object.get(match[0].trim()))) {
                    return true;
                }
            } else {
                throw new MatrixException("Unsupported where expression: " + term);
            }
        }
        return false;
    }

    private static boolean matches(String pattern, String value) {
        String regex = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        return value != null && value.matches(regex);
    }
}
