/*
 * Child filter that links an entity to a stage: getParentOfChild yields the stage id of any child
 * implementing StageReferrer with a stage set.
 */
package com.brivolor.checkpointreporter.ui.stage;

import com.brivolor.checkpointreporter.data.RecordID;
import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;
import com.brivolor.checkpointreporter.data.table.stage.StageReferrer;
import com.brivolor.checkpointreporter.ui.models.ChildEntityFilter;

public class StageEntityFilter<E extends BaseEntity<E>> extends ChildEntityFilter<AbstractStage, E>
{

	public StageEntityFilter(AbstractStage parent)
	{
		super(parent);
	}

	@Override
	protected RecordID getParentOfChild(E child)
	{
		if (child instanceof StageReferrer)
		{
			AbstractStage stg = ((StageReferrer)child).getStage();
			
			if (stg != null) return stg.getId();
		}
			
		// Children that are not StageReferrers, or that have no stage, give null.
		return null;
	}
}
