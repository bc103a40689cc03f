/*
 * Immutable holder for a user's email, phone, postal address parts, an int zip code and a token
 * string, all set once by the constructor and exposed as public final fields.
 */
package unnamed;

final class UserProfile {

    public final String email;

    public final String phone;

    public final String address;

    public final String city;

    public final String country;

    public final int zipCode;

    public final String token;

    public UserProfile(
        String email,
        String phone,
        String address,
        String city,
        String country,
        int zipCode,
        String token
    ) {
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.country = country;
        this.zipCode = zipCode;
        this.token = token;
    }
}
