package alrimex.com.ncc.helper;

/**
 * A user as the date-range report lists it: id, full name and designation.
 */
public class CountryUserData {
    private String id;
    private String fullname;
    private String designation;

    /**
     * Values are stored as given, with nothing trimmed or checked, and there are no setters.
     */
    public CountryUserData(String id, String fullname, String designation) {
        this.id = id;
        this.fullname = fullname;
        this.designation = designation;
    }

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getDesignation() {
        return designation;
    }
}
