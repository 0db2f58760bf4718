package de.welnelin.niklas.locator.loc.shared.network;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteMethod;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.UUID;

public interface LocatorRemoteActions {

  /**
   * The Enum LocatorRemoteMethods.
   */
  public static enum LocatorRemoteMethods implements RemoteMethod {

    /** The send i am online signal. */
    SEND_IAMONLINESIGNAL("sendIAmOnlineSignal"),

    /** The send share location request. */
    SEND_SHARELOCATIONREQUEST("sendShareLocationRequest", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_2)),

    /** The send share locations. */
    SEND_SHARELOCATIONS("sendShareLocations", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_4)),

    /** The send no more share locations. */
    SEND_NOMORESHARELOCATIONS("sendNoMoreShareLocations", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_6)),

    /** The send location. */
    SEND_LOCATION("sendLocation"),

    /** The send check in. */
    SEND_CHECKIN("sendCheckIn"),

    /** The send conversation. */
    SEND_CONVERSATION("sendConversation", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_9)),

    /** The send message. */
    SEND_MESSAGE("sendMessage", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_11)),

    /** The send place. */
    SEND_PLACE("sendPlace", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_13)),

    /** The send emergency call. */
    SEND_EMERGENCYCALL("sendEmergencyCall", LocalizedStrings.getLocalizedString(R.string.LocatorRemoteActions_15)),

    /** The send was received. */
    SEND_WASRECEIVED("sendWasReceived");

    /** The method name. */
    private final String methodName;

    /** The label. */
    private final String label;

    /**
     * Gets the locator remote method for method name.
     *
     * @param methodName
     *          the method name
     * @return the locator remote method for method name
     */
    public static LocatorRemoteMethods getLocatorRemoteMethodForMethodName(final String methodName) {
      for (final LocatorRemoteMethods locatorRemoteMethod : LocatorRemoteMethods.values()) {
        if (methodName.equals(locatorRemoteMethod.getMethodName())) {
          return locatorRemoteMethod;
        }
      }
      throw new IllegalStateException();
    }

    /**
     * Instantiates a new locator remote methods.
     *
     * @param methodName
     *          the method name
     */
    private LocatorRemoteMethods(final String methodName) {
      this.methodName = methodName;
      this.label = "";
    }

    /**
     * Instantiates a new locator remote methods.
     *
     * @param methodName
     *          the method name
     * @param label
     *          the label
     */
    private LocatorRemoteMethods(final String methodName, final String label) {
      this.methodName = StringUtils.convertNullableToEmpty(methodName);
      this.label = StringUtils.convertNullableToEmpty(label);
    }

    /*
     * (non-Javadoc)
     * @see de.welnelin.niklas.locator.loc.model.interfaces.RemoteMethod#getMethodName()
     */
    @Override
    public String getMethodName() {
      return this.methodName;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
      return this.label;
    }
  }

  /**
   * Send conversation.
   *
   * @param conversation
   *          the conversation
   */
  void sendConversation(Conversation conversation);

  /**
   * Send message.
   *
   * @param conversationUUID
   *          the UUID of the conversation the message belongs to
   * @param message
   *          the message
   */
  void sendMessage(UUID conversationUUID, Message message);

  /**
   * Send checkin.
   *
   * @param customLocation
   *          the location checked in at
   */
  void sendCheckIn(CustomLocation customLocation);

  /**
   * Send emergencycall.
   *
   * @param emergencyCall
   *          the emergency call
   */
  void sendEmergencyCall(EmergencyCall emergencyCall);

  /**
   * Send place.
   *
   * @param place
   *          the place
   */
  void sendPlace(Place place);

  /**
   * Send was received signal.
   *
   * @param remoteSendPackageID
   *          the ID of the received remote send package
   */
  void sendWasReceived(Long remoteSendPackageID);

  /**
   * Send share location request.
   *
   * @param customLocation
   *          the custom location
   */
  void sendShareLocationRequest(CustomLocation customLocation);

  /**
   * Send share locations.
   *
   * @param customLocation
   *          the custom location
   */
  void sendShareLocations(CustomLocation customLocation);

  /**
   * Send no more share locations.
   */
  void sendNoMoreShareLocations();

  /**
   * Send location.
   *
   * @param customLocation
   *          the custom location
   */
  void sendLocation(CustomLocation customLocation);

  /**
   * Send i am online signal.
   *
   * @param lastTimeVisible
   *          the last time visible
   */
  void sendIAmOnlineSignal(Date lastTimeVisible);
}
