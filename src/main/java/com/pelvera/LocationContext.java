package com.pelvera;

/**
 * A venue the user is at, as handed to {@link XoneListener}.
 */
public interface LocationContext {
    String getIdentifier();
}
