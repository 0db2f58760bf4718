/*
 * Mirror of the left performer for rightward swipes: it inserts its own progress layout at the
 * front of the item, requires at least half the item's width between the touch start and the
 * item's right edge, and measures the threshold as half that space. Progress is the rightward
 * distance over the threshold, clamped at 0 when the finger is left of the start, and reaching the
 * threshold runs the right action; the view with the right root id is removed when the gesture
 * ends.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;

public final class OnRightMovePerformer implements OnMovePerformer{

    //Attribute

    private final TouchActions touchActions;

    //methoden

    public OnRightMovePerformer(TouchActions touchActions){
        this.touchActions = touchActions;
    }

    @Override
    public void initializeMoveProgress(LinearLayout dataItemView){
        //das entsprechende dataItemOnMoveRightView als RelativeLayout wird aus dem Layoutfile generiert und dann dem dataItemView zugefügt
        LayoutInflater inflater =                 (LayoutInflater) dataItemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached on inflation so it can be added at index 0, before the item's existing
        // children; the listener calls this before any updateMoveProgress, which looks up the
        // progress view by id inside the item.
        RelativeLayout dataItemOnMoveRightView =  (RelativeLayout) inflater.inflate(R.layout.dataitem_onmoveright_view, dataItemView, false);
        dataItemView.addView(dataItemOnMoveRightView, 0);
    }

    @Override
    public boolean checkIfHasEnoughSpaceToMove(LinearLayout dataItemView, float xOfMoveStart){
        boolean enoughSpace =   false;

        if(dataItemView != null){
            //ein Move muss genug Breite der dataItemView zur Ausführung haben
            float requiredSpaceForMove =    dataItemView.getWidth() / DIVIDEND_FOR_ENOUGHMOVESPACE;
            // Example: right 400, width 400, start 100 gives 300 available against 200 required; a
            // start at 250 gives 150 and refuses the swipe.
            float availableSpaceToMove =    dataItemView.getRight() - xOfMoveStart;

            enoughSpace =                     availableSpaceToMove >= requiredSpaceForMove;
        }

        return enoughSpace;
    }

    @Override
    public boolean checkIfActionThresholdIsReached(float frontNumberXOfMove, LinearLayout dataItemView, float xOfMoveStart){
        float actionThreshold = determineActionThresholdDistanceX(dataItemView, xOfMoveStart);

        return frontNumberXOfMove >= actionThreshold;
    }

    @Override
    public void updateMoveProgress(LinearLayout dataItemView, float relativXOfMove, float xOfMoveStart){
        ComfortProgressView onMoveRightViewProgress =   (ComfortProgressView)  dataItemView.findViewById(R.id.dataitem_onmoveright_progress);

        float minimal0PositiverRelativerXMove = calculateDistanceXPositiveMinimum0(relativXOfMove);

        float distanceXForActionThreshold =   determineActionThresholdDistanceX(dataItemView, xOfMoveStart);

        // Example: start 100, right 400 gives threshold 150; a finger at 160 yields 60 / 150 =
        // 0.4, and a finger at 80 clamps to 0. Since the space check demanded half the width, the
        // threshold is at least a quarter of it.
        float prozentualerWert =                minimal0PositiverRelativerXMove / distanceXForActionThreshold;

        //der prozentuale Fortschritt wird gesetzt und die Progress-View neu gezeichnet
        onMoveRightViewProgress.setProcentualProgress(prozentualerWert);
        onMoveRightViewProgress.invalidate();
    }

    private float determineActionThresholdDistanceX(LinearLayout dataItemView, float xOfMoveStart){
        //die Distanz vom Startpunkt der Move zum rechten Rand der dataItemView wird ermittelt
        float freierPlatzRechtsDesDataItems =   dataItemView.getRight() - xOfMoveStart;

        return freierPlatzRechtsDesDataItems / DIVIDEND_FOR_ACTIONTHRESHOLD;
    }

    @Override
    public float calculateDistanceXPositiveMinimum0(float relativXOfMove){
        float positiverFloatRelativerXOfMove = relativXOfMove;

        if(positiverFloatRelativerXOfMove < 0){
            positiverFloatRelativerXOfMove = 0;
        }

        return positiverFloatRelativerXOfMove;
    }

    @Override
    public void performAction(LinearLayout dataItemView){
        // Runs at most once per gesture, since the listener then marks the action performed and
        // only consumes further moves until up or cancel.
        this.touchActions.performRightAction(dataItemView);
    }

    @Override
    public void removeDataItemOnMoveViewIfAdded(LinearLayout dataItemView){
        DataItemsListOnTouchListener.removeDataItemOnMoveViewIfAdded(dataItemView, R.id.dataitem_onmoveright_root);
    }
}
