package Peldavo;

/**
 * This is an array list that refuses null. It starts with 1000 slots and grows by growthPercent,
 * so the default of 100 doubles it.
 */
public final class GrowableList {
    /** The array used to store the objects.	 */
    private Object[] elements = new Object[1000];

    /** Number of elements in the array.	 */
    private int count;

    /** Growth rate percentage. */
    private int growthPercent;

    /**
     * Creates a new GrowableList instance.
     */
    public GrowableList() {
        this(1000,100);
    }

    /**
     * Creates a new GrowableList instance.
     *
     * @param   size   ignored; the array always starts with 1000 slots
     * @param   grow   the growth rate percentage
     */
    private GrowableList(int size,int grow) {
        // The size argument is not used, because the element array is already 1000 long.
        this.growthPercent = grow;
    }

    public final int size() {
        return count;
    }

    /**
     * The element is cast to AnimationState, so adding any other type makes this throw
     * ClassCastException.
     */
    public final AnimationState get(int i) {
        return (AnimationState) elements[i];
    }

    /**
     * This shifts the later elements down one place. The old last slot keeps its reference until
     * it is overwritten.
     */
    public final Object removeAt(int index) {
        Object o = elements[index];
        for (int i = index + 1; i < count; ++i) {
            elements[i - 1] = elements[i];
        }
        --count;
        return o;
    }

    public final void add(Object o) {
        if (o == null) {
            throw new IllegalArgumentException("ArrayList cannot contain null.");
        }
        // With 1000 slots and 100 percent growth the array becomes 2000 long. A percentage that
        // rounds the increase to 0 still adds one slot.
        if (count >= elements.length) {
            int length = elements.length;
            int newLength = length + length * growthPercent / 100;
            if (newLength == length) {
                ++newLength;
            }
            Object[] array = new Object[newLength];
            System.arraycopy(elements, 0, array, 0, count);
            elements = array;
        }
        elements[count++] = o;
    }
}
