/*
 * Integer constants: seven indexes numbered 0 to 6, which are exactly the valid positions of the
 * seven-element groupAttrs array, plus three fixed arrays of resource-style identifiers.
 */
package unnamed;

public final class AttributeIds {
    public static final int index0 = 0;
    public static final int index1 = 1;
    public static final int index2 = 2;
    public static final int index3 = 3;
    public static final int index4 = 4;
    public static final int index5 = 5;
    public static final int index6 = 6;
    /**
     * Holds one identifier, while groupAttrs holds seven and extraAttrs holds eight.
     */
    public static final int[] singleAttrs = new int[]{2130968827};
    public static final int[] groupAttrs = new int[]{2130968820, 2130968821, 2130968822, 2130968824, 2130968828, 2130968829, 2130968830};
    public static final int[] extraAttrs = new int[]{2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968823, 2130968825, 2130968826};
}
