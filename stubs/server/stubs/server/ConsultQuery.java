package stubs.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OData-like query options the app puts on its list calls, applied to JSON rows:
 * $filter (comparisons eq/ne/lt/le/gt/ge joined by and/or/not and parentheses, fields as
 * "Name" or "Name/Sub"), $orderby ("Field [asc|desc], ..."), $skip and $top. A query it can't
 * read throws IllegalArgumentException, which the areas answer with 400.
 */
final class ConsultQuery {
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\(|\\)|[A-Za-z_$][\\w$/.]*|-?\\d+(?:\\.\\d+)?)");

    private final List<String> tokens = new ArrayList<>();
    private int at;

    private ConsultQuery(String text) {
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find() && m.start() == end) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (!text.substring(end).trim().isEmpty()) throw new IllegalArgumentException("Unsupported $filter: " + text);
    }

    /** The rows that pass $filter, in $orderby order (stable), without paging. */
    static List<JSONObject> select(List<JSONObject> rows, StubServer.Request r) {
        String filter = r.param("$filter").trim();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (filter.isEmpty() || new ConsultQuery(filter).test(row)) out.add(row);
        }
        String orderBy = r.param("$orderby").trim();
        if (!orderBy.isEmpty()) out.sort(order(orderBy));
        return out;
    }

    static Comparator<JSONObject> order(String orderBy) {
        Comparator<JSONObject> all = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty() || w.length > 2) throw new IllegalArgumentException("Unsupported $orderby: " + orderBy);
            boolean desc = w.length == 2 && w[1].equalsIgnoreCase("desc");
            if (w.length == 2 && !desc && !w[1].equalsIgnoreCase("asc")) throw new IllegalArgumentException("Unsupported $orderby: " + orderBy);
            Comparator<JSONObject> one = (a, b) -> compare(value(a, w[0]), value(b, w[0]));
            all = all.thenComparing(desc ? one.reversed() : one);
        }
        return all;
    }

    /** The value at a path such as "LastReply/CreateTime", or null. */
    static Object value(JSONObject row, String path) {
        Object v = row;
        for (String name : path.split("/")) {
            if (!(v instanceof JSONObject)) return null;
            // Property names are matched without regard to case here, and the first key that
            // matches wins, whereas OData treats property names as case-sensitive.
            v = ((JSONObject) v).opt(findKey((JSONObject) v, name));
        }
        return v == JSONObject.NULL ? null : v;
    }

    private static String findKey(JSONObject o, String name) {
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(name)) return k;
        }
        return name;
    }

    /** Nulls first, numbers by value, everything else as text. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        Double x = toNumber(a), y = toNumber(b);
        // Two values that both parse as numbers are compared by value even when both are JSON
        // strings. So "Code gt '9'" holds for a row whose Code is "10", where OData compares
        // string operands by their characters and would give false.
        if (x != null && y != null) return Double.compare(x, y);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private boolean test(JSONObject row) {
        boolean v = or(row);
        if (at != tokens.size()) throw new IllegalArgumentException("Unsupported $filter near: " + tokens.get(at));
        return v;
    }

    private boolean or(JSONObject row) {
        boolean v = and(row);
        while (accept("or")) v |= and(row);
        return v;
    }

    private boolean and(JSONObject row) {
        boolean v = not(row);
        while (accept("and")) v &= not(row);
        return v;
    }

    private boolean not(JSONObject row) {
        if (accept("not")) return !not(row);
        if (accept("(")) {
            boolean v = or(row);
            if (!accept(")")) throw new IllegalArgumentException("Missing ) in $filter");
            return v;
        }
        String field = next();
        String op = next().toLowerCase();
        Object literal = literal(next());
        Object value = value(row, field);
        if (literal == null || value == null) {
            boolean same = literal == value;
            if (op.equals("eq")) return same;
            if (op.equals("ne")) return !same;
            return false;
        }
        int c = compare(value, literal);
        switch (op) {
            case "eq": return c == 0;
            case "ne": return c != 0;
            case "lt": return c < 0;
            case "le": return c <= 0;
            case "gt": return c > 0;
            case "ge": return c >= 0;
            default: throw new IllegalArgumentException("Unsupported operator in $filter: " + op);
        }
    }

    private static Object literal(String t) {
        if (t.startsWith("'")) return t.substring(1, t.length() - 1).replace("''", "'");
        if (t.equalsIgnoreCase("null")) return null;
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) return t.toLowerCase();
        if (toNumber(t) != null) return t;
        throw new IllegalArgumentException("Unsupported value in $filter: " + t);
    }

    private boolean accept(String word) {
        if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
            at++;
            return true;
        }
        return false;
    }

    private String next() {
        if (at >= tokens.size()) throw new IllegalArgumentException("$filter ends too soon");
        return tokens.get(at++);
    }

    private static Double toNumber(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.valueOf(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
