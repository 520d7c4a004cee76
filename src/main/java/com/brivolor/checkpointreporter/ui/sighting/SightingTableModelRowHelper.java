/*
 * Maps sighting entities onto a fixed six-column table through static lookups keyed by column
 * index: getColumnName and getColumnCount describe the layout, and getValueAt fetches one
 * sighting's value for a cell. It holds no state.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;

public class SightingTableModelRowHelper {
	public static final int COL_TIME_ACTUAL = 0;
	public static final int COL_LOCATION = 1;
	public static final int COL_COMPETITOR = 2;
	public static final int COL_COMMENT = 3;
	public static final int COL_SENT = 4;
	public static final int COL_TIME_REPORTED = 5;

	/**
	 * Must equal the number of column constants, which run from 0 to 5.
	 */
	public static final int COL_COUNT = 6;

	public static String getColumnName(int columnIndex) {

		String columnName = null;
		switch (columnIndex) {
			case COL_TIME_ACTUAL:
				columnName = "Actual Time";
				break;
			case COL_LOCATION:
				columnName = "Location";
				break;
			case COL_COMPETITOR:
				columnName = "Competitor";
				break;
			case COL_COMMENT:
				columnName = "Comment";
				break;
			case COL_SENT:
				columnName = "Sent?";
				break;
			case COL_TIME_REPORTED:
				columnName = "Reported Time";
				break;
		}

		return columnName;
	}

	public static int getColumnCount() {
		return COL_COUNT;
	}

	public static Object getValueAt(AbstractSighting entity, int columnIndex) {

		// Stays null for an index outside 0 to 5.
		Object value = null;

		switch (columnIndex) {
			case COL_TIME_ACTUAL:
				// Unlike the competitor helper, values pass through as the entity returns them,
				// without conversion to text.
				value = entity.getActualDateTime();
				break;
			case COL_LOCATION:
				value = entity.getLocationStr();
				break;
			case COL_COMPETITOR:
				value = entity.getCompetitorStr();
				break;
			case COL_COMMENT:
				value = entity.getComment();
				break;
			case COL_SENT:
				value = entity.isSent();
				break;
			case COL_TIME_REPORTED:
				value = entity.getReportedDateTime();
				break;
		}

		return value;
	}
}
