/*
 * A sorted set whose add and addAll first remove any element the ordering treats as equal, so the
 * newly given instance replaces the stored one; getID supplies a per-instance identity.
 */
package de.welnelin.niklas.locator.loc.util;

import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;

import java.util.Collection;
import java.util.TreeSet;
import java.util.UUID;

public class ReplacingSortedSet<T> extends TreeSet<T> implements Identifiable
{
    private static final long serialVersionUID = 1L;

    private final IDHolder idHolder = new IDHolder();

    public static <T> ReplacingSortedSet<T> replacingSortedSet(Collection<T> collection)
    {
        ReplacingSortedSet<T> replacingSortedSet = new ReplacingSortedSet<T>();
        replacingSortedSet.addAll(collection);
        return replacingSortedSet;
    }

    @Override
    public UUID getID()
    {
        return idHolder.getID();
    }

    @Override
    public boolean add(T item)
    {
        // A plain TreeSet keeps the old instance on a duplicate add, so removing first is what
        // stores the new one when equally ordered elements differ in other fields.
        remove(item);
        return super.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection)
    {
        removeAll(collection);
        return super.addAll(collection);
    }
}
