package com.valsalia.sql.rmi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.DriverPropertyInfo;

/**
 *
 * <p>Title: SerializableDriverPropertyInfo</p>
 *
 * <p>Description: A DriverPropertyInfo that writes and reads its own
 * fields, since DriverPropertyInfo itself is not Serializable.</p>
 */

public class SerializableDriverPropertyInfo
    extends DriverPropertyInfo implements Serializable {

	/**
     * Initializes SerializableDriverPropertyInfo with
     * the DriverPropertyInfo instance.
     *
     * @param info A DriverPropertyInfo instance.
     */
    public SerializableDriverPropertyInfo(DriverPropertyInfo info) {
        // Copies all five public fields. choices shares the caller's array rather than getting a
        // copy of it.
        super(info.name, info.value);
        description = info.description;
        required = info.required;
        choices = info.choices;
    }

    /**
     * Reads serialized data from a stream and initializes
     * SerializableDriverPropertyInfo with the data.
     *
     * @param stream The stream from which the data is read.
     * @throws IOException If an I/O error occurs while reading the stream.
     * @throws ClassNotFoundException If Class definition of a serialized object cannot be found.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // Must read in exactly the order writeObject writes: name, value, description, required,
        // the count, then that many choices.
        name = (String) stream.readObject();
        value = (String) stream.readObject();
        description = (String) stream.readObject();
        required = stream.readBoolean();
        int count = stream.readInt();

        // A count of zero leaves choices null, so an empty array and a null array both come back
        // as null after a round trip.
        if (count > 0) {
            choices = new String[count];

            for (int i = 0; i < count; i++) {
                choices[i] = (String) stream.readObject();
            }
        }
    }

    /**
     * Writes serialized data to a stream with attributes of
     * the SerializableDriverPropertyInfo instance.
     *
     * @param stream The stream to which the data is written.
     * @throws IOException If an I/O error occurs while writing the stream.
     */
    private void writeObject(ObjectOutputStream stream)
        throws IOException {
        stream.writeObject(name);
        stream.writeObject(value);
        stream.writeObject(description);
        stream.writeBoolean(required);

        // Null choices are written as a count of 0 with no elements after it.
        int count = 0;
        if (choices != null) {
            count = choices.length;
        }

        stream.writeInt(count);

        for (int i = 0; i < count; i++) {
            stream.writeObject(choices[i]);
        }
    }
}
