/*
 * Feeds an expandable list. Each group is an element of the shared ordered set, and its children
 * are the list items the group returns for this adapter's fixed Grouping. Counts, items and IDs
 * are read from the set on every call, so changes to it show once the list is told to refresh. Row
 * views come from the two view builders, which get the parent, the whole set the item belongs to
 * and the item itself. convertView is never reused.
 */
package de.welnelin.niklas.locator.loc.controller.ui.util.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class GroupableAdapter<G extends Groupingable<G>, L extends Listable<L>> extends BaseExpandableListAdapter {

    // Attribute
    private final ReplacingListOrderedSet<G> groupables;
    private final Grouping                   grouping;
    private final DataItemViewBuilder<G>     groupItemViewBuilder;
    private final DataItemViewBuilder<L>     listItemViewBuilder;

    // Konstruktoren

    public GroupableAdapter(ReplacingListOrderedSet<G> pGroupables, Grouping pGroup, DataItemViewBuilder<G> pGroupItemViewBuilder, DataItemViewBuilder<L> pListItemViewBuilder) {
	groupables = pGroupables;
	grouping = pGroup;
	groupItemViewBuilder = pGroupItemViewBuilder;
	listItemViewBuilder = pListItemViewBuilder;
    }

    // geerbte Methoden

    @Override
    public boolean hasStableIds() {
	// IDs are taken from the upper 64 bits of each item's ID, so a row keeps its ID while its item
	// stays in the set.
	return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
    }

    // Methoden

    @Override
    public long getGroupId(int groupPosition) {
	return groupables.get(groupPosition).getID().getMostSignificantBits();
    }

    @Override
    public int getGroupCount() {
	return groupables.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
	return groupables.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	G groupable = groupables.get(groupPosition);
	return groupItemViewBuilder.buildView(parent, groupables, groupable);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
	// Uses the same upper-64-bit reduction as getGroupId, applied to the child at that index of
	// the group's list for the Grouping.
	return groupables.get(groupPosition).getListItemsForGrouping(grouping).get(childPosition).getID().getMostSignificantBits();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
	return groupables.get(groupPosition).getListItemsForGrouping(grouping).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
	return groupables.get(groupPosition).getListItemsForGrouping(grouping).get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	// The cast needs getListItemsForGrouping to return a ReplacingListOrderedSet at runtime. Any
	// other list type throws ClassCastException here.
	ReplacingListOrderedSet<L> listables = (ReplacingListOrderedSet<L>) groupables.get(groupPosition).getListItemsForGrouping(grouping);
	L listable = listables.get(childPosition);
	return listItemViewBuilder.buildView(parent, listables, listable);
    }
}
