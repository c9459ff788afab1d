/*
 * Defines the three message kinds: MESSAGE, EVENT and OFFER.
 */
package lt.telnolor.tiketaapp.model.message;

public enum MessageType {
    MESSAGE,
    EVENT,
    OFFER
}
