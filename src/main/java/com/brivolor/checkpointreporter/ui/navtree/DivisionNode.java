/*
 * Tree node for one division with two fixed children, Competitors then Stages, created once in the
 * constructor. Reload, subscribe and unsubscribe act on the division first and then on both
 * children in that order, and entity lookups are routed to the child that matches the entity's
 * type.
 */
package com.brivolor.checkpointreporter.ui.navtree;

import com.brivolor.checkpointreporter.data.table.BaseEntity;
import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;
import com.brivolor.checkpointreporter.data.table.stage.AbstractStage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class DivisionNode extends EntityNode<AbstractDivision> {

    private final CompetitorsNode competitors;
    private final StagesNode stages;

    public DivisionNode(DivisionsNode parent, AbstractDivision entity, NavTreeEventRouter eventRouter) {
        super(parent, entity, eventRouter);
        this.competitors = new CompetitorsNode(this, eventRouter);
        this.stages = new StagesNode(this, eventRouter);
    }

    @Override
    public void reload() throws DatabaseException {
        super.reload();
        competitors.reload();
        stages.reload();
    }

    @Override
    public void subscribe() {
        super.subscribe();
        competitors.subscribe();
        stages.subscribe();
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        competitors.unsubscribe();
        stages.unsubscribe();
    }

    @Override
    public List<NavTreeNode> getChildren() {
        // Builds a fresh two-element list on each call, always Competitors first and Stages
        // second, so changes to the list do not affect the node.
        ArrayList<NavTreeNode> nodes = new ArrayList<>(2);
        nodes.add(competitors);
        nodes.add(stages);
        return nodes;
    }

    @Override
    public NavTreeNode getChildForEntity(BaseEntity entity) {
        getLogger().log(Level.FINEST, "Look up node for {0}", entity);
        // Competitors and stages are looked up in their child nodes; any other type, including a
        // division, falls back to the id comparison in EntityNode, which returns null when the id
        // does not match.
        if(entity instanceof AbstractCompetitor){
            getLogger().finest("Entity is a competitor");
            return competitors.getChildForEntity(entity);
        } else if(entity instanceof AbstractStage){
            getLogger().finest("Entity is a stage");
            return stages.getChildForEntity(entity);
        } else {
            getLogger().finest("Entity is not a competitor or stage");
            return super.getChildForEntity(entity);
        }
    }
}
