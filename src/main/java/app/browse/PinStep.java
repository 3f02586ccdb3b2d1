/*
 * Four parental PIN stages. Declaration order sets the ordinals, from MENU at 0 through CONFIRM at 3.
 */
package app.browse;

public enum PinStep {
    MENU,
    VERIFY,
    NEW,
    CONFIRM
}
