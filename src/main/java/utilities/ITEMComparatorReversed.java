/*
 * Orders ITEM objects by their value field descending, so sorting puts the largest value first.
 */
package utilities;

import java.util.Comparator;

class ITEMComparatorReversed implements Comparator<ITEM> {

    public ITEMComparatorReversed() {
	
    }

    @Override
    public int compare(ITEM i1, ITEM i2) {

	int v1 = i1.value;

	int v2 = i2.value;

	return v1>v2? -1 : (v1 == v2 ? 0 : 1);

    }

}
