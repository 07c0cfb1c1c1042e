package DorneRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter used to exclude columns whose name begins with one or more prefixes.
 */
public class PrefixExclusionFilter implements ReservedWords2 {
    private String[] excludedPrefixes = null;

    /**
     * Setter for the prefixes to exclude.
     *
     * @param excludeExprs Prefixes of names to exclude.
     */
    public void setExcludedPrefixes(final String[] excludeExprs) {
        this.excludedPrefixes = excludeExprs;
    }

    /**
     * Stores the columns of the result whose name does not start with an excluded prefix.
     *
     * @param metadata Result whose columns are filtered.
     * @throws Exception If filtering fails.
     */
    @Override
    public void filter(final MetadataResult metadata) throws Exception {
        if (this.excludedPrefixes == null) {
            return;
        }

        final List list = new ArrayList();

        for (ColumnInfo column : metadata.columns) {
            boolean found = false;
            for (final String prefix : this.excludedPrefixes) {
                // Matching is case-sensitive; an empty prefix excludes every column.
                if (column.getName().startsWith(prefix)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                list.add(column);
        }

        metadata.filteredColumns = (ColumnInfo[]) list.toArray(new ColumnInfo[0]);
    }
}
