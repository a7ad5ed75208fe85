package norterex;

// The licence; nothing reads a key, file, setting or date to make it professional.
public final class LicenseInfo {
    private final boolean professional;

    public LicenseInfo(boolean professional) {
        this.professional = professional;
    }

    public boolean isProfessional() {
        return professional;
    }
}
