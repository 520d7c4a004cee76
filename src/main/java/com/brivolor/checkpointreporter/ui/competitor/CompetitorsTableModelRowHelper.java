/*
 * Maps competitor entities onto a fixed four-column table through static lookups keyed by column
 * index: getColumnName and getColumnCount describe the layout, and getValueAt turns one competitor
 * into cell text. It holds no state.
 */
package com.brivolor.checkpointreporter.ui.competitor;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;

public class CompetitorsTableModelRowHelper {
	public static final int COL_NUMBER = 0;
	public static final int COL_STATUS = 1;
	public static final int COL_START = 2;
	public static final int COL_FINISH = 3;

	/**
	 * Must equal the number of column constants, which run from 0 to 3.
	 */
	public static final int COL_COUNT = 4;
	
	public static String getColumnName(int columnIndex) {
		
		String columnName = null;
		switch (columnIndex) {
			case COL_NUMBER:
				columnName = "Number";
				break;
			case COL_STATUS:
				columnName = "Status";
				break;
			case COL_START:
				columnName = "Started";
				break;
			case COL_FINISH:
				columnName = "Finished";
				break;
		}
		
		return columnName;
	}
	
	public static int getColumnCount() {
		return COL_COUNT;
	}
	
	public static Object getValueAt(AbstractCompetitor entity, int columnIndex) {

		Object value = null;

		switch (columnIndex) {
			case COL_NUMBER:
				value = entity.getNumber().toString();
				break;
			case COL_STATUS:
				// Eliminated competitors also show the reason
				StringBuilder statusStr = new StringBuilder();
				statusStr.append(entity.getStatus());
				// For example, an ELIMINATED status with reason Lost gives ELIMINATED (Lost),
				// while any other status shows alone.
				if(entity.getStatus().equals("ELIMINATED")){
					statusStr.append(" (");
					statusStr.append(entity.getStatusReason());
					statusStr.append(")");
				}
				value = statusStr.toString();
				break;
			case COL_START:
				// A missing start or finish time leaves the cell null, as does an unknown column
				// index.
				if(entity.getStartTime() != null) value = entity.getStartTime().toString();
				break;
			case COL_FINISH:
				if(entity.getFinishTime() != null) value = entity.getFinishTime().toString();
				break;
		}

		return value;
	}
}
