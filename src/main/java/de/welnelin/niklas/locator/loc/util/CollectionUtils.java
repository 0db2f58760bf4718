/*
 * Provides small collection helpers, grouped into three kinds. The two builders chain calls and
 * silently skip null input. Their build() hands back the very collection they filled, so further
 * add or put calls after build() still change the returned object. The static factories each
 * create a fresh collection holding one element.
 */
package de.welnelin.niklas.locator.loc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CollectionUtils {

	private CollectionUtils() {
		super();
	}

	/**
	 * Items are appended in call order and duplicates are kept; only a null item is dropped.
	 */
	public static class ListBuilder<T> {

		private final List<T> list;

		public ListBuilder() {
			super();
			list = new ArrayList<T>();
		}

		/**
		 * The given list is used directly, so every add changes the caller's list too.
		 */
		public ListBuilder(List<T> list) {

			this.list = list;
		}

		public ListBuilder<T> add(final T item) {

			if (item != null) {
				list.add(item);
			}
			return this;
		}

		public ListBuilder<T> addAll(final List<T> collection) {

			if (collection != null) {
				list.addAll(collection);
			}
			return this;
		}

		public List<T> build() {

			return list;
		}
	}

	/**
	 * An entry is stored only if both key and value are non-null, so put never writes null into
	 * the map.
	 */
	public static class MapBuilder<K, V> {

		private final Map<K, V> map;

		public MapBuilder() {
			super();
			map = new HashMap<K, V>();
		}

		public MapBuilder(Map<K, V> map) {
			
			this.map = map;
		}

		public Map<K,V> build() {

			return map;
		}

		public MapBuilder<K, V> put(final K key, final V value) {

			if (key != null && value != null) {
				map.put(key, value);
			}
			return this;
		}

		public MapBuilder<K, V> putAll(Map<K, V> otherMap) {

			if (otherMap != null) {
				map.putAll(otherMap);
			}
			return this;
		}
	}

	/**
	 * Unlike ListBuilder.add, a null argument is stored, giving a one-element list containing
	 * null.
	 */
	public static <T> List<T> buildListWithAdd(final T toAdd) {
		
		final ArrayList<T> resultList = new ArrayList<T>();
		resultList.add(toAdd);
		return resultList;
	}

	/**
	 * A TreeMap iterates in ascending key order, so the values come out sorted by key. A null map
	 * yields an empty list.
	 */
	public static <T> List<T> getSortedListFromTreemapValues(
			final TreeMap<?, T> treemap) {

		final List<T> result = new ArrayList<T>();
		if (treemap != null) {
			for (Map.Entry<?, T> nextEntry : treemap.entrySet()) {
				result.add(nextEntry.getValue());
			}
		}
		return result;
	}

	/**
	 * Convenience-Methode, die eine **neue** Liste mit einem Item erzeugt.
	 * 
	 * @param item
	 * @return
	 * 
	 */
	public static <T> List<T> newListWithOneItemAdded(final T item) {
		
		final List<T> newList = new ArrayList<T>();
		newList.add(item);
		return newList;
	}

	/**
	 * Convenience-Methode, die ein **neues** Set mit einem Item erzeugt.
	 * 
	 * @param item
	 * @return
	 * 
	 */
	public static <T> Set<T> newSetWithOneItemAdded(final T item) {
		
		final Set<T> newSet = new HashSet<T>();
		newSet.add(item);
		return newSet;
	}

	public static <K, V> Map<K, V> newMapWithOneEntryAdded(
			final K key, final V value) {
		
		final Map<K, V> resultMap = new HashMap<K, V>();
		resultMap.put(key, value);
		return resultMap;
	}

	public static ReplacingListOrderedSet sortReplacingListOrderedSet(
			final ReplacingListOrderedSet replacingListOrderedSet) {
		
		// Raw types are used here, so the elements must be mutually Comparable, or
		// Collections.sort throws ClassCastException.
		final List toSort = new ArrayList(replacingListOrderedSet);
		Collections.sort(toSort);
		return ReplacingListOrderedSet.replacingListOrderedSet(toSort);
	}
	
	/**
	 * Removing first makes the given instance replace an equal one already in the set, because
	 * Set.add keeps the existing element when an equal one is present.
	 */
	public static <T> void updateSet(final Set<T> setToUpdate, final T toUpdate) {

		setToUpdate.remove(toUpdate);
		setToUpdate.add(toUpdate);
	}
	
	public static <T> ReplacingListOrderedSet<T> newReplacingListOrderedSetWithOneItemAdded(
			final T item) {
		final ReplacingListOrderedSet<T> result = new ReplacingListOrderedSet<T>();
		result.add(item);
		return result;
	}
}
