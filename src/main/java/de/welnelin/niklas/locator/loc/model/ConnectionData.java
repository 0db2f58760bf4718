/*
 * Phone-number value embeddable in persisted entities; setPhoneNumber turns null into an empty
 * string, and equals and hashCode both work from the number alone.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.io.Serializable;

import javax.persistence.Embeddable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@Embeddable
public class ConnectionData implements Serializable {
    private static final long serialVersionUID = 8L;    // TODO: append version number after each change of model!

    private String phoneNumber;

    /**
     * Starts as an empty string so isEmpty and equals can read the number without a null check.
     */
    public ConnectionData() {
        this.phoneNumber = "";
    }

    public ConnectionData(String pPhoneNumber) {
        this.phoneNumber = pPhoneNumber;
    }

    public synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String pPhoneNumber) {
        this.phoneNumber = StringUtils.convertNullableToEmpty(pPhoneNumber);
    }

    public boolean isEmpty() {
        return phoneNumber.length() == 0;
    }

    @Override
    public boolean equals(Object other) {
        boolean isEqual;

        if (other != null && other instanceof ConnectionData) {
            ConnectionData otherConnectionData = (ConnectionData) other;
            // Two empty numbers count as equal; otherwise plain string equality decides, so "0123"
            // and "0123 " differ.
            isEqual = phoneNumber.length() == 0 && otherConnectionData.getPhoneNumber().length() == 0 ? true : phoneNumber.equals(otherConnectionData.getPhoneNumber());
        } else {
            // For anything that is not a ConnectionData this falls back to Object identity, which
            // gives false for null and for other types.
            isEqual = super.equals(other);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Built from the same single field equals compares, so equal numbers give equal hashes.
        return new HashCodeBuilder().append(phoneNumber).build();
    }

    @Override
    public String toString() {
        return phoneNumber;
    }
}
