// Replacement for the framework's tree data model: the rows of a data set ordered as a tree, parents first.
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecursionDataModel implements DataModel {

    private final DataModel original;
    private final int markField;
    /**
     * order[i] is the original row shown at row i; parents[i] the row of its parent here, or -1.
     */
    private final int[] order;
    private final int[] parents;

    /**
     * A row's parent is the row whose mark equals its parent mark, or, without a parent mark
     * column, the row whose mark is the longest proper prefix of its own. Rows whose parent is
     * missing, or that sit in a loop, are roots. Children follow their parent, in source order.
     */
    public RecursionDataModel(DataModel original, int markField, int parentMarkField) throws TableDataException {
        this.original = original;
        this.markField = markField;
        int count = original.getRowCount();
        String[] marks = new String[count];
        Map<String, Integer> rowOfMark = new HashMap<String, Integer>();
        for (int r = 0; r < count; r++) {
            marks[r] = text(original.getValueAt(r, markField));
            if (!rowOfMark.containsKey(marks[r])) {
                rowOfMark.put(marks[r], r);
            }
        }
        List<List<Integer>> children = new ArrayList<List<Integer>>();
        int[] parentOf = new int[count];
        for (int r = 0; r < count; r++) {
            children.add(new ArrayList<Integer>());
            parentOf[r] = -1;
            if (parentMarkField >= 0) {
                Integer p = rowOfMark.get(text(original.getValueAt(r, parentMarkField)));
                parentOf[r] = p == null || p == r ? -1 : p;
            } else {
                for (int len = marks[r].length() - 1; len > 0 && parentOf[r] < 0; len--) {
                    Integer p = rowOfMark.get(marks[r].substring(0, len));
                    parentOf[r] = p == null ? -1 : p;
                }
            }
        }
        for (int r = 0; r < count; r++) {
            if (parentOf[r] >= 0) {
                children.get(parentOf[r]).add(r);
            }
        }
        order = new int[count];
        parents = new int[count];
        boolean[] placed = new boolean[count];
        int next = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int r = 0; r < count; r++) {
                if (!placed[r] && (parentOf[r] < 0 || pass == 1)) {
                    next = place(r, -1, next, children, placed);
                }
            }
        }
    }

    private int place(int row, int parentPosition, int next, List<List<Integer>> children, boolean[] placed) {
        placed[row] = true;
        order[next] = row;
        parents[next] = parentPosition;
        int mine = next++;
        for (int child : children.get(row)) {
            if (!placed[child]) {
                next = place(child, mine, next, children, placed);
            }
        }
        return next;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    public int getMarkField() {
        return markField;
    }

    /**
     * The row of the given row's parent, or -1 for a root.
     */
    public int getParentRow(int row) {
        return parents[row];
    }

    @Override
    public int getRowCount() {
        return order.length;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return original.getColumnCount();
    }

    @Override
    public String getColumnName(int column) throws TableDataException {
        return original.getColumnName(column);
    }

    @Override
    public Object getValueAt(int row, int column) throws TableDataException {
        return original.getValueAt(order[row], column);
    }

    @Override
    public void release() {
        original.release();
    }
}
