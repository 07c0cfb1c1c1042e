/*
 * Picks the credential source from AuthScheme, matched without regard to case, and copies the key
 * pair into the request properties, with a session token where there is one. A missing profile, a
 * profile that needs STS or instance metadata, or an unsupported scheme raises a
 * DatabaseException.
 */
package DorneRex;

/**
 * Writes the credentials of the connection's AuthScheme, and its region, into a request's
 * properties under the names the request signer reads (AccessKey, SecretKey, SecurityToken,
 * Region). Schemes that sign in through STS, single sign-on or the EC2 instance metadata are not
 * supported.
 */
public class AuthPropertyMapper
{
    public static void apply(ConnectionProperties props, ConnectionSettings settings) throws DatabaseException
    {
        String scheme = StringUtil.valueOrDefault(settings.getValue("AuthScheme"), "");
        // Region is set before the scheme is checked, so it is already in props when an
        // unsupported scheme throws.
        props.setProperty("Region", settings.getValue("AWSRegion"));
        // An empty or unset AuthScheme is handled as AwsRootKeys.
        if (scheme.isEmpty() || scheme.equalsIgnoreCase("AwsRootKeys") || scheme.equalsIgnoreCase("TemporaryCredentials"))
        {
            props.setProperty("AccessKey", settings.getValue("AWSAccessKey"));
            props.setProperty("SecretKey", settings.getValue("AWSSecretKey"));
            if (scheme.equalsIgnoreCase("TemporaryCredentials"))
                props.setProperty("SecurityToken", settings.getValue("AWSSessionToken"));
        }
        else if (scheme.equalsIgnoreCase("AwsCredentialsFile"))
        {
            // With no profile named, the profile called default is used.
            String profileName = StringUtil.valueOrDefault(settings.getValue("AWSCredentialsFileProfile"), "default");
            AwsCredentialsParser.Profile profile = new AwsCredentialsParser(settings.getValue("AWSCredentialsFile")).getProfiles().get(profileName);
            if (profile == null)
                throw AthenaException.create("The profile [{0}] is not in the AWS credentials file.", profileName);
            // A profile with a RoleARN or UseEC2Roles=true is refused even if it also holds keys.
            if (!StringUtil.isNullOrEmpty(profile.getSetting("RoleARN")) || "true".equals(profile.getSetting("UseEC2Roles")))
                throw AthenaException.create("The profile [{0}] needs AWS STS or the EC2 instance metadata, which this driver does not support.", profileName);
            props.setProperty("AccessKey", profile.getSetting("AccessKey"));
            props.setProperty("SecretKey", profile.getSetting("SecretKey"));
            // The token is copied only when the profile has a nonempty one.
            if (!StringUtil.isNullOrEmpty(profile.getSetting("SecurityToken")))
                props.setProperty("SecurityToken", profile.getSetting("SecurityToken"));
        }
        else
        {
            throw AthenaException.create("The AuthScheme {0} is not supported by this driver; use AwsRootKeys, TemporaryCredentials or AwsCredentialsFile.", scheme);
        }
    }
}
