/*
 * Runs the task's query without batch support, marking parameter 8 as "UPSERT" in write mode with
 * statement keys, and fetches a count only when requested and no error is recorded.
 */
package DorneRex;

class UpsertWriter extends BaseTask {
    @Override
    public void prepare() throws Exception {
        super.prepare();

        if (writeMode && statement.getKeys() != null)
            setParameter(8, "UPSERT");
    }

    @Override
    public void execute() throws Exception {
        if (!state.hasError()) {
            runQuery();

            if (hasCount())
                count = fetchCount();
        }
    }

    @Override
    protected boolean supportsBatch(){
        return false;
    }

}
