/*
 * Keeps elements unique and in list order, but adding an element that is already present first
 * removes the old entry, so the element moves to the requested position instead of being ignored.
 * The overridden add, remove, query and size methods are synchronized on the set. iterator() walks
 * a copy built under that lock, so later changes never reach a running iteration. getID returns
 * the identity held by a per-instance IDHolder.
 */
package de.welnelin.niklas.locator.loc.util;

import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;

import java.util.Collection;
import java.util.UUID;

import org.apache.commons.collections4.OrderedIterator;
import org.apache.commons.collections4.set.ListOrderedSet;

public class ReplacingListOrderedSet<T> extends ListOrderedSet<T> implements Identifiable
{
    private static final long serialVersionUID = 3L;

    private final IDHolder idHolder = new IDHolder();

    public static <T> ReplacingListOrderedSet<T> replacingListOrderedSet(Collection<T> collection)
    {
        ReplacingListOrderedSet<T> replacingListOrderedSet = new ReplacingListOrderedSet<>();
        replacingListOrderedSet.addAll(collection);
        return replacingListOrderedSet;
    }

    @Override
    public UUID getID()
    {
        return idHolder.getID();
    }

    @Override
    public synchronized boolean add(T item)
    {
        // Removing first moves a present element to the end, e.g. [a, b, c] plus a gives [b, c,
        // a], and super.add then reports true rather than the false a duplicate would give.
        remove(item);
        return super.add(item);
    }

    @Override
    public synchronized void add(int index, T item)
    {
        // The index counts positions after the removal: [a, b, c] with add(2, a) becomes [b, c]
        // and then [b, c, a].
        remove(item);
        super.add(index, item);
    }

    @Override
    public synchronized boolean addAll(Collection<? extends T> collection)
    {
        // Existing copies of the given elements are dropped first, so they are re-added in the
        // collection's order instead of keeping their old places.
        removeAll(collection);
        return super.addAll(collection);
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends T> collection)
    {
        removeAll(collection);
        return super.addAll(index, collection);
    }

    @Override
    public synchronized void clear()
    {
        super.clear();
    }

    @Override
    public synchronized boolean contains(Object object)
    {
        return super.contains(object);
    }

    @Override
    public synchronized boolean containsAll(Collection<?> coll)
    {
        return super.containsAll(coll);
    }

    @Override
    public synchronized boolean isEmpty()
    {
        return super.isEmpty();
    }

    @Override
    public synchronized T get(int index)
    {
        return super.get(index);
    }

    @Override
    public synchronized T remove(int index)
    {
        return super.remove(index);
    }

    @Override
    public synchronized boolean remove(Object object)
    {
        return super.remove(object);
    }

    @Override
    public synchronized boolean removeAll(Collection<?> coll)
    {
        return super.removeAll(coll);
    }

    @Override
    public synchronized int size()
    {
        return super.size();
    }

    @Override
    public OrderedIterator<T> iterator()
    {
        // iterates over a snapshot so concurrent modifications do not affect the iteration
        ReplacingListOrderedSet<T> replacingListOrderedSetCopy = copyReplacingListOrderedSet();
        return new OwnOrderedIterator<>(replacingListOrderedSetCopy);
    }

    /**
     * The lock is held for the whole loop, so size() and get() see one consistent state; the
     * nested synchronized calls re-enter the same lock without blocking.
     */
    private synchronized ReplacingListOrderedSet<T> copyReplacingListOrderedSet()
    {
        ReplacingListOrderedSet<T> replacingListOrderedSetCopy = new ReplacingListOrderedSet<T>();
        for (int itemIndex = 0; itemIndex < size(); itemIndex++)
        {
            replacingListOrderedSetCopy.add(get(itemIndex));
        }
        return replacingListOrderedSetCopy;
    }

    /**
     * Walks the snapshot by index in both directions; next and previous return null instead of
     * throwing when nothing is left, and remove always throws because changes to the copy would
     * not reach the source set.
     */
    private static final class OwnOrderedIterator<E> implements OrderedIterator<E>
    {
        private int currentItemIndex;

        private final ReplacingListOrderedSet<E> replacingListOrderedSetCopy;

        private OwnOrderedIterator(ReplacingListOrderedSet<E> replacingListOrderedSetCopy)
        {
            this.replacingListOrderedSetCopy = replacingListOrderedSetCopy;
        }

        @Override
        public boolean hasNext()
        {
            return (currentItemIndex < replacingListOrderedSetCopy.size());
        }

        @Override
        public E next()
        {
            return (!hasNext()) ? null : replacingListOrderedSetCopy.get(currentItemIndex++);
        }

        @Override
        public void remove()
        {
            throw new IllegalStateException();
        }

        @Override
        public boolean hasPrevious()
        {
            return (currentItemIndex > 0);
        }

        @Override
        public E previous()
        {
            // The pre-decrement makes previous return the element that next returned last, e.g.
            // after next has returned indexes 0 and 1, previous returns index 1 again.
            return (!hasPrevious()) ? null : replacingListOrderedSetCopy.get(--currentItemIndex);
        }
    }
}
