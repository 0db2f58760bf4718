/*
 * Builds deferred navigation steps for LocatorController. Each static factory returns an
 * ActionToPerformToGetCurrentState whose performAction calls one show method on the controller
 * passed in when it runs. Factories that take an argument store it with setActionParameters, and
 * the action reads it back as element 0 and casts it to the expected type. The data is fixed when
 * the action is created, but the controller is chosen only when it runs. The actions come from
 * static methods, so they hold no controller reference of their own.
 */
package de.welnelin.niklas.locator.loc.controller.ui;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;

public final class CustomInstanceState {

    /**
     * Private, so no instances exist; only the static factories and the nested class are used.
     */
    private CustomInstanceState() {
    }

    // <editor-fold defaultstate="collapsed" desc="Map.">

    public static ActionToPerformToGetCurrentState newShowMapAction() {
        // No parameters are set, so actionParameters stays null and this action never reads it.
        return new ActionToPerformToGetCurrentState() {
            @Override
            public void performAction(LocatorController locatorController) {
                locatorController.showMap();
            }
        };
    }


    /**
     * The argument is not captured by the anonymous class. It is stored through the public
     * setActionParameters, so setting other parameters later changes which object the map moves
     * to.
     */
    public static ActionToPerformToGetCurrentState newShowMapAndMoveToOnMapLocateableAction(
            OnMapLocateable onMapLocateable) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        // Element 0 is cast back to OnMapLocateable. Parameters of another type
                        // throw ClassCastException here, a null array throws NullPointerException,
                        // and an empty array throws ArrayIndexOutOfBoundsException.
                        OnMapLocateable onMapLocateable = (OnMapLocateable)
                                getActionParameters()[0];
                        locatorController.showMapAndMoveToOnMapLocateable(onMapLocateable);
                    }
                };
        // The varargs setter wraps the single argument in a one-element array, which is the
        // element 0 read above. A null argument becomes an array holding null, and that null is
        // what the controller receives.
        actionToPerformToGetCurrentState.setActionParameters(onMapLocateable);
        return actionToPerformToGetCurrentState;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Information.">

    public static ActionToPerformToGetCurrentState newShowInformationAction() {
        // Overload without a data item type; it calls the parameterless showInformation().
        return new ActionToPerformToGetCurrentState() {
            @Override
            public void performAction(LocatorController locatorController) {
                locatorController.showInformation();
            }
        };
    }

    /**
     * Calls showInformation(dataItemType), with the type kept as parameter 0.
     */
    public static ActionToPerformToGetCurrentState newShowInformationAction(
            DataItemTypes dataItemType) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        DataItemTypes dataItemType =
                                (DataItemTypes) getActionParameters()[0];
                        locatorController.showInformation(dataItemType);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(dataItemType);
        return actionToPerformToGetCurrentState;
    }

    /**
     * This factory and the detail factories below follow the same pattern: one model object is
     * kept as parameter 0 and passed to the matching show...Detail method.
     */
    public static ActionToPerformToGetCurrentState newShowContactDetailAction(Contact contact) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        Contact contact = (Contact) getActionParameters()[0];
                        locatorController.showContactDetail(contact);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(contact);
        return actionToPerformToGetCurrentState;
    }

    /**
     * Conversations have two actions. This one calls showConversationDetailExplicit, and the next
     * calls showMessagesDetail, each with its stored conversation.
     */
    public static ActionToPerformToGetCurrentState newShowConversationDetailExplicitAction(
            Conversation conversation) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        Conversation conversation = (Conversation) getActionParameters()[0];
                        locatorController.showConversationDetailExplicit(conversation);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(conversation);
        return actionToPerformToGetCurrentState;
    }

    public static ActionToPerformToGetCurrentState newShowMessagesDetailAction(
            Conversation conversation) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        Conversation conversation = (Conversation) getActionParameters()[0];
                        locatorController.showMessagesDetail(conversation);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(conversation);
        return actionToPerformToGetCurrentState;
    }

    public static ActionToPerformToGetCurrentState newShowEmergencyCallDetailAction(
            EmergencyCall emergencyCall) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        EmergencyCall emergencyCall = (EmergencyCall) getActionParameters()[0];
                        locatorController.showEmergencyCallDetail(emergencyCall);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(emergencyCall);
        return actionToPerformToGetCurrentState;
    }

    public static ActionToPerformToGetCurrentState newShowGroupDetailAction(Group group) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        Group group = (Group) getActionParameters()[0];
                        locatorController.showGroupDetail(group);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(group);
        return actionToPerformToGetCurrentState;
    }

    public static ActionToPerformToGetCurrentState newShowNotificationZoneDetailAction(
            NotificationZone notificationZone) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        NotificationZone notificationZone = (NotificationZone)
                                getActionParameters()[0];
                        locatorController.showNotificationZoneDetail(notificationZone);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(notificationZone);
        return actionToPerformToGetCurrentState;
    }

    public static ActionToPerformToGetCurrentState newShowPlaceDetailAction(Place place) {
        ActionToPerformToGetCurrentState actionToPerformToGetCurrentState =
                new ActionToPerformToGetCurrentState() {
                    @Override
                    public void performAction(LocatorController locatorController) {
                        Place place = (Place) getActionParameters()[0];
                        locatorController.showPlaceDetail(place);
                    }
                };
        actionToPerformToGetCurrentState.setActionParameters(place);
        return actionToPerformToGetCurrentState;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Preferences.">

    public static ActionToPerformToGetCurrentState newShowPreferencesAction() {
        // This factory, like the events and location-history factories, sets no parameters; the
        // action only says which screen to show.
        return new ActionToPerformToGetCurrentState() {
            @Override
            public void performAction(LocatorController locatorController) {
                locatorController.showPreferences();
            }
        };
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Events.">

    public static ActionToPerformToGetCurrentState newShowEventsAction() {
        return new ActionToPerformToGetCurrentState() {
            @Override
            public void performAction(LocatorController locatorController) {
                locatorController.showEvents();
            }
        };
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Location history.">

    public static ActionToPerformToGetCurrentState newShowLocationHistory() {
        // Named without the Action suffix the other factories use, but it builds the same kind of
        // parameterless action.
        return new ActionToPerformToGetCurrentState() {
            @Override
            public void performAction(LocatorController locatorController) {
                locatorController.showLocationHistory();
            }
        };
    }

    // </editor-fold>

    public abstract static class ActionToPerformToGetCurrentState {

        /**
         * Parameters the action reads when it is performed.
         */
        private Object[] actionParameters;

        /**
         * Replaces the stored array instead of adding to it, and keeps the reference as given,
         * with no copy. A call with no arguments stores an empty array, which the casting actions
         * cannot index.
         */
        public void setActionParameters(Object... actionParameters) {
            this.actionParameters = actionParameters;
        }

        /**
         * Returns the stored array itself, or null if the setter was never called, as with the
         * parameterless factories.
         */
        protected Object[] getActionParameters() {
            return this.actionParameters;
        }

        /**
         * Receives the controller current when the action is run. Every implementation in this
         * class calls exactly one show method on it.
         */
        public abstract void performAction(LocatorController locatorController);

    }

}
