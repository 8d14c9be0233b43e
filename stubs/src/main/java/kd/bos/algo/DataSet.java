// Stand-in for the host platform: a set of rows with named columns, read row by row by the host.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSet implements Iterable<Row> {

    private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'(.*)'\\s*");

    private final List<String> columns;
    private final List<Object[]> rows = new ArrayList<>();

    public DataSet(List<String> columns) {
        this.columns = new ArrayList<>(columns);
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public List<String> getColumns() {
        return columns;
    }

    /** Rows whose column equals the literal: "col = 'literal'". */
    public DataSet where(String condition) {
        // This stub accepts only one "col = 'literal'" test and compares values as strings, unlike
        // the platform's where, which takes a full filter expression.
        Matcher matcher = WHERE.matcher(condition);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("unsupported condition " + condition);
        }
        int column = index(matcher.group(1));
        DataSet result = new DataSet(columns);
        rows.stream().filter(row -> matcher.group(2).equals(String.valueOf(row[column]))).forEach(result::addRow);
        return result;
    }

    /** Sets a constant column, replacing one of that name. */
    public DataSet addField(String expression, String name) {
        // Only an integer constant is accepted here, unlike the platform's addField, which
        // evaluates an expression over the row's fields.
        Object constant = Integer.valueOf(expression.trim());
        DataSet result = new DataSet(columns);
        int column = columns.indexOf(name);
        if (column < 0) {
            result.columns.add(name);
        }
        for (Object[] row : rows) {
            Object[] copy = Arrays.copyOf(row, result.columns.size());
            copy[column < 0 ? copy.length - 1 : column] = constant;
            result.addRow(copy);
        }
        return result;
    }

    /** Keeps these columns in this order; an unknown one fails. */
    public DataSet select(String... names) {
        int[] indexes = Arrays.stream(names).mapToInt(this::index).toArray();
        DataSet result = new DataSet(Arrays.asList(names));
        for (Object[] row : rows) {
            result.addRow(Arrays.stream(indexes).mapToObj(i -> row[i]).toArray());
        }
        return result;
    }

    /** Appends the other's rows, column by column. */
    public DataSet union(DataSet other) {
        if (other.columns.size() != columns.size()) {
            throw new IllegalArgumentException("union of " + columns + " and " + other.columns);
        }
        DataSet result = new DataSet(columns);
        rows.forEach(result::addRow);
        other.rows.forEach(result::addRow);
        return result;
    }

    private int index(String name) {
        int index = columns.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no column " + name + " in " + columns);
        }
        return index;
    }

    @Override
    public Iterator<Row> iterator() {
        // Rows can be read again here, whereas a platform DataSet is consumed by one pass.
        return rows.stream().map(row -> new Row(columns, row)).iterator();
    }
}
