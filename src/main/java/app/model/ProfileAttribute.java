/*
 * A Model with a name, an Integer position and a String value. It passes a null table to the base
 * class, unlike the stored models, and its keys are read only through the base Model.
 */
package app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;

/**
 * One ranking row of a profile: the ranking's name, the user's position and value in it.
 */
public class ProfileAttribute extends Model {

    public static class Keys extends Model.Keys {
        public final FieldKey name = key("name", String.class);
        public final FieldKey position = key("position", Integer.class);
        public final FieldKey value = key("value", String.class);
    }

    public static final Keys KEYS = new Keys();

    public final Keys keys = KEYS;

    public ProfileAttribute() {
        super(KEYS, null);
    }
}
