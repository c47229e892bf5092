/*
 * Holds a session id and guest token, with Lombok-made getters and setters.
 */
package com.lanmetra.thechurchapp.dataObjects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SessionConstants {
    private String sessionId;
    private String guestToken;
}
