/*
 * Sets up the Athena connector when the class loads. The static initializer fills one shared
 * DriverCapabilities object through registerCapabilities, which also installs the dialect globally
 * and registers function aliases and signatures. It then maps upper-case operation names to the
 * reader and handler classes that serve them. createDriver builds the query pipeline as a chain of
 * handlers, each wrapping the one built before it. chooseFetchMode picks how query results are
 * fetched from connection properties and the statement, and AthenaPagingMode, stored as the
 * PagingMode capability, uses that choice to switch paging on or off per request.
 */
package DorneRex;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;

public class AthenaConnectorRegistry {
    /**
     * Lookup from fully qualified operation name to the class that implements it. Keys are upper
     * case, so lookups must use the same casing. It is filled once in the static initializer
     * below, and as a Hashtable it rejects null keys and values.
     */
    public static final Hashtable<String, Class> classesByName = new Hashtable();
    public static final Hashtable<String,Class> emptyClassMap = null;
    /**
     * Single capability set shared by every driver built from this class; it is complete once the
     * static initializer has run, since registerCapabilities is the first step there.
     */
    public static final DriverCapabilities capabilities = new DriverCapabilities();

    static {
        // Capabilities come first, so the dialect, function aliases and signatures are registered
        // before any caller can reach the name map or createDriver; either access first forces
        // this initializer to finish.
        AthenaConnectorRegistry.registerCapabilities(AthenaConnectorRegistry.capabilities);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSTABLES", AthenaTableCatalogReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSTABLECOLUMNS", ColumnMetadataReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSDATA", SysDataReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSSCHEMAS", SchemaMetadataReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSCONNECT", ConnectInfoReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.SYSCATALOGS", CatalogMetadataReader.class);
        AthenaConnectorRegistry.classesByName.put("RSSBUS.AMAZONATHENAADOOPS.EXECUTEOPERATION", ExecuteOperationHandler.class);
        // Uses the COREOPS prefix instead of the Athena one, so it must be looked up under that
        // name.
        AthenaConnectorRegistry.classesByName.put("COREOPS.CREATESCHEMA", CreateSchemaHandler.class);

    }

    /**
     * Paging strategy whose on/off switch follows the fetch mode chosen for each request's
     * statement; one instance is created in registerCapabilities and stored under PagingMode, so
     * requests that go through that capability share the same object.
     */
    static class AthenaPagingMode extends PagingStrategy {
        @Override
        public int getPageSize(final ConnectionConfig config, final RequestContext request) {
            try {
                // The statement comes from the request's execution; with
                // ResultFetcher=GetQueryResultsStream, for example, the mode is
                // GET_QUERY_RESULTS_STREAM, so paging is disabled, and S3 mode disables it as
                // well.
                final ResultFetcherMode fetchMode = chooseFetchMode(config, request.getExecution().getStatement());
                if (fetchMode == ResultFetcherMode.GET_QUERY_RESULTS) {
                    super.enablePaging();
                }
                else {
                    super.disablePaging();
                }
            }
            catch (DatabaseException ex) {}
            return super.getPageSize(config, request);
        }
    }

    /**
     * Builds the handler chain from the inside out: AthenaQueryHandler is innermost with no next
     * handler, and each later handler receives the previous one, so MemoryQueryHandler is the
     * outermost object returned. Reordering these lines changes which handler sees a request
     * first.
     */
    public static QueryHandler createDriver(final ConnectionConfig config, final DriverOptions options) {
        QueryHandler driver = new AthenaQueryHandler(config, null);
        driver = new MetadataQueryHandler(config, driver);
        driver = new SqlQueryHandler(config, driver);
        driver = new PassthroughQueryHandler(config, driver);
        // Only the schema layer gets an extra collaborator, an AthenaSchemaResolver created fresh
        // for each driver.
        driver = new SchemaQueryHandler(config, driver, new AthenaSchemaResolver());
        driver = new ConnectionQueryHandler(config, driver);
        driver = new CacheQueryHandler(config, driver);
        driver = new MemoryQueryHandler(config, driver);

        return driver;
    }

    // results are read from S3 only when no role, SSO, EC2 role or passthrough query is involved
    public static ResultFetcherMode chooseFetchMode(final ConnectionConfig config, final SqlStatement statement) throws DatabaseException {
        // A missing UseJsonEndpoint property counts as false.
        final boolean useJsonEndpoint = StringUtil.toBoolean(config.getProperty("UseJsonEndpoint"), false);
        final String resultFetcher = config.getProperty("ResultFetcher");
        // Both fetcher names are compared with StringUtil.areEqual, so
        // ResultFetcher=GetQueryResults has the same effect as UseJsonEndpoint=true.
        if (useJsonEndpoint || StringUtil.areEqual(resultFetcher, "GetQueryResults")) {
            return ResultFetcherMode.GET_QUERY_RESULTS;
        }
        if (StringUtil.areEqual(resultFetcher, "GetQueryResultsStream")) {
            return ResultFetcherMode.GET_QUERY_RESULTS_STREAM;
        }
        // MFA counts as a role only when both MfaSerialNumber and MfaToken are set; a serial
        // number alone leaves usesRole false unless RoleARN is present.
        final boolean usesRole = !StringUtil.isNullOrEmpty(config.getProperty("RoleARN")) || (!StringUtil.isNullOrEmpty(config.getProperty("MfaSerialNumber")) && !StringUtil.isNullOrEmpty(config.getProperty("MfaToken")));
        final boolean usesSso = !StringUtil.isNullOrEmpty(config.getProperty("SSOProperties"));
        final boolean useEc2Roles = StringUtil.toBoolean(config.getProperty("UseEC2Roles"), false);
        // This is the only place statement is dereferenced, after both early returns, so a null
        // statement is reached only when no explicit fetcher was chosen.
        final boolean isPassthroughQuery = statement.getTableItem() instanceof PassthroughTableItem;
        // Passthrough holds either for a passthrough table item in this statement or when
        // QueryPassthrough is set for the whole connection.
        final boolean passthrough = isPassthroughQuery || StringUtil.toBoolean(config.getProperty("QueryPassthrough"), false);
        if (!usesSso && !usesRole && !useEc2Roles && !passthrough) {
            return ResultFetcherMode.S3;
        }
        // Any of role, MFA, SSO, EC2 roles or passthrough falls back to GET_QUERY_RESULTS, never
        // to the stream mode, which is chosen only through ResultFetcher.
        return ResultFetcherMode.GET_QUERY_RESULTS;
    }

    /**
     * Registers the driver capabilities used for Athena.
     */
    protected static void registerCapabilities(final DriverCapabilities caps) {
        // support customized schemas
        caps.set(CapabilityKey.CustomizedSysSchemas, new String[] { "Description=Description" });
        // customized tabletype extension
        caps.set(CapabilityKey.CustomizedTableTypeExtension, AthenaTableTypeExtension.class);
        // supports for customize info for SYSTABLES
        caps.set(CapabilityKey.CustomizedSysTables, new String[] { "S3Path=S3Path"});

        // SQL  criteria
        caps.set(CapabilityKey.SQLCapabilityCriteria, SqlCriteria.athenaCriteria);
        // Multiple schemas and catalogs are both enabled, with DataSource set above as the catalog
        // property and Database below as the schema property.
        caps.set(CapabilityKey.SupportsMultipleSchemas, true);
        caps.set(CapabilityKey.SupportSchemaOnlyQuery, true);
        caps.set(CapabilityKey.SupportsMultipleCatalogs, true);
        // insert optimization
        caps.set(CapabilityKey.InsertOptimizationBehavior, "BULK");
        // catalog property
        caps.set(CapabilityKey.CatalogProperty, "DataSource");
        // flexible schema
        caps.set(CapabilityKey.FlexibleSchema, true);
        //no table query
        caps.set(CapabilityKey.SupportNoTableQuery,true);
        caps.set(CapabilityKey.SourceResolvesAliases,true);
        // support date literals
        caps.set(CapabilityKey.SupportsDateLiterals,true);
        // paging follows the result fetcher selected for the statement
        caps.set(CapabilityKey.PagingMode,new AthenaConnectorRegistry.AthenaPagingMode());

        // provider extension
        caps.set(CapabilityKey.ProviderOptionsExtensionClass, AthenaProviderOptions.class);

        // allow updates on tables without a key
        caps.set(CapabilityKey.AllowUpdatesWithoutKey, true);
        // connection property that identifies the schema
        caps.set(CapabilityKey.SchemaProperty, "Database");
        // identifiers are quoted with double quotes
        caps.set(CapabilityKey.IdentifierOpenQuote, "\"");
        caps.set(CapabilityKey.IdentifierCloseQuote, "\"");

        // Function resolution by the source takes the value WithPrecedence as given, unlike the
        // boolean set for SourceResolvesAliases above.
        caps.set(CapabilityKey.SourceResolvesFunctions, "WithPrecedence");
        // functions evaluated by the server
        caps.set(CapabilityKey.ServerSideFunctions, new String[] {
                "any_value", "approx_distinct", "approx_most_frequent", "approx_percentile", "approx_set", "arbitrary", "array_agg", "avg", "bitwise_and_agg", "bitwise_or_agg", "bool_and", "bool_or", "checksum", "corr", "count", "count_if", "covar_pop", "covar_samp", "every", "geometric_mean", "histogram", "kurtosis", "map_agg", "map_union", "max", "max_by", "merge", "min", "min_by", "multimap_agg", "numeric_histogram", "qdigest_agg", "regr_intercept", "regr_slope", "skewness", "sum", "stddev", "stddev_pop", "stddev_samp", "tdigest_agg", "variance", "var_pop", "var_samp",
                "all_match", "any_match", "array_distinct", "array_except", "array_intersect", "array_join", "array_max", "array_min", "array_position", "array_remove", "array_sort", "array_union", "arrays_overlap", "cardinality", "combinations", "concat", "contains", "element_at", "filter", "flatten", "ngrams", "none_match", "reduce", "repeat", "reverse", "sequence", "shuffle", "slice", "transform", "trim_array", "zip", "zip_with",
                "concat", "crc32", "from_base32", "from_base64", "from_base64url", "from_big_endian_32", "from_big_endian_64", "from_hex", "from_ieee754_32", "from_ieee754_64", "hmac_md5", "hmac_sha1", "hmac_sha256", "hmac_sha512", "length", "lpad", "md5", "murmur3", "reverse", "rpad", "sha1", "sha256", "sha512", "spooky_hash_v2_32", "spooky_hash_v2_64", "substr", "to_base32", "to_base64", "to_base64url", "to_big_endian_32", "to_big_endian_64", "to_hex", "to_ieee754_32", "to_ieee754_64", "xxhash64",
                "bit_count", "bitwise_and", "bitwise_left_shift", "bitwise_not", "bitwise_or", "bitwise_right_shift", "bitwise_right_shift_arithmetic", "bitwise_xor",
                "bar", "color", "render", "rgb",
                "greatest", "least",
                "cast", "format", "try_cast", "typeof",
                "current_timezone", "date", "date_add", "date_diff", "date_format", "date_parse", "date_trunc", "format_datetime", "from_iso8601_date", "from_iso8601_timestamp", "from_unixtime", "from_unixtime_nanos", "human_readable_seconds", "last_day_of_month", "now", "parse_duration", "to_iso8601", "to_milliseconds", "to_unixtime", "with_timezone",
                "bing_tile", "bing_tile_at", "bing_tile_coordinates", "bing_tile_polygon", "bing_tile_quadkey", "bing_tile_zoom_level", "bing_tiles_around", "convex_hull_agg", "from_encoded_polyline", "from_geojson_geometry", "geometry_from_hadoop_shape", "geometry_invalid_reason", "geometry_nearest_points", "geometry_to_bing_tiles", "geometry_union", "geometry_union_agg", "great_circle_distance", "line_interpolate_point", "line_locate_point", "simplify_geometry", "ST_Area", "ST_AsBinary", "ST_AsText", "ST_Boundary", "ST_Buffer", "ST_Centroid", "ST_Contains", "ST_ConvexHull", "ST_CoordDim", "ST_Crosses", "ST_Difference", "ST_Dimension", "ST_Disjoint", "ST_Distance", "ST_EndPoint", "ST_Envelope", "ST_Equals", "ST_ExteriorRing", "ST_Geometries", "ST_GeometryFromText", "ST_GeometryN", "ST_GeometryType", "ST_GeomFromBinary", "ST_InteriorRings", "ST_InteriorRingN", "ST_Intersects", "ST_Intersection", "ST_IsClosed", "ST_IsEmpty", "ST_IsSimple", "ST_IsRing", "ST_IsValid", "ST_Length", "ST_LineFromText", "ST_LineString", "ST_MultiPoint", "ST_NumGeometries", "ST_NumInteriorRing", "ST_NumPoints", "ST_Overlaps", "ST_Point", "ST_PointN", "ST_Points", "ST_Polygon", "ST_Relate", "ST_StartPoint", "ST_SymDifference", "ST_Touches", "ST_Union", "ST_Within", "ST_X", "ST_XMax", "ST_XMin", "ST_Y", "ST_YMax", "ST_YMin", "to_encoded_polyline", "to_geojson_geometry", "to_geometry", "to_spherical_geography",
                "approx_set", "cardinality", "empty_approx_set", "merge",
                "is_json_scalar", "json_array", "json_array_contains", "json_array_get", "json_array_length", "json_exists", "json_extract", "json_extract_scalar", "json_format", "json_parse", "json_object", "json_query", "json_size", "json_value",
                "any_match", "reduce_agg", "regexp_replace", "transform",
                "classify", "features", "learn_classifier", "learn_libsvm_classifier", "learn_libsvm_regressor", "learn_regressor", "regress",
                "cardinality", "element_at", "map", "map_concat", "map_entries", "map_filter", "map_from_entries", "map_keys", "map_values", "map_zip_with", "multimap_from_entries", "transform_keys", "transform_values",
                "abs", "acos", "asin", "atan", "beta_cdf", "cbrt", "ceil", "cos", "cosh", "cosine_similarity", "degrees", "e", "exp", "floor", "from_base", "infinity", "inverse_beta_cdf", "inverse_normal_cdf", "is_finite", "is_nan", "ln", "log", "log2", "log10", "mod", "nan", "normal_cdf", "pi", "pow", "power", "radians", "rand", "random", "round", "sign", "sin", "sinh", "sqrt", "tan", "tanh", "to_base", "truncate", "width_bucket", "wilson_interval_lower", "wilson_interval_upper",
                "merge", "qdigest_agg", "value_at_quantile", "values_at_quantiles",
                "regexp_count", "regexp_extract", "regexp_extract_all", "regexp_like", "regexp_position", "regexp_replace", "regexp_split", "current_groups",
                "make_set_digest", "merge_set_digest", "cardinality", "intersection_cardinality", "jaccard_index", "hash_counts",
                "chr", "codepoint", "concat", "concat_ws", "format", "from_utf8", "hamming_distance", "length", "levenshtein_distance", "lower", "lpad", "ltrim", "luhn_check", "normalize", "position", "replace", "reverse", "rpad", "rtrim", "soundex", "split", "split_part", "split_to_map", "split_to_multimap", "starts_with", "strpos", "substr", "substring", "to_utf8", "translate", "trim", "upper", "word_stem", "version",
                "exclude_columns", "sequence",
                "merge", "tdigest_agg", "value_at_quantile",
                "char2hexint", "index", "to_char", "to_timestamp", "to_date", "url_decode", "url_encode", "url_extract_fragment", "url_extract_host", "url_extract_parameter", "url_extract_path", "url_extract_port", "url_extract_protocol", "url_extract_query", "uuid",
                "cume_dist", "dense_rank", "first_value", "lag", "last_value", "lead", "nth_value", "ntile", "percent_rank", "rank", "row_number"
        });
        // Disable engine optimization
        caps.set(CapabilityKey.DisableEngineOptimization, new String[] {"COMPLEX_RSBSCRIPT"});
        // string functions
        caps.set(CapabilityKey.StringFunctions, new String[] {
                "chr", "codepoint", "concat", "length", "levenshtein_distance", "lower", "lpad", "ltrim", "replace", "reverse", "rpad", "rtrim", "split", "split_part", "split_to_map", "strpos", "position", "substr", "trim", "upper", "normalize", "to_utf8", "from_utf8",
        });
        // sql normalization options
        caps.set(CapabilityKey.NormalizationOptions, new String[]{
                "ResolveObjectNames", "FunctionSubstitute", "FormulaAlias", "ResolveTableAlias", "WrapSubExpr", "ReplaceAliasInGroupBy"
        });
        // data type extension
        caps.set(CapabilityKey.DataTypeExtensionClass,AthenaDataTypeExtension.class);

        // procedure used to create schemas
        caps.set(CapabilityKey.CreateSchemaProcedures, new String[] {
                "CreateSchema.RSB"
        });
        // validation rules for connection properties
        final HashMap validations = new HashMap();
        // PageSize must validate as a java.sql.Types.INTEGER value; the raw HashMap maps each
        // property name to an array of rules, here holding one rule.
        validations.put("PageSize",new ValidationRule[] {ValidationRules.ofType(Types.INTEGER)});
        caps.set(CapabilityKey.ConnectionPropertyToValidationRulesMap, validations);
        // dialect
        AthenaDialect dialect = new AthenaDialect();
        // The same dialect instance is stored as a capability here and installed globally below,
        // so both paths see one object.
        caps.set(CapabilityKey.Dialect, dialect);
        caps.set(CapabilityKey.UseOAuth, "*");

        // binary data format
        caps.set(CapabilityKey.BinaryDataFormat, "RAW");

        // datetime formats
        caps.set(CapabilityKey.SourceDateStringFormat, "yyyy-MM-dd");
        // The datetime format extends the date format with a time part, so both read the same date
        // prefix.
        caps.set(CapabilityKey.SourceDatetimeStringFormat, "yyyy-MM-dd HH:mm:ss.fff");

        // Static calls: the dialect becomes the process-wide one for SqlStatement and is added to
        // DialectRegistry, so they take effect each time registerCapabilities runs, not per
        // driver.
        SqlStatement.setDialect(dialect);
        DialectRegistry.register(new AthenaDialectAdapter(dialect));

        // map Athena function names to their engine counterparts
        registerFunctionAliases();

        // register Athena function signatures
        registerSqlFunctions();
    }

    /**
     * Registers one signature for each of the eleven Athena function names that
     * registerFunctionAliases maps, each with a java.sql.Types code and two counts, followed by a
     * generic signature.
     */
    private static void registerSqlFunctions() {
        FunctionRegistry.register(new FunctionSignature("length", Types.INTEGER, 1, 1));
        FunctionRegistry.register(new FunctionSignature("date_diff", Types.BIGINT, 3, 3));
        FunctionRegistry.register(new FunctionSignature("date_add", Types.TIMESTAMP, 3, 3));
        // The only signature whose two counts differ, 1 and 2.
        FunctionRegistry.register(new FunctionSignature("date_trunc", Types.TIMESTAMP, 1, 2));
        FunctionRegistry.register(new FunctionSignature("current_timestamp", Types.TIMESTAMP, 0, 0));
        FunctionRegistry.register(new FunctionSignature("day_of_week", Types.INTEGER, 1, 1));
        FunctionRegistry.register(new FunctionSignature("day_of_month", Types.INTEGER, 1, 1));
        FunctionRegistry.register(new FunctionSignature("day_of_year", Types.INTEGER, 1, 1));
        FunctionRegistry.register(new FunctionSignature("chr", Types.CHAR, 1, 1));
        FunctionRegistry.register(new FunctionSignature("starts_with", Types.INTEGER, 2, 2));
        FunctionRegistry.register(new FunctionSignature("from_unixtime_nanos", Types.TIMESTAMP, 1, 1));
        FunctionRegistry.register(new GenericFunctionSignature(true));
    }

    /**
     * Appends one mapping per Athena function to the shared SqlFunctionMapper.mappings list,
     * pairing each Athena name with an engine name. RenamedFunction covers plain renames while the
     * date entries use their own mapping classes. It is called from registerCapabilities before
     * registerSqlFunctions; because it is public, any extra call appends the same entries again.
     */
    public static void registerFunctionAliases() {
        SqlFunctionMapper.mappings.add(new RenamedFunction("length", "CHAR_LENGTH"));
        SqlFunctionMapper.mappings.add(new DateDiffFunction("date_diff", "DATEDIFF"));
        SqlFunctionMapper.mappings.add(new DateAddFunction("date_add", "DATEADD"));
        SqlFunctionMapper.mappings.add(new DateTruncFunction("date_trunc", "DATETRUNC"));
        SqlFunctionMapper.mappings.add(new RenamedFunction("current_timestamp", "sysutcdatetime"));
        SqlFunctionMapper.mappings.add(new DatePartFunction("day_of_week", "DAYOFWEEK"));
        SqlFunctionMapper.mappings.add(new DatePartFunction("day_of_month", "DAYOFMONTH"));
        SqlFunctionMapper.mappings.add(new DatePartFunction("day_of_year", "DAYOFYEAR"));
        SqlFunctionMapper.mappings.add(new RenamedFunction("chr","CHAR"));
        SqlFunctionMapper.mappings.add(new RenamedFunction("starts_with","STARTSWITH"));
        SqlFunctionMapper.mappings.add(new FromUnixtimeNanosFunction("from_unixtime_nanos","FROM_UNIXTIME"));
        // date_trunc gets a second entry with a different target name and class; both stay in the
        // list, this one after the first.
        SqlFunctionMapper.mappings.add(new DateTruncFormatFunction("date_trunc","DATE_TRUNC2"));
    }
}
