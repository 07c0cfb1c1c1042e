package DorneRex;

/**
 * What a rich template describes about itself; plain scripts have none.
 */
class TemplateInfo
{
}
