package utilities;

/**
 * What ITEMComparatorReversed orders: a value.
 */
class ITEM {

    public int value;
}
