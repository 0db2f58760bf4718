/*
 * Wraps an Android Address for display, joining its address lines into one comma-separated string.
 */
package de.welnelin.niklas.locator.loc.model;

import android.location.Address;

import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class CustomAddress implements Displayable {
    private final Address address;

    public CustomAddress(Address pAddress) {
        this.address = pAddress;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();

        // getMaxAddressLineIndex is inclusive and is -1 when the address has no lines, so the loop
        // does not run and the result is empty; null lines are appended as empty text.
        for(int adressLineIndex=0; adressLineIndex <= address.getMaxAddressLineIndex(); adressLineIndex++) {
            toString.append(StringUtils.convertNullableToEmpty(address.getAddressLine(adressLineIndex))).append(", ");
        }
        // Drops the trailing separator, e.g. lines "Main St 1" and "Berlin" give "Main St 1,
        // Berlin".
        if(!toString.toString().isEmpty()) {
            toString.delete(toString.length() - 2, toString.length());
        }

        return toString.toString();
    }
}
