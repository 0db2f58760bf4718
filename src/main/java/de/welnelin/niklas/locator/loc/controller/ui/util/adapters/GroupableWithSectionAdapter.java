/*
 * Adds fast-scroll section indexing by first letter to the expandable group list. The sections are
 * fixed to the 26 letters A to Z. A group's section is found by looking up the group's own section
 * caption in that list. A section's position is found by scanning the groups in order.
 */
package de.welnelin.niklas.locator.loc.controller.ui.util.adapters;

import android.widget.SectionIndexer;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders.DataItemViewBuilder;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.util.Arrays;

public final class GroupableWithSectionAdapter<G extends Groupingable<G>, L extends Listable<L>> extends GroupableAdapter<G, L> implements SectionIndexer {

    @SuppressWarnings("nls")
    private final static ReplacingListOrderedSet<String> SECTION_CAPTIONS = ReplacingListOrderedSet.replacingListOrderedSet(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));

    // statische Methoden

    public static String getSectionCaptionForString(String string) {
	// Keeps only the first character, upper-cased, so "berlin" gives "B". An empty string gives an
	// empty caption, which matches no section.
	return string.length() == 0 ? "" : String.valueOf(string.charAt(0)).toUpperCase();
    }

    // Konstruktoren

    public GroupableWithSectionAdapter(ReplacingListOrderedSet<G> pGroupables, Grouping pGroup, DataItemViewBuilder<G> pGroupItemViewBuilder, DataItemViewBuilder<L> pListItemViewBuilder) {
	super(pGroupables, pGroup, pGroupItemViewBuilder, pListItemViewBuilder);
    }

    // geerbte Methoden (SectionIndexer)

    @Override
    public Object[] getSections() {
	return SECTION_CAPTIONS.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
	// Searches from the requested letter onward. If section 2 ("C") has no groups but the first
	// "D" group is at position 5, the result is 5. If nothing matches at or after the letter, the
	// result is position 0.
	int nearestSection = section;
	for ( ; nearestSection < SECTION_CAPTIONS.size(); nearestSection++ ) {
	    String nearestSectionCaption = SECTION_CAPTIONS.get(nearestSection);
	    for ( int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++ ) {
		G groupable = (G) getGroup(groupPosition);
		if ( groupable.getSectionCaption().equals(nearestSectionCaption) ) {
		    return groupPosition;
		}
	    }
	}
	return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
	G groupable = (G) getGroup(position);
	String sectionCaption = groupable.getSectionCaption();
	int indexOfSectionCaption = SECTION_CAPTIONS.indexOf(sectionCaption);
	// Captions outside A to Z, such as digits or empty ones, are put in the first section.
	if ( indexOfSectionCaption == -1 ) {
	    indexOfSectionCaption = 0;
	}
	return indexOfSectionCaption;
    }

}
