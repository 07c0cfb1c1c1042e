package DorneRex;

/**
 * Fixed facts about the Athena service.
 */
public class AthenaConstants
{
    /** The ids of the regions where Athena has a FIPS endpoint (athena-fips.<region domain>). */
    public static final String[] fipsRegions = {
        "us-east-1", "us-east-2", "us-west-1", "us-west-2", "us-gov-east-1", "us-gov-west-1"
    };
}
