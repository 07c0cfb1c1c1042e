/*
 * Maps one name string to another.
 */
package DorneRex;

interface NameTransformer {
    String transform(String name);
}
