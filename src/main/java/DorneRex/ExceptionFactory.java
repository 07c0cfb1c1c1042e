package DorneRex;

/** ErrorFactory under the name the #TEMP binder uses. */
class ExceptionFactory extends ErrorFactory
{
}
