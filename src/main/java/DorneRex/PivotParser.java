/*
 * Parses a PIVOT or UNPIVOT clause that follows a table reference and attaches the result to a
 * copy of that table name. parsePivot runs the steps in order: keyword and opening parenthesis,
 * the aggregate list up to FOR, the pivot column list, the IN list, the closing parenthesis and an
 * optional alias. The number of pivot columns picks the IN parser: several columns read one value
 * tuple per entry, and a single column gathers every value into one group. Both IN parsers fill a
 * caller-supplied alias list, which goes with the value groups into the nested Pivot info.
 */
package DorneRex;

public class PivotParser {

    private static ObjectList<SelectItem> parseAggregateList(ParserContext context,
            TokenStream tokens) throws Exception {
        // The start position is kept so that the raw text of the aggregate list can be cut out
        // again if FOR has to be removed.
        int start = tokens.getPosition();
        ObjectList<SelectItem> aggregateList = SelectListParser.parseSelectList(tokens, context);
        // The select list parser can take FOR as the alias of the last item. If it did not, FOR
        // must come next. If it did, as in "SUM(amount) FOR", the text from start to here is
        // trimmed and its last three characters are cut to give "SUM(amount)", which is parsed
        // again from a separate stream while the main stream stays past FOR.
        if (!StringUtil.equalsIgnoreCase(aggregateList.get(aggregateList.size() - 1).getAlias(), "FOR")) {
            tokens.expect("FOR");
        } else {
            // The select list took the FOR keyword; parse it again without it.
            int end = tokens.getPosition();
            String replacement = tokens.getText()
                    .substring(start, end)
                    .trim();
            replacement = replacement.substring(0, replacement.length() - "FOR".length());
            TokenStream stream = new TokenStream(replacement);
            aggregateList = SelectListParser.parseSelectList(stream, context);
        }
        return aggregateList;
    }

    private static ObjectList<SelectItem> parsePivotColumnList(TokenStream tokens,
            ExpressionParser parser) throws Exception {
        ObjectList<SelectItem> pivotColumns = new ObjectList<>();
        // The parentheses around the column list are optional, and the closing one is expected
        // only when an opening one was read.
        boolean usesParenthesis = tokens.peek().is(Token.LEFT_PAREN.text);
        if (usesParenthesis) {
            tokens.next();
        }
        while (!tokens.isEnd()) {
            Token token = tokens.next();
            // Each column is stored as a StringLiteral of its identifier. The loop stops before a
            // closing parenthesis or IN and leaves that token for the caller.
            String columnName = parser.getIdentifier(token);
            pivotColumns.add(new StringLiteral(columnName));
            token = tokens.peek();
            if (token.is(",")) {
                tokens.next();
            } else if (token.is(Token.RIGHT_PAREN.text) || token.is("IN")) {
                break;
            }
        }
        if (usesParenthesis) {
            tokens.expect(Token.RIGHT_PAREN.text);
        }
        return pivotColumns;
    }

    /**
     * Reads the IN entries for several pivot columns, each entry a parenthesized tuple such as
     * (2020, 1) or a bare expression list. Each entry becomes one array in the result and adds
     * exactly one alias, so the value groups and aliases stay index-aligned.
     */
    private ObjectList<Expression[]> parseInValueLists(ParserContext context, TokenStream tokens,
            ObjectList<String> aliasList,
            ExpressionParser parser) throws Exception {
        tokens.expect("IN");
        tokens.expect(Token.LEFT_PAREN.text);
        ObjectList<Expression[]> groupedValues = new ObjectList<>();
        while (!tokens.isEnd()) {
            int parenCount = 0;
            Token peek = tokens.peek();
            if (peek.is(Token.LEFT_PAREN.text)) {
                tokens.next();
                parenCount = 1;
            }
            ObjectList<Expression> currentValueList = new ObjectList<>();
            // Collects the first token of each expression in the entry, for use as the default
            // alias.
            ObjectList<Token> pivotTokens = new ObjectList<>();
            while (!tokens.isEnd()) {
                Token token = tokens.peek();
                pivotTokens.add(token);
                Expression expression = ExpressionParser.parseExpression(tokens, (SqlParserContext) context);
                if (expression == null) {
                    throw ExceptionMapper.wrap(new CatalogException(ErrorType.STMT, "Invalid expression."));
                }
                currentValueList.add(expression);
                peek = tokens.peek();
                if (!peek.is(",")) {
                    break;
                } else {
                    tokens.next();
                }
            }
            if (parenCount != 0) {
                tokens.expect(Token.RIGHT_PAREN.text);
            }
            groupedValues.add(currentValueList.toArray(new Expression[currentValueList.size()]));
            String alias = "";
            peek = tokens.peek();
            // Any token after an entry other than a comma or a closing parenthesis is read as its
            // alias, with an optional AS before it. Without an alias, the first tokens of the
            // entry's expressions are joined, so (2020, 1) gives "2020_1".
            boolean isAliasNeeded = !peek.is(",") && !peek.is(Token.RIGHT_PAREN.text);
            if (isAliasNeeded) {
                boolean foundAs = peek.is("AS");
                if (foundAs) {
                    tokens.next();
                }
                peek = tokens.next();
                alias = parser.getIdentifier(peek);
            } else {
                alias = joinTokenTexts(pivotTokens);
            }
            aliasList.add(alias);
            peek = tokens.peek();
            if (!peek.is(",")) {
                break;
            } else {
                tokens.next();
            }
        }
        // This closes the IN list; the clause's own closing parenthesis is read in parsePivot.
        tokens.expect(Token.RIGHT_PAREN.text);
        return groupedValues;
    }

    /**
     * For a single pivot column every IN value goes into one shared array, so the result holds
     * exactly one group while aliasList gets one alias per value. For IN (10, 20 AS twenty) the
     * group is [10, 20] and the aliases are "10" and "twenty".
     */
    private ObjectList<Expression[]> parseSingleColumnInValues(ParserContext context, TokenStream tokens,
            ObjectList<String> aliasList,
            ExpressionParser parser) throws Exception {
        tokens.expect("IN");
        tokens.expect(Token.LEFT_PAREN.text);
        ObjectList<Expression[]> groupedValues = new ObjectList<>();
        ObjectList<Expression> pivotItems = new ObjectList<>();
        while (!tokens.isEnd()) {
            // Peeked before parsing so that its text, only the first token of the value, can serve
            // as the default alias.
            Token token = tokens.peek();
            Expression expression = ExpressionParser.parseExpression(tokens, (SqlParserContext) context);
            if (expression == null) {
                throw ExceptionMapper.wrap(new CatalogException(ErrorType.STMT, "Invalid expression."));
            }
            pivotItems.add(expression);
            String alias = "";
            Token next = tokens.peek();
            boolean isAliasNeeded = !next.is(",") && !next.is(Token.RIGHT_PAREN.text);
            if (isAliasNeeded) {
                boolean foundAs = next.is("AS");
                if (foundAs) {
                    tokens.next();
                }
                next = tokens.next();
                alias = parser.getIdentifier(next);
            } else {
                alias = token.text;
            }
            aliasList.add(alias);
            next = tokens.peek();
            if (!next.is(",")) {
                break;
            } else {
                tokens.next();
            }
        }
        groupedValues.add(pivotItems.toArray(new Expression[pivotItems.size()]));
        tokens.expect(Token.RIGHT_PAREN.text);
        return groupedValues;
    }

    public TableName parsePivot(TableName tableName, ParserContext context, TokenStream tokens,
            ExpressionParser parser) throws Exception {
        Token token = tokens.next();
        // Any keyword other than PIVOT is treated as UNPIVOT.
        PivotType type = (token.is("PIVOT")) ? PivotType.PIVOT : PivotType.UNPIVOT;
        tokens.expect(Token.LEFT_PAREN.text);
        ObjectList<SelectItem> aggregateList = parseAggregateList(context, tokens);
        ObjectList<SelectItem> pivotColumnList = parsePivotColumnList(tokens, parser);
        ObjectList<Expression[]> inItems = null;
        ObjectList<String> aliasList = new ObjectList<>();
        if (pivotColumnList.size() > 1) {
            inItems = parseInValueLists(context, tokens, aliasList, parser);
        } else {
            inItems = parseSingleColumnInValues(context, tokens, aliasList, parser);
        }
        tokens.expect(Token.RIGHT_PAREN.text);
        String sourceTableName = getSourceName(tableName);
        String alias = parseAlias(tokens, parser);
        Pivot info = new Pivot(type, aggregateList, pivotColumnList, inItems, aliasList, sourceTableName,
                alias);
        // The result keeps catalog, schema, table, hints, joins and options. It drops the table
        // reference and the filter, takes the parsed alias (null when there is none) and carries
        // the pivot info.
        return TableName.builder(tableName.getCatalog(), tableName.getSchema(), tableName.getTable())
                .withTableRef((TableRef) null)
                .withAlias(alias)
                .withHints(tableName.getHints())
                .withJoins(tableName.getJoins())
                .withOptions(tableName.getOptions())
                .withFilter((Filter) null)
                .withStatementInfo(info)
                .build();
    }

    protected String getSourceName(TableName table) {
        // An alias starting with NESTED_QUERY gives an empty source name; otherwise the alias
        // itself is the source name.
        return (StringUtil.startsWith(table.getAlias(), "NESTED_QUERY", true)) ? ""
                : table.getAlias();
    }

    protected String parseAlias(TokenStream tokens, ExpressionParser parser) throws Exception {
        Token token;
        String alias = null;
        token = tokens.peek();
        // Only AS or an identifier starts an alias; otherwise null is returned.
        if (!token.is("AS") && token.type != TokenType.Identifier) {
            return alias;
        }
        // Consumes AS or the identifier; after AS the next token is read as the alias whatever its
        // type.
        tokens.next();
        if (token.is("AS")) {
            token = tokens.next();
        }
        alias = parser.getIdentifier(token);
        return alias;
    }

    protected String joinTokenTexts(ObjectList<Token> tokens) {
        // index only marks whether a separator is due, so the texts "2020" and "1" join as
        // "2020_1"; an empty list gives an empty string.
        int index = 0;
        StringBuilder builder = new StringBuilder();
        for (Token part : tokens) {
            if (index != 0) {
                builder.append("_");
            }
            builder.append(getTokenText(part));
            index = 1;
        }
        return builder.toString();
    }

    protected String getTokenText(Token token) {
        return token.text;
    }

    /**
     * Statement info for a parsed pivot. The base class receives only the first aggregate, the
     * first column and the first value group, while the full lists, the per-entry aliases and the
     * clause alias are kept here.
     */
    static class Pivot extends StatementInfo {

        private final ObjectList<SelectItem> aggregates;
        private final ObjectList<SelectItem> pivotColumns;
        private final ObjectList<Expression[]> valueLists;
        private final ObjectList<String> aliases;
        private final String pivotAlias;

        public Pivot(PivotType type, ObjectList<SelectItem> aggregates,
                ObjectList<SelectItem> pivotColumns, ObjectList<Expression[]> valueLists,
                ObjectList<String> aliases, String sourceName,
                String pivotAlias) {
            // get(0) on each list requires the aggregate, column and value lists to be non-empty.
            super(type, aggregates.get(0), pivotColumns.get(0), valueLists.get(0), sourceName);
            this.aggregates = aggregates;
            this.pivotColumns = pivotColumns;
            this.valueLists = wrapStringLiterals(valueLists);
            this.aliases = aliases;
            this.pivotAlias = pivotAlias;

        }

        /**
         * Replaces each StringLiteral inside the groups, in place, with a string LiteralExpression
         * of the same text, so the parser's arrays are changed and the same list is returned. Null
         * groups are skipped.
         */
        private ObjectList<Expression[]> wrapStringLiterals(ObjectList<Expression[]> lists) {
            for (int index = 0; index < lists.size(); index++) {
                Expression[] group = lists.get(index);
                if (group != null) {
                    for (int i = 0; i < group.length; i++) {
                        if (group[i] instanceof StringLiteral) {
                            group[i] = new LiteralExpression(new LiteralValue(ValueType.STRING,
                                    ((StringLiteral) group[i]).getText()));
                        }
                    }
                }
            }
            return lists;
        }
    }
}
