/*
 * Keys under which a driver registers its capabilities; the constants carry no fields, so each is
 * told apart only by its name and ordinal.
 */
package DorneRex;

/**
 * The capabilities a driver registers in its DriverCapabilities.
 */
public enum CapabilityKey
{
    /**
     * Ordinals follow declaration order, so adding constants at the end leaves the others'
     * ordinals unchanged.
     */
    CustomizedSysSchemas, CustomizedTableTypeExtension, CustomizedSysTables, SQLCapabilityCriteria,
    SupportsMultipleSchemas, SupportSchemaOnlyQuery, SupportsMultipleCatalogs, InsertOptimizationBehavior,
    CatalogProperty, FlexibleSchema, SupportNoTableQuery, SourceResolvesAliases, SupportsDateLiterals,
    PagingMode, ProviderOptionsExtensionClass, AllowUpdatesWithoutKey, SchemaProperty, IdentifierOpenQuote,
    IdentifierCloseQuote, SourceResolvesFunctions, ServerSideFunctions, DisableEngineOptimization,
    StringFunctions, NormalizationOptions, DataTypeExtensionClass, CreateSchemaProcedures,
    ConnectionPropertyToValidationRulesMap, Dialect, UseOAuth, BinaryDataFormat, SourceDateStringFormat,
    SourceDatetimeStringFormat
}
