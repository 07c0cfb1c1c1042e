package DorneRex;

/**
 * Data bound into a rich template.
 */
class TemplateData
{
}
