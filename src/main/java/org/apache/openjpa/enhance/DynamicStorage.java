/*
 * Declares storage for slots addressed by an int index, with a getter and setter for each
 * primitive type and for Object, counts of fields and of object slots, an initialize step, and
 * newInstance returning another DynamicStorage.
 */
package org.apache.openjpa.enhance;

public interface DynamicStorage {
    boolean getBoolean(int field);

    byte getByte(int field);

    char getChar(int field);

    double getDouble(int field);

    int getFieldCount();

    float getFloat(int field);

    int getInt(int field);

    long getLong(int field);

    Object getObject(int field);

    int getObjectCount();

    short getShort(int field);

    void initialize();

    DynamicStorage newInstance();

    void setBoolean(int field, boolean value);

    void setByte(int field, byte value);

    void setChar(int field, char value);

    void setDouble(int field, double value);

    void setFloat(int field, float value);

    void setInt(int field, int value);

    void setLong(int field, long value);

    void setObject(int field, Object value);

    void setShort(int field, short value);
}
