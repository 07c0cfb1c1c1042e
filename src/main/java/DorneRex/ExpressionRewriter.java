/*
 * Rewrites the expressions of a parsed SELECT clause by clause, putting each hook's result back in
 * place of the old node. apply sets mode before each clause in the order SELECT list, WHERE, GROUP
 * BY, HAVING, ORDER BY, so an overriding hook can read mode to learn the clause. rewriteColumn and
 * rewriteCondition call back into rewriteExpression for function arguments and comparison sides,
 * so an overridden hook also sees nested nodes.
 */
package DorneRex;

/**
 * Walks the clauses of a SELECT and rewrites its expressions in place; subclasses override the
 * hooks for the nodes they change. mode tells the clause being rewritten.
 */
public class ExpressionRewriter {
    protected SelectMode mode;

    /** Rewrites the statement's SELECT list, WHERE, GROUP BY, HAVING and ORDER BY in place. */
    public SqlStatement apply(SqlStatement statement) throws Exception {
        // Other statements come back untouched, and mode keeps whatever value an earlier call
        // left.
        if (!(statement.getTableItem() instanceof ParserContext)) {
            return statement;
        }
        ParserContext s = (ParserContext) statement.getTableItem();
        mode = SelectMode.SELECT;
        // The null check sits in the loop condition, so an absent list is skipped; set writes each
        // result back at the same index.
        for (int i = 0; s.selectList != null && i < s.selectList.size(); i++) {
            s.selectList.set(i, rewriteColumn(s.selectList.get(i)));
        }
        mode = SelectMode.WHERE;
        // A null WHERE stays null, since rewriteExpression returns unmatched values, null
        // included, as they are.
        s.where = rewriteExpression(s.where);
        mode = SelectMode.GROUPBY;
        for (int i = 0; s.groupBy != null && i < s.groupBy.size(); i++) {
            s.groupBy.set(i, rewriteExpression(s.groupBy.get(i)));
        }
        mode = SelectMode.HAVING;
        s.having = rewriteExpression(s.having);
        mode = SelectMode.ORDERBY;
        for (int i = 0; s.getOrderList() != null && i < s.getOrderList().size(); i++) {
            OrderByItem o = s.getOrderList().get(i);
            // The item is rebuilt rather than changed, carrying over its descending flag.
            s.getOrderList().set(i, new OrderByItem(rewriteExpression(o.getExpression()), o.isDescending()));
        }
        return statement;
    }

    protected Expression rewriteExpression(Expression expression) throws Exception {
        if (expression instanceof Condition) {
            return rewriteCondition((Condition) expression);
        } else if (expression instanceof SelectItem) {
            return rewriteColumn((SelectItem) expression);
        } else if (expression instanceof ExpressionList) {
            // Lists are rebuilt element by element, each element dispatched again.
            ObjectList<Expression> items = new ObjectList<>();
            for (Expression e : ((ExpressionList) expression).getItems()) {
                items.add(rewriteExpression(e));
            }
            return new ExpressionList(items);
        }
        return expression;
    }

    /** A function's arguments are rewritten; other items stay as they are. */
    protected SelectItem rewriteColumn(SelectItem column) throws Exception {
        if (column instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) column;
            ObjectList<Expression> args = new ObjectList<>();
            for (Expression e : f.getArguments()) {
                args.add(rewriteExpression(e));
            }
            // The alias is passed on only when the function has one.
            return f.hasAlias() ? new FunctionExpression(f.getName(), f.getAlias(), args, f.getModifiers())
                    : new FunctionExpression(f.getName(), args, f.getModifiers());
        }
        return column;
    }

    protected Condition rewriteCondition(Condition condition) throws Exception {
        if (condition instanceof Comparison) {
            Comparison c = (Comparison) condition;
            // The left side is rewritten before the right, and the operator is kept.
            return new Comparison(rewriteExpression(c.getLeft()), c.getOperator(), rewriteExpression(c.getRight()));
        }
        return condition;
    }
}
