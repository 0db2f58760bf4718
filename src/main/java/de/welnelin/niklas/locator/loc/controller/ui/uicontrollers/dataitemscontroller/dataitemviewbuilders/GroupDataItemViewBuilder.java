/*
 * Fills the standard row for a group with its image (or the group fallback icon), its name, and
 * its members joined into one string; groups set no custom state or send status here.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class GroupDataItemViewBuilder extends AbstractStandardDataItemViewBuilder<Group> {

    public GroupDataItemViewBuilder(final LocatorController locatorController) {
        super(locatorController);
    }

    @Override protected void performFillDataToViews(final Group group) {
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(group, locatorController, R.drawable.group));
        text.setText(group.getName());
        subtext.setText(StringUtils.buildToStringFromItemsForIterable(group.getMembers().getContacts()));
    }

}
