/*
 * Reads an INI credentials file once, at construction, into a map of profiles keyed by section
 * name. For each non-empty section, keys found in awsKeyMap are stored under their mapped setting
 * names. Every other key is dropped, except credential_source set to Ec2InstanceMetadata, which
 * adds UseEC2Roles=true. The file's modification time is recorded when it can be read.
 */
package DorneRex;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parses AWS credentials configuration and provides access to profiles
 * and their settings.
 */
public class AwsCredentialsParser {
    /**
     * Maps file key names to setting names; the lookup uses exact, case-sensitive keys.
     */
    private static final HashMap<String, String> awsKeyMap = new HashMap<>();

    static {
        awsKeyMap.put("aws_access_key_id", "AccessKey");
        awsKeyMap.put("aws_secret_access_key", "SecretKey");
        awsKeyMap.put("aws_session_token", "SecurityToken");
        awsKeyMap.put("role_arn", "RoleARN");
        awsKeyMap.put("mfa_serial", "MfaSerialNumber");
    }
    private final HashMap<String, Profile> profiles = new HashMap<>();
    /**
     * Stays 0 if reading the modification time fails.
     */
    private long lastModified;
    private final String filePath;

    /**
     * Constructor.
     *
     * @param filePath path to credentials file.
     * @throws DatabaseException If credentials file doesn't exist.
     */
    public AwsCredentialsParser(final String filePath) throws DatabaseException {
        this.filePath = filePath;
        loadProfiles();
    }

    private void loadProfiles() throws DatabaseException {
        // A missing file fails construction before any parsing.
        if (!StringUtil.fileExists(this.filePath)) {
            throw ExceptionMapper.toException(
                new CatalogException.Builder()
                    .setMessage("Can't find configuration file in " + this.filePath).build()
            );
        }
        final IniFile ini = IniFile.load(this.filePath);
        try {
            this.lastModified = StringUtil.getLastModified(this.filePath);
        } catch (final IOException ex) {
            // ignore
        }
        for (final String section: ini.getSections()) {
            // Keys in a section with an empty name are never stored.
            if (StringUtil.isEmpty(section)) {
                continue;
            }

            final Profile profile = new Profile();
            for (final String key: ini.getKeys(section)) {
                if (AwsCredentialsParser.awsKeyMap.containsKey(key)) {
                    profile.setSetting(AwsCredentialsParser.awsKeyMap.get(key), ini.getValue(section, key));
                } else {
                    // The key must match exactly, but the value is compared ignoring case.
                    if ("credential_source".equals(key) && StringUtil.equalsIgnoreCase("Ec2InstanceMetadata", ini.getValue(section, key))) {
                        profile.setSetting("UseEC2Roles", "true");
                    }
                }
            }
            this.profiles.put(section, profile);
        }
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect this parser.
     */
    public HashMap<String, Profile> getProfiles() {
        return profiles;
    }

    public static class Profile {
        private final HashMap<String, String> settings = new HashMap<>();

        public void setSetting(final String key, final String value) {
            this.settings.put(key, value);
        }

        /**
         * Returns null for a setting that was never stored.
         */
        public String getSetting(final String key) { return this.settings.get(key); }
    }
}
