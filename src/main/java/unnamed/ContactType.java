/*
 * Three kinds of contact identifier: phone, Instagram, or user id.
 */
package unnamed;

public enum ContactType {
    PHONE,
    INSTAGRAM,
    USER_ID
}
