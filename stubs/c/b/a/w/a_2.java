// Stand-in for libGDX's utils Array under its obfuscated name: a growable ordered list whose size is field b.
package c.b.a.w;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class a_2<T> implements Iterable<T> {
    /** The number of elements (size). */
    public int b;
    private Object[] items = new Object[16];

    public void add(T value) {
        if (b == items.length)
            items = Arrays.copyOf(items, Math.max(8, b * 7 / 4));
        items[b++] = value;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= b)
            throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + b);
        return (T) items[index];
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < b;
            }

            @Override
            public T next() {
                if (next >= b)
                    throw new NoSuchElementException(String.valueOf(next));
                return get(next++);
            }
        };
    }
}
