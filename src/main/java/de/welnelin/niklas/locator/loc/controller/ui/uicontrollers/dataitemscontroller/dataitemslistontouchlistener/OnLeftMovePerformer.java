/*
 * Handles a leftward swipe on one list item: it inserts a progress layout at the front of the
 * item, accepts the swipe only when the touch started at least half the item's width from its left
 * edge, and fills the progress as the finger moves left until half the space left of the start is
 * covered, when it runs the left action. The touch listener calls the space check and
 * initialization once, then the threshold check and progress update on each move, and on up or
 * cancel removes the view with the left root id.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;

public final class OnLeftMovePerformer implements OnMovePerformer{

    //Attribute

    private final TouchActions touchActions;

    //methoden

    public OnLeftMovePerformer(TouchActions touchActions){
        this.touchActions = touchActions;
    }

    @Override
    public void  initializeMoveProgress(LinearLayout dataItemView){
        //das entsprechende dataItemOnMoveLeftView als RelativeLayout wird aus dem Layoutfile generiert und dann dem dataItemView zugefügt
        LayoutInflater inflater =             (LayoutInflater) dataItemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the item so its layout params fit, but not attached, so it can be
        // inserted at index 0 ahead of the item's own children.
        RelativeLayout dataItemOnMoveLeftView =   (RelativeLayout) inflater.inflate(R.layout.dataitem_onmoveleft_view, dataItemView, false);
        dataItemView.addView(dataItemOnMoveLeftView, 0);
    }

    @Override
    public boolean   checkIfHasEnoughSpaceToMove(LinearLayout dataItemView, float xOfMoveStart){
        boolean enoughSpace =   false;

        if(dataItemView != null){
            //ein Move muss genug Breite der dataItemView zur Ausführung haben
            float requiredSpaceForMove =    dataItemView.getWidth() / DIVIDEND_FOR_ENOUGHMOVESPACE;
            // Touch x and getLeft share the list's coordinates, since the item is a child of the
            // list; example: left 0, width 400, start 300 gives 300 available against 200
            // required.
            float availableSpaceToMove =    xOfMoveStart - dataItemView.getLeft();

            enoughSpace =                     availableSpaceToMove >= requiredSpaceForMove;
        }

        return enoughSpace;
    }

    @Override
    public boolean  checkIfActionThresholdIsReached(float frontNumberXOfMove, LinearLayout dataItemView, float xOfMoveStart){
        float actionThreshold = determineActionThresholdDistanceX(dataItemView, xOfMoveStart);

        return frontNumberXOfMove >= actionThreshold;
    }

    @Override
    public void    updateMoveProgress(LinearLayout dataItemView, float relativXOfMove, float xOfMoveStart){
        ComfortProgressView onMoveLeftViewProgress =   (ComfortProgressView)  dataItemView.findViewById(R.id.dataitem_onmoveleft_progress);

        float minimal0PositiverRelativerXMove = calculateDistanceXPositiveMinimum0(relativXOfMove);

        float distanceXForActionThreshold =      determineActionThresholdDistanceX(dataItemView, xOfMoveStart);

        // Example: start 300 at left 0 gives threshold 150; a finger at 240 yields 60 / 150 = 0.4,
        // and at 150 the threshold check fires instead. The space check keeps the threshold at
        // least a quarter of the item's width.
        float prozentualerWert =                    minimal0PositiverRelativerXMove / distanceXForActionThreshold;

        //der prozentuale Fortschritt wird gesetzt und die Progress-View neu gezeichnet
        onMoveLeftViewProgress.setProcentualProgress(prozentualerWert);
        onMoveLeftViewProgress.invalidate();
    }

    private float  determineActionThresholdDistanceX(LinearLayout dataItemView, float xOfMoveStart){
        float availableSpaceToMove =  xOfMoveStart - dataItemView.getLeft();

        return availableSpaceToMove / DIVIDEND_FOR_ACTIONTHRESHOLD;
    }

    @Override
    public float calculateDistanceXPositiveMinimum0(float relativXOfMove){
        float positiverRelativerXMove =     (-1.0F) * relativXOfMove; //Move nach links hat einen negativen Wert bei der X-Position relativ zum Startpunkt der Move

        if(positiverRelativerXMove < 0){
            positiverRelativerXMove = 0;
        }

        return   positiverRelativerXMove;
    }

    @Override
    public void performAction(LinearLayout dataItemView){
        this.touchActions.performLeftAction(dataItemView);
    }

    @Override
    public void removeDataItemOnMoveViewIfAdded(LinearLayout dataItemView){
        DataItemsListOnTouchListener.removeDataItemOnMoveViewIfAdded(dataItemView, R.id.dataitem_onmoveleft_root);
    }
}
