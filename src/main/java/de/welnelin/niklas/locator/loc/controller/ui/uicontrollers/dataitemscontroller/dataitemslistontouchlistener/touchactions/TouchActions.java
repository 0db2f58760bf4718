/*
 * Contract for a list row's left and right touch actions: each has an enabled check and an action
 * taking the row view.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions;

import android.widget.LinearLayout;

public interface TouchActions  {

    boolean isLeftActionEnabled();

    boolean isRightActionEnabled();

    void performLeftAction(LinearLayout dataItemView);

    void performRightAction(LinearLayout dataItemView);

}
