/*
 * Holds one user's text fields and fingerprint bytes, all set once by the constructor and only
 * read afterwards through getters. toString joins the display fields with single spaces and leaves
 * out the id and the fingerprint.
 */
package alrimex.com.ncc.helper;

/**
 * One registered user, as stored in a row of bioscan.csv.
 */
public class CountryRegister {
    private String id;
    private String name;
    private String surname;
    private String address;
    private String mobile;
    private String email;
    private String designation;
    private String dob;
    private String gender;
    /**
     * The constructor stores this same array reference and the getter returns it, so a caller that
     * changes the returned bytes changes this user's stored fingerprint.
     */
    private byte[] fingerPrintArray;

    public CountryRegister(String id, String name, String surname, String address, String mobile, String email,
                           String designation, String dob, String gender, byte[] fingerPrintArray) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.address = address;
        this.mobile = mobile;
        this.email = email;
        this.designation = designation;
        this.dob = dob;
        this.gender = gender;
        this.fingerPrintArray = fingerPrintArray;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public byte[] getFingerPrintArray() {
        return fingerPrintArray;
    }

    /**
     * The text shown for the user; the users screen filters on it.
     */
    @Override
    public String toString() {
        // A null field appears as the word null, and the order differs from the constructor's,
        // with email and designation placed before mobile.
        return name + " " + surname + " " + address + " " + email + " " + designation + " " + mobile + " " + gender + " " + dob;
    }
}
