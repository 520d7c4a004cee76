package com.brivolor.checkpointreporter.core;

import com.brivolor.checkpointreporter.data.table.competitor.AbstractCompetitor;
import com.brivolor.checkpointreporter.data.table.division.AbstractDivision;
import com.brivolor.checkpointreporter.data.table.exceptions.DatabaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.SEVERE;

/**
 * Helper class for adding multiple competitors to a division.
 * 
 * Competitor numbers are enumerated, optionally skipping duplicates. Competitors 
 * are only added to the Competitors table on commit.
 */
public class CompetitorEnumerator {
    private static final Logger logger = Logger.getLogger(CompetitorEnumerator.class.getCanonicalName());
    
    private final Set<Integer> existingCompetitors = new TreeSet<>();
    private final Set<Integer> proposedCompetitors = new TreeSet<>();
    
    private final AbstractDivision div;
    private boolean skipDuplicates = false;
    
    /**
     * Create a helper instance for adding new competitors.
     * 
     * @param div The division
     * @param skipDuplicates Whether or not to skip duplicate numbers
     */
    public CompetitorEnumerator(AbstractDivision div, boolean skipDuplicates) {
        this.div = div;
        this.skipDuplicates = skipDuplicates;
        logger.log(FINEST, "Skip duplicates: {0}", skipDuplicates);
        
        try {
            for (AbstractCompetitor cmp : div.getCompetitors())
                existingCompetitors.add(cmp.getNumber());
        }catch (DatabaseException ex) {
            /* Enumeration of existing numbers is optional so in case of
               failure just log the problem and carry on
            */
            logger.log(SEVERE, "Could not enumerate competitor numbers, duplicate detection not possible.", ex);
        }
    }

    /**
     * Whether duplicates are skipped.
     * 
     * @return <t>true</t> Duplicates are skipped.
     * @see #setSkipDuplicates 
     */    
    public boolean isSkippingDuplicates() {return skipDuplicates;}
    
    /**
     * Set whether duplicate competitor numbers are added.
     * 
     * @param skipDuplicates True if duplicates are skipped.
     * @see #isSkippingDuplicates 
     * @return <t>this</t> for fluency.
     */
    public CompetitorEnumerator setSkipDuplicates(boolean skipDuplicates) {
        logger.log(FINEST, "Skip duplicates: {0}", skipDuplicates);
        this.skipDuplicates = skipDuplicates;
        return this;
    }
    
    /**
     * Check whether a competitor number is already in use or present in the list to be added.
     * 
     * @param number The competitor number
     * @return <t>true</t> Competitor in list
     * @see #add(int)
     * @see #remove(int) 
     */
    public boolean has(int number) {return existingCompetitors.contains(number)||proposedCompetitors.contains(number);}
    
    /**
     * Add a single competitor.
     * 
     * @param number The competitor number
     * @return this for fluency
     * @see #remove(int) 
     */
    public CompetitorEnumerator add(int number) {
        if (skipDuplicates && has(number)) return this;
        
        logger.log(FINEST, "Adding {0}", number);
        proposedCompetitors.add(number);
        return this;
    }
    
    /**
     * Enumerate a range of competitors between and including the given values.
     * 
     * @param first The value of the first competitor
     * @param last The value of the last competitor (inclusive)
     * @return this for fluency
     * @see #add(int)
     * @see #remove(int, int)
     */
    public CompetitorEnumerator add(int first, int last) {
        int number = first;
        while (number<=last) this.add(number++);
        return this;
    }
    
    /**
     * Add a collection of competitors by their numbers.
     * 
     * @param numbers The collection of numbers
     * @return this for fluency
     * @see #remove(java.util.Collection) 
     */
    public CompetitorEnumerator add(Collection<Integer> numbers) {
        for (Integer i : numbers) {
            if (i==null) continue;
            this.add(i);
        }
        return this;
    }
    
    /**
     * Remove a competitor from the list.
     * 
     * @param number The competitor number
     * @return this for fluency
     * @see #add(int)
     */
    public CompetitorEnumerator remove(int number) {
        logger.log(FINEST, "Removing {0}", number);
        proposedCompetitors.remove(number);
        return this;
    }

    /**
     * Remove a range of competitors between and including the given values.
     * 
     * @param first The value of the first competitor
     * @param last The value of the last competitor (inclusive)
     * @return this for fluency
     * @see #add(int, int)
     */    
    public CompetitorEnumerator remove(int first, int last) {
        int number = first;
        while (number<=last) this.remove(number++);
        return this;
    }

    /**
     * Remove a collection of competitors by their numbers.
     * 
     * @param numbers The collection of numbers
     * @return this for fluency
     * @see #add(java.util.Collection) 
     */    
    public CompetitorEnumerator remove(Collection<Integer> numbers) {
        for (Integer i : numbers) {
            if (i==null) continue;
            this.remove(i);
        }
        return this;
    }
    
    /**
     * Return a snapshot of the list of proposed competitors to add.
     * 
     * While duplicates are skipped, the returned set contains no values
     * already in use for competitors.
     * 
     * @return A newly created TreeSet with duplicates removed.
     */
    public Set<Integer> getProposal()  {
        return new TreeSet<>(proposedCompetitors);
    }
    
    /**
     * Finally add the enumerated competitors to the division.
     * 
     * All competitors are added to the Competitors table in the database.
     * 
     * @return Collection of all newly added competitors.
     * @throws DatabaseException On database communication failure
     */
    public List<AbstractCompetitor> commit() throws DatabaseException {
        final ArrayList<AbstractCompetitor> result = new ArrayList<>(proposedCompetitors.size());
        try {
            for (int number : proposedCompetitors) {
                final AbstractCompetitor cmp = div.addCompetitor()
                        .setNumber(number)
                        .commit();
                logger.log(FINEST, "Created {0}: {1}", new Object[]{number, cmp});
                existingCompetitors.add(number);
                result.add(cmp);
            }
        }finally {
            /* Remove whatever has been added only
               This prevents double registration
            */
            for (AbstractCompetitor cmp : result) {
                if (cmp==null) continue;
                logger.log(FINEST, "Removing added competitor {0}", cmp);
                proposedCompetitors.remove(cmp.getNumber());
            }
        }
        return result;
    }
    
}
