/*
 * Adds a JDBC driver class name to the inherited url; copy builds a new descriptor and sets only
 * these two values on it.
 */
package DorneRex;

/**
 * A connection known by its JDBC driver class name.
 */
public class DriverDescriptor extends Connection3
{
    private String driverClassName;

    public String getDriverClassName()
    {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName)
    {
        this.driverClassName = driverClassName;
    }

    @Override
    public Connection3 copy()
    {
        DriverDescriptor d = new DriverDescriptor();
        d.setDriverClassName(getDriverClassName());
        d.url = url;
        return d;
    }
}
