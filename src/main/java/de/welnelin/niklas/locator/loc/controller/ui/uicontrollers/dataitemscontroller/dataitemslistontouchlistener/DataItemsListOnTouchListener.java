package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;

/**
 * Turns a horizontal swipe on a list row into a left or right action. Once the swipe takes over,
 * the rest of the gesture is consumed so the list does not scroll or click.
 */
@SuppressLint("ClickableViewAccessibility")
public final class DataItemsListOnTouchListener implements View.OnTouchListener {

    //voribele

    private final ScrollView    outerScrollView;

    private ExpandableListView dataItemsList;

    private LinearLayout        dataItemView;

    private float               xOfMoveStart;

    private float               yOfMoveStart;

    private boolean             moveDisabled;

    private boolean             moveProgressInitialized;

    private boolean             actionPerformed;

    private OnMovePerformer     onMovePerformer;

    private final TouchActions  touchActions;

    //methoden

    @SuppressLint("ClickableViewAccessibility")
    public DataItemsListOnTouchListener(ScrollView outerScrollView, TouchActions touchActions){
        this.outerScrollView =  outerScrollView;
        this.touchActions =     touchActions;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean  onTouch(View listView, MotionEvent motionEvent){
        // ACTION_DOWN is never consumed, so the list still gets the press and any later tap or
        // scroll.
        boolean eventConsumed = false;

        // The listener must be attached to an ExpandableListView whose visible children are
        // LinearLayouts.
        this.dataItemsList = (ExpandableListView)   listView;
        // Runs on every event using yOfMoveStart as currently stored; dataItemView stays null when
        // no visible row spans that y.
        determineDataItemView();

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            performDown(motionEvent);
        }
        else{
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                {
                    eventConsumed = performUp();
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                {
                    eventConsumed = performCancel();
                }
                break;
                case MotionEvent.ACTION_MOVE:
                {
                    eventConsumed = performMove(motionEvent);
                }
                break;
            }
        }

        return eventConsumed;
    }

    private void   performDown(MotionEvent motionEvent){
        this.xOfMoveStart = motionEvent.getX();
        this.yOfMoveStart = motionEvent.getY();
    }

    private void    determineDataItemView(){
        this.dataItemView = null;

        //zunächst wird die root-View des DataItems gesucht, auf das der Move bezogen werden soll
        for(int dataItemsIndex = 0; dataItemsIndex < this.dataItemsList.getChildCount(); dataItemsIndex++){
            LinearLayout dataItemForIndex =   (LinearLayout)  this.dataItemsList.getChildAt(dataItemsIndex);

            // Bounds are inclusive, so a y on a shared edge matches the upper row.
            if(this.yOfMoveStart >= dataItemForIndex.getTop() && this.yOfMoveStart <= dataItemForIndex.getBottom()){
                this.dataItemView = dataItemForIndex;
                break;
            }
        }
    }

    private boolean    performMove(MotionEvent motionEvent){
        boolean eventKonsumed = false;

        // Once disabled, moves are ignored until ACTION_UP or ACTION_CANCEL resets the flags.
        if(!this.moveDisabled){
            // The action fires once per gesture; later moves are only consumed.
            if(this.actionPerformed){
                eventKonsumed = true;
            }
            else{
                //von der aktuellen X-Position der Bewegung wird die Startposition der Bewegung abgezogen um die zur√ºckgelegte Strecke der Bewegung zu erhalten
                float relativXOfMove = motionEvent.getX() - this.xOfMoveStart;
                float frontNumberXOfMove = Math.abs(relativXOfMove);
                float frontNumberYOfMove = Math.abs(motionEvent.getY() - this.yOfMoveStart);

                // Direction is only judged before the move is initialized, and only once the finger
                // has moved far enough to start a move; reversing afterwards keeps the same
                // performer.
                if(!this.moveProgressInitialized && checkIfMovedFarEnoughToStart(frontNumberXOfMove)
                        && checkIfMoveDisabled(motionEvent, relativXOfMove)) {
                    this.moveDisabled = true;
                }
                else{
                    if(!this.moveProgressInitialized){
                        if(initializeMoveProgressIfNecessary(relativXOfMove, frontNumberXOfMove, frontNumberYOfMove)){
                            this.moveProgressInitialized = true;
                        }
                        else{
                            // Not far enough yet, so the event is left to the list. The next move
                            // retries and creates a new performer.
                            return eventKonsumed;
                        }
                    }

                    // Compares only the distance in the performer's direction, fixed when it was
                    // chosen; moving back past the start counts as 0.
                    if(!this.onMovePerformer.checkIfActionThresholdIsReached(this.onMovePerformer.calculateDistanceXPositiveMinimum0(relativXOfMove), this.dataItemView, this.xOfMoveStart)){
                        this.onMovePerformer.updateMoveProgress(this.dataItemView, relativXOfMove, this.xOfMoveStart);

                        eventKonsumed = true;
                    }
                    else{
                        this.onMovePerformer.performAction(this.dataItemView);

                        this.actionPerformed = true;
                        eventKonsumed = true;
                    }
                }
            } //ENDE else if(this.actionPerformed)
        } //ENDE  if(!this.moveDisabled)

        return eventKonsumed;
    }

    private boolean    checkIfMoveDisabled(MotionEvent motionEvent, float relativXOfMove){
        boolean moveIsDisabled = false;

        boolean movingLeft = checkIfMovingLeft(relativXOfMove);

        //Move ist deaktiviert falls keine Left-Action und der Move nach Left geht ODER falls keine Right-Action und der Move nicht nach Left geht
        if((movingLeft && !this.touchActions.isLeftActionEnabled()) || (!movingLeft && !this.touchActions.isRightActionEnabled())){
            moveIsDisabled = true;
        }

        return moveIsDisabled;
    }

    private boolean    initializeMoveProgressIfNecessary(float relativXOfMove, float frontNumberXOfMove, float frontNumberYOfMove){
        boolean eventConsumed = false;

        //zunächst wird der OnMovePerformer auf den OnRight- bzw. OnLeft-MovePerformer gesetzt
        if(checkIfMovingLeft(relativXOfMove)){
            this.onMovePerformer =   new OnLeftMovePerformer(this.touchActions);
        }
        else{
            this.onMovePerformer =   new OnRightMovePerformer(this.touchActions);
        }

        //hier wird jetzt geprüft ob alle Bedingungen für den Move erfüllt sind
        if(checkIfIsMoveConditionsSatisfied(frontNumberXOfMove, frontNumberYOfMove)){
            //die entsprechende OnRight- bzw. OnLeft-Progress-View wird initialisiert
            this.onMovePerformer.initializeMoveProgress(this.dataItemView);

            //jetzt wird die View nicht mehr gehighlightet, da die Aktivität des OnLeft- bzw. OnRight-MovePerformers jetzt aktiv ist anstelle von der des entsprechenden DataItems
            this.dataItemsList.setPressed(false);

            eventConsumed = true;
        }

        return eventConsumed;
    }

    private static boolean  checkIfMovingLeft(float relativXOfMove){
        // Zero horizontal movement counts as left.
        return relativXOfMove <= 0.0F;
    }

    private boolean    checkIfIsMoveConditionsSatisfied(float frontNumberXOfMove, float frontNumberYOfMove){
        // Integer division: a list 1080 px wide needs at least 216 px horizontally. Vertical drift
        // must stay under 24 raw pixels, unscaled by density.
        return ((this.onMovePerformer.checkIfHasEnoughSpaceToMove(this.dataItemView, this.xOfMoveStart) &&
                checkIfMovedFarEnoughToStart(frontNumberXOfMove) &&
                frontNumberYOfMove < 24.0F));
    }

    private boolean    checkIfMovedFarEnoughToStart(float frontNumberXOfMove){
        return frontNumberXOfMove >= this.dataItemsList.getWidth() / 5;
    }

    private boolean    performUp(){
        // Returns true only if the swipe had taken over, so a plain tap's UP still reaches the
        // list as a click.
        boolean bevor = this.moveProgressInitialized;

        clearMoveProgress();

        return bevor;
    }

    private boolean    performCancel(){
        boolean bevor = this.moveProgressInitialized;

        clearMoveProgress();

        return bevor;
    }

    private void    clearMoveProgress(){
        this.xOfMoveStart =         0;
        this.yOfMoveStart =         0;
        this.moveDisabled =     false;

        // onMovePerformer is kept after the reset; only the overlay and flags are cleared.
        if(this.onMovePerformer != null && this.dataItemView != null){
            this.onMovePerformer.removeDataItemOnMoveViewIfAdded(this.dataItemView);
        }

        this.moveProgressInitialized = false;
        this.actionPerformed =  false;
    }

    public static void   removeDataItemOnMoveViewIfAdded(LinearLayout dataItemView, int onMoveViewRootID){
        // No-op when the id is not found; a found view must be a RelativeLayout.
        RelativeLayout dataItemOnMoveView = (RelativeLayout) dataItemView.findViewById(onMoveViewRootID);

        if(dataItemOnMoveView != null){
            dataItemView.removeView(dataItemOnMoveView);
        }
    }
}
