/*
 * Counts occurrences of elements of type T in a HashMap, keeps a running total, and derives
 * probabilities and count-ranked lists from them. Every count method and clear update the map and
 * totalCount together, so N() matches the sum of the counts. Ranking goes through
 * TComparatorReversed: used directly it lists elements highest count first, wrapped in
 * reverseOrder lowest first, with ties left in the map's iteration order.
 */
package utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreqDist<T> implements Serializable {

    private static final long serialVersionUID = 9155968779719980277L;
    
    private Map<T,Integer> counts;
    /**
     * Sum of all counts; the denominator of getProbabilities.
     */
    private int totalCount = 0;

    
    public FreqDist(Collection<T> collection) {
	this.counts = new HashMap<T,Integer>();
	count(collection);
    }

    public FreqDist() {
	this.counts = new HashMap<T,Integer>();
    }

    public Map<T,Double> getProbabilities() {
	Map<T,Double> probabilities = new HashMap<T,Double>();
	
	for (Map.Entry<T,Integer> e : counts.entrySet()) {
	    // Each probability is count over totalCount; for example counts a=3, b=1 give 0.75 and
	    // 0.25.
	    probabilities.put(e.getKey(), ((double)e.getValue()) / totalCount);
	}

	return probabilities;
    }

    public int getCount(T element) {
	if (counts.containsKey(element)) {
	    return counts.get(element);
	}
	return 0;
    }


    public void count(T element) {
	totalCount++;
	if (this.counts.containsKey(element)) {
	    this.counts.put(element, this.counts.get(element) + 1);
	} else {
	    this.counts.put(element, 1);
	}
    }
    /**
     * Adds number to the element's count and to the total in one step, the same as calling
     * count(element) number times.
     */
    public void count(T element, int number) {
	totalCount = totalCount + number;
	if (this.counts.containsKey(element)) {
	    this.counts.put(element, this.counts.get(element) + number);
	} else {
	    this.counts.put(element, number);
	}
    }
    
    /**
     * Removes the element entirely and subtracts its count from the total; an element never
     * counted changes nothing.
     */
    public void clear(T element) {
	int count = getCount(element);
	totalCount = totalCount - count;
	this.counts.remove(element);
    }
    
    public void count(Collection<T> collection) {
	for (T element : collection) {
	    count(element);
	}
    }

    public int getTotalCount() {
	return this.totalCount;
    }

    public int N() {
	return totalCount;
    }

    /**
     * number of bins
     */
    public int B() {
	return this.getElements().size();
    }

    public List<T> getElements() {
	List<T> list = new ArrayList<T>(this.counts.keySet());
	return list;
    }


    public List<T> getElementsRanked() {

	List<T> list = new ArrayList<T>(this.counts.keySet());

	Collections.sort(list, Collections.reverseOrder(new TComparatorReversed<T>(this)));
	
	return list;
    }
	

    /**
     * output all FreqDist entries that have the lowest occurring value (compare counts).
     */
    public List<T> getTopRankedElements() {
	List<T> topRanked = new ArrayList<T>();
	List<T> ranked = getElementsRanked();
	
	if (ranked.size() < 1) {
	    return topRanked ;
	}

	// ranked is ascending, so this is the lowest count; with a=3, b=1, c=1 the loop keeps b and c
	// and stops at a.
	int topCount = getCount(ranked.get(0));

	for (T element : ranked) {
	    if (getCount(element) > topCount) {
		break;
	    } 
	    topRanked.add(element);
	}
	return topRanked;
    }

    /**
     * output all FreqDist entries that have the highest occurring value (compare counts).
     */
    public List<T> getTopRankedElementsReverse() {
	List<T> topRanked = new ArrayList<T>();
	List<T> rankedReverse = getElementsRankedReverse();

	if (rankedReverse.size() < 1) {
	    return topRanked;
	}

	// rankedReverse is descending, so the loop collects every element tied at the highest count
	// and stops at the first lower one.
	int topCount = getCount(rankedReverse.get(0));

	for (T element : rankedReverse) {
	    if (getCount(element) < topCount) {
		break;
	    }
	    topRanked.add(element);
	}
	return topRanked;
    }

    /**
     * return all FreqDist entries that occur at least K times (count >= K)
     */
    public List<T> getElementsWithAtLeast(int K) {
	List<T> topRanked = new ArrayList<T>();
	List<T> rankedReverse = getElementsRankedReverse();

	if (rankedReverse.size() < 1) {
	    return topRanked;
	}

	for (T element : rankedReverse) {
	    // Because the list is sorted by descending count, the first element below K ends the scan;
	    // no later element can qualify.
	    if (getCount(element) < K) {
		break;
	    }
	    topRanked.add(element);
	}
	return topRanked;
    }

    /**
     * return all FreqDist entries that occur at most K times (count <= K)
     */
    public List<T> getElementsWithAtMost(int K) {
	List<T> topRanked = new ArrayList<T>();
	// This list comes from getElementsRanked and is in ascending order, so the first count above K
	// ends the scan.
	List<T> rankedReverse = getElementsRanked();

	if (rankedReverse.size() < 1) {
	    return topRanked;
	}

	for (T element : rankedReverse) {
	    if (getCount(element) > K) {
		break;
	    }
	    topRanked.add(element);
	}
	return topRanked;
    }


    public List<T> getElementsRankedReverse() {

	List<T> list = new ArrayList<T>(this.counts.keySet());

	Collections.sort(list, new TComparatorReversed<T>(this));
	return list;
    }

    public String toString() {
	return "FD: " + this.counts;
    }

    public String getFDAsString() {
	StringBuffer sb = new StringBuffer();
	// Elements are written highest count first as element#count pairs separated by spaces, e.g.
	// a#3 b#1.
	for (T t : getElementsRankedReverse()) {
	    int count = getCount(t);
	    sb.append(" " + t.toString() + "#" + count);
	}
	return sb.toString().trim();
    }
}
