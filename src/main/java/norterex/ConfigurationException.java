/*
 * A configuration error naming the editor at fault, an id and a hint beside the message.
 */
package norterex;

public class ConfigurationException extends Exception {
    final Editor editor;
    final String id;
    final String hint;

    public ConfigurationException(Editor editor, String id, String message, String hint) {
        super(message);
        this.editor = editor;
        this.id = id;
        this.hint = hint;
    }
}
