package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener;

import android.widget.LinearLayout;

/**
 * Shared rules for the two swipe directions, each measuring space between the start x and its own
 * row edge.
 */
public interface OnMovePerformer{

    //konstanten

    float    DIVIDEND_FOR_ACTIONTHRESHOLD =   2.0F;   //Konstante für die Ermittlung in OnLeft- und Onright-Move-Performer ob Move eine bestimmte Schwall von der Startposition ausgedehnt hat -> durch n Dividiert man um n-ten Teil der zur Verfügung stehenden Fläche
    /**
     * The row must have at least width / 2 free on the side the swipe goes.
     */
    float    DIVIDEND_FOR_ENOUGHMOVESPACE =      2.0F;

    //funktionen

    void    initializeMoveProgress(LinearLayout dataItemView);  //fügt das entsprechende Progress-Layout der dataItemView hinzu
    boolean checkIfActionThresholdIsReached( float frontNumberXOfMove, LinearLayout dataItemView, float xOfMoveStart);
    void    updateMoveProgress( LinearLayout dataItemView, float relativXOfMove, float xOfMoveStart);
    boolean checkIfHasEnoughSpaceToMove( LinearLayout dataItemView, float xOfMoveStart);
    float   calculateDistanceXPositiveMinimum0(float relativXOfMove);
    void    performAction(LinearLayout dataItemView);
    void    removeDataItemOnMoveViewIfAdded(LinearLayout dataItemView);
}
