package DorneRex;

import java.util.HashMap;

/**
 * The AWS regions that AWSRegion names: each verbal name with its region id, and the domain of each
 * region's service endpoints.
 */
public class AwsRegions
{
    private static final HashMap<String, String> IDS = new HashMap<>();

    static
    {
        // These are pairs of verbal name and region id; the count must stay even, or the loop
        // below reads past the end.
        String[] regions = {
            "OHIO", "us-east-2", "NORTHERNVIRGINIA", "us-east-1", "NORTHERNCALIFORNIA", "us-west-1",
            "OREGON", "us-west-2", "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1", "TAIPEI", "ap-east-2",
            "HYDERABAD", "ap-south-2", "JAKARTA", "ap-southeast-3", "MALAYSIA", "ap-southeast-5",
            "MELBOURNE", "ap-southeast-4", "MUMBAI", "ap-south-1", "OSAKA", "ap-northeast-3",
            "SEOUL", "ap-northeast-2", "SINGAPORE", "ap-southeast-1", "SYDNEY", "ap-southeast-2",
            "THAILAND", "ap-southeast-7", "TOKYO", "ap-northeast-1", "CENTRAL", "ca-central-1",
            "CALGARY", "ca-west-1", "BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1",
            "FRANKFURT", "eu-central-1", "IRELAND", "eu-west-1", "LONDON", "eu-west-2", "MILAN", "eu-south-1",
            "PARIS", "eu-west-3", "SPAIN", "eu-south-2", "STOCKHOLM", "eu-north-1", "ZURICH", "eu-central-2",
            "TELAVIV", "il-central-1", "MEXICOCENTRAL", "mx-central-1", "BAHRAIN", "me-south-1",
            "UAE", "me-central-1", "SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1",
            "GOVCLOUDWEST", "us-gov-west-1", "ISOLATEDUSEAST", "us-iso-east-1", "ISOLATEDUSEASTB", "us-isob-east-1",
            "ISOLATEDUSEASTF", "us-isof-east-1", "ISOLATEDUSSOUTHF", "us-isof-south-1",
            "ISOLATEDUSWEST", "us-iso-west-1", "ISOLATEDEUWEST", "eu-isoe-west-1",
        };
        for (int i = 0; i < regions.length; i += 2)
        {
            // Keys are lowercased so that lookups ignore case; the ids are stored as written.
            IDS.put(regions[i].toLowerCase(), regions[i + 1]);
        }
    }

    /**
     * The region id for a verbal name such as oregon, in any case; a region id or an unknown name
     * comes back as it is.
     */
    public static String toRegionId(String region)
    {
        // For example, Oregon gives us-west-2, while us-west-2 is not a key and comes back
        // unchanged. A null region throws NullPointerException.
        return IDS.getOrDefault(region.toLowerCase(), region);
    }

    /**
     * The domain of the region's endpoints, such as us-west-2.amazonaws.com.
     */
    public static String getDomain(String regionId)
    {
        // Verbal names are resolved first, so beijing gives cn-north-1.amazonaws.com.cn.
        String id = toRegionId(regionId);
        if (id.startsWith("cn-"))
        {
            return id + ".amazonaws.com.cn";
        }
        if (id.startsWith("us-isob-"))
        {
            return id + ".sc2s.sgov.gov";
        }
        if (id.startsWith("us-isof-"))
        {
            return id + ".csp.hci.ic.gov";
        }
        if (id.startsWith("us-iso-"))
        {
            return id + ".c2s.ic.gov";
        }
        if (id.startsWith("eu-isoe-"))
        {
            return id + ".cloud.adc-e.uk";
        }
        // Any other id, including an unknown name, gets amazonaws.com.
        return id + ".amazonaws.com";
    }

    /** The same as getDomain. */
    public static String toHostSuffix(String regionId)
    {
        return getDomain(regionId);
    }

    /**
     * Tells whether the text is a host name, with or without an https:// or http:// scheme in front
     * and a port or a trailing '/' behind.
     */
    public static boolean isValidHost(String host)
    {
        String name = host.replaceFirst("^(?i)https?://", "").replaceFirst("(:\\d{1,5})?/?$", "");
        // 253 characters is the DNS name limit. Each label is 1 to 63 letters, digits or hyphens
        // and does not start or end with a hyphen, so a trailing dot fails.
        return name.length() <= 253
                && name.matches("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");
    }
}
