/*
 * JPA entity that stores a RemoteAction only in serialized, encrypted form, together with sender,
 * receivers, creation and send times, a sent flag and per-receiver receipt flags. setRemoteAction
 * serializes then encrypts with the CipherManager's app-only cipher, and getRemoteAction reverses
 * both steps. Identity is content based: equals, hashCode and the derived id all use sender,
 * receivers and either the update name or the action name plus encrypted bytes. compareTo sorts by
 * creation date, then hash. The named queries select packages whose receivers include a phone
 * number, or that were created before a date. deproxy turns OpenJPA-proxied fields back into plain
 * objects.
 */
package de.welnelin.niklas.locator.loc.model.remotedtos;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.network.CipherManager;
import de.welnelin.niklas.locator.loc.util.CommonUtils;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.openjpa.util.Proxy;

/**
 * Property access means JPA reads and writes through the getters and setters, so the id stored is
 * the one getId computes.
 */
@Access(AccessType.PROPERTY)
@Entity
@NamedQueries({ //
    @NamedQuery(name = "selectRemoteSendPackagesForReceiverPhoneNumber", // 
                query = "select package " + //
                    "from RemoteSendPackage package, in(package.receivers) receiver " + //
                    "where receiver.phoneNumber = :receiverPhoneNumber"), //
    @NamedQuery(name = "selectCreatedBeforeCreationDate", // 
                query = "select package from RemoteSendPackage package " + //
                    "where package.creationDate < :creationDate") })
public class RemoteSendPackage extends AbstractRemotePackage implements
    Comparable<RemoteSendPackage> {

  private static final long serialVersionUID = 15L;

  private Date creationDate;

  private Date sendTime;

  private boolean sended;

  // The only stored form of the action; it is null until setRemoteAction is called.
  private byte[] remoteActionAsBytesEncrypted;

  private ConnectionData sender;

  private String remoteActionName;

  // A non-empty value switches equals and hashCode to compare sender, receivers and this name
  // only.
  private String updatesRemoteActionName;

  // Receipt flag per receiver. It is always held as a ConcurrentHashMap after construction, the
  // setter or deproxy.
  private Map<ConnectionData, Boolean> wasReceivedByReceiver;

  private Set<ConnectionData> receivers;

  // Names start as empty strings, and their setters turn null into empty, so equals and hashCode
  // can call length() without a null check.
  public RemoteSendPackage() {
    super();
    creationDate = new Date();
    receivers = new ReplacingListOrderedSet<ConnectionData>();
    remoteActionName = "";
    updatesRemoteActionName = "";
    wasReceivedByReceiver = new ConcurrentHashMap<ConnectionData, Boolean>();
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  @Id
  public long getId() {
    return hashCode();
  }

  public void setId(long id) {
    // needed for persistence framework
  }

  @Embedded
  public ConnectionData getSender() {
    return sender;
  }

  public void setSender(ConnectionData sender) {
    this.sender = sender;
  }

  @ElementCollection(fetch = FetchType.EAGER)
  public Set<ConnectionData> getReceivers() {
    return ReplacingListOrderedSet.replacingListOrderedSet(receivers);
  }

  public void setReceivers(Set<ConnectionData> receivers) {
    // Null becomes an empty set. Any other set is stored as given, not copied.
    if (receivers == null) {
      this.receivers = new ReplacingListOrderedSet<ConnectionData>();
    } else {
      this.receivers = receivers;
    }
  }

  // Changes the receivers and therefore the hash and id of this package.
  public void addReceiver(ConnectionData receiver) {
    receivers.add(receiver);
  }

  public String getRemoteActionName() {
    return remoteActionName;
  }

  public void setRemoteActionName(String remoteActionName) {
    this.remoteActionName = StringUtils.convertNullableToEmpty(remoteActionName);
  }

  public String getUpdatesRemoteActionName() {
    return updatesRemoteActionName;
  }

  public void setUpdatesRemoteActionName(String updatesRemoteActionName) {
    this.updatesRemoteActionName = StringUtils.convertNullableToEmpty(updatesRemoteActionName);
  }

  public Date getSendTime() {
    return sendTime;
  }

  public void setSendTime(Date sendTime) {
    this.sendTime = sendTime;
  }

  public synchronized boolean isSended() {
    return sended;
  }

  public synchronized void setSended(boolean sended) {
    this.sended = sended;
  }

  @ElementCollection(fetch = FetchType.EAGER)
  public synchronized Map<ConnectionData, Boolean> getWasReceivedByReceiver() {
    return new HashMap<ConnectionData, Boolean>(wasReceivedByReceiver);
  }

  public synchronized void setWasReceivedByReceiver(
                                                    Map<ConnectionData, Boolean> wasReceivedByReceiver) {
    // A null map resets to empty. Otherwise the entries are copied into a new ConcurrentHashMap,
    // so the caller's map is not kept.
    if (wasReceivedByReceiver == null) {
      this.wasReceivedByReceiver = new ConcurrentHashMap<ConnectionData, Boolean>();
    } else {
      this.wasReceivedByReceiver = new ConcurrentHashMap<ConnectionData, Boolean>(
          wasReceivedByReceiver);
    }
  }

  // ConcurrentHashMap rejects null keys, so a null receiver throws NullPointerException. The
  // boolean is autoboxed and never null.
  public synchronized void putWasReceivedByReceiverEntry(ConnectionData receiver, boolean received) {
    wasReceivedByReceiver.put(receiver, received);
  }

  public byte[] getRemoteActionAsBytesEncrypted() {
    return remoteActionAsBytesEncrypted;
  }

  public void setRemoteActionAsBytesEncrypted(byte[] remoteActionAsBytesEncrypted) {
    this.remoteActionAsBytesEncrypted = remoteActionAsBytesEncrypted;
  }

  // Decrypts the stored bytes, then deserializes them, so each call returns a new RemoteAction
  // instance. setRemoteAction must have run first.
  public RemoteAction getRemoteAction(CipherManager cipherManager) {
    byte[] remoteActionAsBytes =
        CipherManager.applyCipherOnInputBytes(
            cipherManager.createNewLocatorAppOnlyDecryptionCipher(),
            remoteActionAsBytesEncrypted);
    RemoteAction remoteAction =
        (RemoteAction) ConversionUtils.convertByteArrayToObject(remoteActionAsBytes);
    return remoteAction;
  }

  // Serializes first and encrypts the result. getRemoteAction needs a CipherManager whose
  // decryption cipher matches this encryption cipher.
  public void setRemoteAction(CipherManager cipherManager, RemoteAction remoteAction) {
    byte[] remoteActionAsBytes = ConversionUtils.convertObjectToByteArray(remoteAction);
    remoteActionAsBytesEncrypted =
        CipherManager.applyCipherOnInputBytes(
            cipherManager.createNewLocatorAppOnlyEncryptionCipher(), remoteActionAsBytes);
  }

  // creationDate and receivers are cast to Proxy without a check, so they must be proxies here.
  // sendTime is copied only when set. The map is rebuilt only when it is not already a
  // ConcurrentHashMap.
  public void deproxy() {
    creationDate = (Date) ((Proxy) creationDate).copy(creationDate);
    receivers =
        (ReplacingListOrderedSet<ConnectionData>) ((Proxy) receivers).copy(receivers);
    if (sendTime != null) {
      sendTime = (Date) ((Proxy) sendTime).copy(sendTime);
    }
    if (!(wasReceivedByReceiver instanceof ConcurrentHashMap<?, ?>)) {
      wasReceivedByReceiver =
          new ConcurrentHashMap<ConnectionData, Boolean>(
              (Map<ConnectionData, Boolean>) ((Proxy) wasReceivedByReceiver)
                  .copy(wasReceivedByReceiver));
    }
  }

  @Override
  public boolean equals(Object other) {
    boolean ret = true;
    if (other instanceof RemoteSendPackage && other != null) {
      RemoteSendPackage otherRemoteSendPackage = (RemoteSendPackage) other;
      // With an update name set, two packages with the same sender, receivers and update name are
      // equal even when their actions' encrypted bytes differ.
      if (updatesRemoteActionName.length() > 0) {
        if (!sender.equals(otherRemoteSendPackage.getSender())
            || !this.receivers.equals(otherRemoteSendPackage.receivers)
            || !updatesRemoteActionName.equals(otherRemoteSendPackage.getUpdatesRemoteActionName())) {
          ret = false;
        }
      } else {
        if (!sender.equals(otherRemoteSendPackage.getSender())
            || !this.receivers.equals(otherRemoteSendPackage.receivers)
            || !remoteActionName.equals(otherRemoteSendPackage.getRemoteActionName())
            || !CommonUtils.equals(remoteActionAsBytesEncrypted,
                otherRemoteSendPackage.getRemoteActionAsBytesEncrypted())) {
          ret = false;
        }
      }
    } else {
      // For null or any other type, this falls back to the identity check inherited from Object,
      // which is false here.
      ret = super.equals(other);
    }
    return ret;
  }

  @Override
  public int hashCode() {
    int hashCode;
    // Uses the same two branches as equals, so equal packages hash equal. HashCodeBuilder hashes
    // the byte array by its contents.
    if (updatesRemoteActionName.length() > 0) {
      hashCode =
          new HashCodeBuilder().append(sender).append(receivers).append(updatesRemoteActionName)
              .build().intValue();
    } else {
      hashCode =
          new HashCodeBuilder().append(sender).append(receivers).append(remoteActionName)
              .append(remoteActionAsBytesEncrypted).build().intValue();
    }
    return hashCode;
  }

  @Override
  public int compareTo(RemoteSendPackage other) {
    // Packages of the same millisecond are told apart by their hash, so only equal ones replace
    // each other in a sorted set.
    int result = creationDate.compareTo(other.getCreationDate());
    // Example: creation times of 1000 ms and 1001 ms give -1 before the hashes are looked at.
    return result != 0 ? result : Integer.compare(hashCode(), other.hashCode());
  }

  @Override
  public String toString() {
    // Builds the text from two localized fragments, the sender, and the receivers in set iteration
    // order.
    return LocalizedStrings.getLocalizedString(R.string.RemoteSendPackage_2) + sender
        + LocalizedStrings.getLocalizedString(R.string.RemoteSendPackage_3)
        + Arrays.toString(receivers.toArray());
  }

}
