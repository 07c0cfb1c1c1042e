package DorneRex;

/**
 * Message lookup; a message stands for itself.
 */
class ErrorMessages {
    static String get(String message) {
        // No table is consulted, so the text comes back unchanged, placeholders included.
        return message;
    }
}
