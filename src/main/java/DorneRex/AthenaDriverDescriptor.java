/*
 * Describes a JDBC driver with one fixed class name, which is set in the constructor and also
 * returned directly by the getter.
 */
package DorneRex;

class AthenaDriverDescriptor extends DriverDescriptor {
    public AthenaDriverDescriptor() {
        super.setDriverClassName("cdata.jdbc.sql.SQLDriver");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.sql.SQLDriver";
    }

    @Override
    public Connection3 copy() {
        // Returns a new descriptor rather than a field copy, so the copy carries only the fixed
        // class name.
        return new AthenaDriverDescriptor();
    }
}
