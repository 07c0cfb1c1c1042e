/*
 * Holds a group of text buffers and counters that reset returns together to an empty state; only
 * name and value are readable through this class.
 */
package DorneRex;

public class ResettableRecord implements Cloneable {
   private int status;
   private TextBuffer nameBuffer = new TextBuffer();
   private TextBuffer valueBuffer = new TextBuffer();
   private TextBuffer typeBuffer = new TextBuffer();
   private TextBuffer formatBuffer = new TextBuffer();
   private boolean finalized;
   private TextBuffer labelBuffer = new TextBuffer();
   private TextBuffer keyBuffer = new TextBuffer();
   private TextBuffer extraBuffer = new TextBuffer();
   private int count;
   private TextBuffer titleBuffer = new TextBuffer();
   private TextBuffer ownerBuffer = new TextBuffer();
   private TextBuffer scopeBuffer = new TextBuffer();
   private TextBuffer tagBuffer = new TextBuffer();
   private TextBuffer commentBuffer = new TextBuffer();
   private TextBuffer sourceBuffer = new TextBuffer();
   private TextBuffer targetBuffer = new TextBuffer();
   private TextBuffer prefixBuffer = new TextBuffer();
   private TextBuffer suffixBuffer = new TextBuffer();
   private long timestamp;
   private int revision;
   private TextBuffer remarksBuffer = new TextBuffer();

   public ResettableRecord() {
      // The field initializers already give empty buffers and zero values, so this call only
      // routes construction through the same path that later reuses the object.
      this.reset();
   }

   /**
    * Numbers return to zero and finalized to false, and each buffer is cleared in place rather
    * than replaced, so any references to these buffers held elsewhere see the cleared text.
    */
   public void reset() {
      this.status = 0;
      this.finalized = false;
      this.count = 0;
      this.timestamp = 0L;
      this.revision = 0;
      nameBuffer.clear();
      valueBuffer.clear();
      typeBuffer.clear();
      this.formatBuffer.clear();
      this.labelBuffer.clear();
      this.keyBuffer.clear();
      this.extraBuffer.clear();
      this.titleBuffer.clear();
      this.ownerBuffer.clear();
      this.scopeBuffer.clear();
      this.tagBuffer.clear();
      this.commentBuffer.clear();
      this.sourceBuffer.clear();
      this.targetBuffer.clear();
      this.prefixBuffer.clear();
      this.suffixBuffer.clear();
      this.remarksBuffer.clear();
   }

   public String getName() {
      return nameBuffer.getText();
   }

   public String getValue() {
      return valueBuffer.getText();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Object.clone makes a shallow copy: the clone shares the same TextBuffer objects, so
      // clearing or changing a buffer through either object shows in both, while primitive fields
      // such as count are copied separately.
      return super.clone();
   }
}
