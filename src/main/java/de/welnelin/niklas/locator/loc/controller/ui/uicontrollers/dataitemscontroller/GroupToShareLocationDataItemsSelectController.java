package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

/**
 * {@link GroupDataItemsSelectController} variant used for sending a 'share location' request to the
 * members of the selected group.
 */
public final class GroupToShareLocationDataItemsSelectController extends GroupDataItemsSelectController {

    /**
     * Creates a new {@link GroupToShareLocationDataItemsSelectController} with the given scroll view.
     * 
     * @param parentFragmentController the parent fragment controller. Must not be {@code null}.
     * @param outerScrollView the parent scroll view. Must not be {@code null}.
     */
    public GroupToShareLocationDataItemsSelectController(AbstractFragmentController parentFragmentController,
                                                        ScrollView outerScrollView) {
        // setLinkedContacts is not needed here, because the click override below does not link
        // contacts.
        super(parentFragmentController, outerScrollView);
    }

    @Override
    protected String performGetFixCaptionText() {
        return LocalizedStrings.getLocalizedString(R.string.GroupToShareLocationDataItemsSelectController_0);
    }

    /**
     * Replaces linking with a share-location request to the whole member set. The dialog is not
     * dismissed here.
     */
    @Override
    protected void dataItemsOnGroupClick(LinearLayout dataItemView) {
        Group group = (Group) dataItemView.getTag();
        // A group without connection datas gets a long toast and no request.
        if (group.getMembers().getConnectionDatas().isEmpty()) {
            AndroidUtils
                .showLocatorToast(getLocatorController(), LocalizedStrings
                    .getLocalizedString(R.string.GroupToShareLocationDataItemsSelectController_1),
                    Toast.LENGTH_LONG);
        } else {
            // The first contact's detail is opened before the confirm request for all members is
            // shown.
            Contact contact = group.getMembers().getContacts().get(0);
            getLocatorController().showContactDetail(contact);

            getLocatorController().showSendShareLocationRequestConfirm(group.getMembers());
        }
    }

}
