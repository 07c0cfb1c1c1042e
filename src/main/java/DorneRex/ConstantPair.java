/*
 * Builds a Pair whose third constructor argument is always 3.
 */
package DorneRex;

public class ConstantPair extends Pair {
   public ConstantPair(Object data1, Object data2) {
      super(data1, data2, 3);
   }
}
