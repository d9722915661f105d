package app.game;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A table read from a UTF-8 text resource. A line starting with '@' opens a section: "@int" rows
 * of comma-separated ints, "@text" one string table (a row a line), "@label" and "@note" lines of
 * "index=text". Lines starting with '#' are comments; an empty line is an empty string only in
 * "@text".
 */
public final class DataTable {
	int rowCount;
	private int[][] rows;
	private Vector strings = new Vector();
	private Hashtable named = new Hashtable();

	public DataTable(String file) {
		String[] lines = GameUtil.split(GameUtil.readText(file), '\n');
		Vector ints = new Vector();
		Vector current = null;
		String section = "";
		for (int i = 0; i < lines.length; i++) {
			// Drops every '\r', so files with CRLF line ends parse the same.
			String line = GameUtil.replaceChar(lines[i], '\r');
			if (line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("@")) {
				section = line.substring(1).trim();
				if (section.equals("text")) {
					// Each "@text" header starts a new string table; getString's table index
					// counts them in file order.
					current = new Vector();
					strings.addElement(current);
				}
				continue;
			}
			if (section.equals("text")) {
				current.addElement(line);
			} else if (line.length() == 0) {
				continue;
			} else if (section.equals("int")) {
				String[] cells = GameUtil.split(line, ',');
				int[] row = new int[cells.length];
				for (int c = 0; c < cells.length; c++) {
					// A cell that is not a number becomes 9898998, the parseInt marker.
					row[c] = GameUtil.parseInt(cells[c]);
				}
				ints.addElement(row);
			} else {
				// Every line here must hold '='; without one, substring(0, -1) throws.
				int eq = line.indexOf('=');
				// The key is the section name plus the parsed index, so "03=x" under "@label" is
				// stored as "label3".
				named.put(section + GameUtil.parseInt(line.substring(0, eq)), line.substring(eq + 1));
			}
		}
		rowCount = ints.size();
		rows = new int[rowCount][];
		ints.copyInto(rows);
	}

	/** 0 for a cell the table does not hold. */
	public final int getInt(int row, int col) {
		// The row is checked before rows[row] is read, so a bad row never reaches the array.
		if (row < 0 || row >= rowCount || col < 0 || col >= rows[row].length) {
			return 0;
		}
		return rows[row][col];
	}

	/** Row of the string table; "" for a row the table does not hold. */
	public final String getString(int table, int row) {
		if (table < 0 || table >= strings.size()) {
			return "";
		}
		Vector texts = (Vector) strings.elementAt(table);
		if (row < 0 || row >= texts.size()) {
			return "";
		}
		return (String) texts.elementAt(row);
	}

	public final String getLabel(int col) {
		return text("label" + col);
	}

	public final String getNote(int i) {
		return text("note" + i);
	}

	private String text(String key) {
		String s = (String) named.get(key);
		return s == null ? "" : s;
	}
}
