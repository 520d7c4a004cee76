/*
 * Table model for sighting rows, built on SubsetTableModel with a SightingRowModel. The shorter
 * constructors pass null for the default selection and false for the reversed flag when the caller
 * leaves them out.
 */
package com.brivolor.checkpointreporter.ui.sighting;

import com.brivolor.checkpointreporter.data.EntityReference;
import com.brivolor.checkpointreporter.data.table.sighting.AbstractSighting;
import com.brivolor.checkpointreporter.data.table.sighting.SightingsTable;
import com.brivolor.checkpointreporter.ui.models.SubsetTableModel;

import java.util.Collection;

public class SubsetSightingTableModel extends SubsetTableModel<AbstractSighting, SightingsTable>
{

	public SubsetSightingTableModel(SightingsTable table, 
									Collection<EntityReference> defaultSelection,
									boolean reversed)
	{
		// Every other constructor chains here, so each instance gets its own new SightingRowModel.
		super(table, new SightingRowModel(), defaultSelection, reversed);
	}
	
	public SubsetSightingTableModel(SightingsTable table, 
									boolean reversed)
	{
		this(table, null, reversed);
	}

	public SubsetSightingTableModel(SightingsTable table, 
									Collection<EntityReference> defaultSelection)
	{
		this(table, defaultSelection, false);
	}

	public SubsetSightingTableModel(SightingsTable table)
	{
		this(table, null, false);
	}
}
